/*
 * Builds and drives a popup for project communications: it shows announcements and notifications
 * in two switchable lists, opens an announcement's text or a notification's project, and composes
 * a new announcement for a chosen project and audience. The constructor pulls all lists and search
 * maps from a CommunicationAction, sorts them newest first, and wires every view listener. It must
 * run after the static mainActivity has been set, since the adapters, the preference helper and
 * both list views live on it. A search-mode flag decides whether clicks index the full lists or
 * the filtered copies that searchCommunications rebuilds on each edit. Sending posts form
 * parameters to a remote endpoint through SimpleRequestResponseTask and shows the server's reply.
 */
package sg.eldaza.lpi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.CustomSpinnerAdapter;
import sg.eldaza.lpi.adapter.CustomeAnnoucementAdapter;
import sg.eldaza.lpi.adapter.CustomeNotificationAdapter;
import sg.eldaza.lpi.domain.Audience;
import sg.eldaza.lpi.domain.BroadcastableProjectPO;
import sg.eldaza.lpi.domain.newProjectAnnouncementPO;
import sg.eldaza.lpi.domain.newProjectNotificationPO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class CommunicationsDialog {
    /**
     * Shared, static host activity; it must be assigned before any instance is constructed, and
     * the constructor also stores the two list views onto it, so other code holding mainActivity
     * reaches the same views.
     */
    public static MainActivity mainActivity;
    private Button btnAnnouncement;
    private Button btnNotification;
    private EditText msgTxt;
    private RelativeLayout newAnnouncement;
    private TextView back;
    private Spinner spinnerProjName;
    private Spinner spinnerAudience;
    /**
     * True while the search box holds more than one character; click handlers then read
     * sortedAnnounceLst and sortedNotiLst instead of the full lists, so it must stay in step with
     * whichever adapter is attached.
     */
    private boolean searchMode = false;
    /**
     * Project and audience spinner adapters; each keeps its last item as a hint row that its
     * getCount override hides.
     */
    ArrayAdapter<String> adapterLstOfProjs, adapterLstOfAud ;
    private CustomeAnnoucementAdapter announceAdapter;
    private CustomeNotificationAdapter notiAdapter;
    private RelativeLayout content;
    private TextView notiSign;
    private TextView announceSign;
    private RelativeLayout notiTitle;
    private RelativeLayout announceTitle;
    private TextView notiTxt;
    private TextView announceTxt;
    private TextView backmsg;
    private EditText searchBox;

    // this navigate when click Announcement list view
    private RelativeLayout messageDetail;
    private TextView projNam;
    private TextView msg;
    private TextView timeStampMsg;
    /**
     * Last string pulled out of a response by getStringFromJson.
     */
    private String value;

    public List<newProjectAnnouncementPO> lstAnnotations;
    public List<newProjectNotificationPO> lstNotifications;

    /**
     * Filtered results of the last search; they are cleared and refilled on each search rather
     * than replaced, so click handlers and adapters share the same list objects.
     */
    public List<newProjectAnnouncementPO> sortedAnnounceLst;
    public List<newProjectNotificationPO> sortedNotiLst;
    /**
     * Each announcement maps to string pairs whose values are matched against the search query.
     */
    private HashMap<newProjectAnnouncementPO, HashMap<String, String>> announceHashMap; //for search bar
    private HashMap<newProjectNotificationPO, HashMap<String, String>> notiHashMap;// for search bar
    private HashMap<String, String> projNameList;
    /**
     * Set from the project spinner; selectedProjId is the chosen project's encrypted id and stays
     * null until a real project row is picked.
     */
    private String selectedAudience, selectedProjId;

    private Context context;
    private Dialog dialog;
    private List<BroadcastableProjectPO> lstBroadcastables;
    private ProjectInfoDownload projInfoPref;

    private final String INTERNAL = "I";
    private final String CORE = "C";
    private final String EXTERNAL = "E";
    private int lastPosition = -1;

    /**
     * Order matters: the detail views are looked up and the lists sorted before adapters are built
     * on them, and toggleCommunication(true) runs only after both list views exist, so the popup
     * opens on announcements.
     */
    public CommunicationsDialog(Context context, CommunicationAction action) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.communication_popup);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Uses the static activity, not the context argument, as the preference context.
        projInfoPref = new ProjectInfoDownload(mainActivity);

        sortedAnnounceLst = new ArrayList<newProjectAnnouncementPO>();
        sortedNotiLst = new ArrayList<newProjectNotificationPO>();

        projNam = (TextView) dialog.findViewById(R.id.proj_name);
        timeStampMsg = (TextView) dialog.findViewById(R.id.timestamp);
        msg = (TextView) dialog.findViewById(R.id.message);
        messageDetail = (RelativeLayout) dialog.findViewById(R.id.linearlayout_message_detail);

        announceHashMap = action.getAnnounceHashMap();
        notiHashMap = action.getNotiHashMap();
        lstAnnotations = action.getListAnnouncements();
        lstNotifications = action.getListNotifications();
        lstBroadcastables = action.getBroadcastables();
        Log.i("lstAnno, lstNoti", lstAnnotations.size() + ", " + lstNotifications.size());
        // Sorts the caller's lists in place, so the CommunicationAction's own lists take on the
        // new order too.
        sortedLists();

        btnAnnouncement = (Button) dialog.findViewById(R.id.btn_announcement);
        btnNotification = (Button) dialog.findViewById(R.id.btn_notification);
        msgTxt = (EditText) dialog.findViewById(R.id.txt_msg);
        content = (RelativeLayout) dialog.findViewById(R.id.relativelayout_content);
        newAnnouncement = (RelativeLayout) dialog.findViewById(R.id.new_announcement);

        dialog.findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only a null list blocks the compose screen; an empty list still opens it, where
                // the project spinner shows the hint 'Projects empty' and is unclickable.
                if (lstBroadcastables == null ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("No available project");
                    builder.setPositiveButton("OK", null);
                    // builder.show() creates and displays the alert; its message view exists only
                    // after that, which is why the gravity is set afterwards.
                    AlertDialog dialog = builder.show();
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    dialog.show();
                }

                else {
                    content.setVisibility(View.GONE);
                    newAnnouncement.setVisibility(View.VISIBLE);
                }
            }
        });


        back = (TextView) dialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Asks the host to reload communications before returning from the compose screen
                // to the lists.
                mainActivity.loadUpdateCommunications();

                content.setVisibility(View.VISIBLE);
                newAnnouncement.setVisibility(View.GONE);
            }
        });

        spinnerProjName = (Spinner) dialog.findViewById(R.id.spinner_proj_name);
        spinnerAudience = (Spinner) dialog.findViewById(R.id.spinner_audience);

         adapterLstOfProjs = new ArrayAdapter<String>(mainActivity,
                R.layout.tremps_spinner_row){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // getCount() is one less than the real size, so this position is the hidden hint
                // item; with three projects plus 'Select Projects' the real size is four, getCount
                // is 3, and position 3 renders empty text with 'Select Projects' as its hint.
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }


        };
        adapterLstOfProjs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Empty case: the blank item is the only visible row and 'Projects empty' becomes the
        // hint, because getCount drops the last item.
        if (lstBroadcastables == null || lstBroadcastables.isEmpty()) {
            adapterLstOfProjs.clear();
            adapterLstOfProjs.add("");
            adapterLstOfProjs.add("Projects empty");
            spinnerProjName.setClickable(false);


        }
        else{
            adapterLstOfProjs.clear();
            System.out.println("broadcastableprojects size first get in adding to adpater!!!!!!!!!!" + lstBroadcastables.size());

            System.out.println("adapter_listofProject size after clear!!!!!!!!!!" + adapterLstOfProjs.getCount());
            for (int index = 0; index < lstBroadcastables.size(); index++) {
                adapterLstOfProjs.add(lstBroadcastables.get(index).getName());
            }
            System.out.println("broadcastableprojects size in adding to adpater!!!!!!!!!!" + lstBroadcastables.size());
            // Added last so it becomes the hint; project rows keep the same indexes as
            // lstBroadcastables, which the project listener relies on.
            adapterLstOfProjs.add("Select Projects");

        }
        spinnerProjName.setAdapter(adapterLstOfProjs);
        // Selecting index getCount() selects the hint row, so the spinner starts out showing the
        // hint rather than a project.
        spinnerProjName.setSelection(adapterLstOfProjs.getCount());

        adapterLstOfAud = new ArrayAdapter<String>(mainActivity,
                R.layout.tremps_spinner_row){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }


        };
        // Placeholder adapter shown until a project is chosen: a single blank row with the 'Select
        // Project first' hint, on a spinner made unclickable.
        adapterLstOfAud.setDropDownViewResource(android.R.layout.simple_spinner_item);
        adapterLstOfAud.add(" ");
        adapterLstOfAud.add("Select Audiences(Select Project first)");
        spinnerAudience.setAdapter(adapterLstOfAud);
        spinnerAudience.setSelection(adapterLstOfAud.getCount());
        spinnerAudience.setClickable(false);

        // A second adapter replaces the field while the spinner still holds the placeholder; it
        // stays empty until the project listener fills and attaches it.
        adapterLstOfAud = new ArrayAdapter<String>(mainActivity,
                R.layout.tremps_spinner_row){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }


        };
        adapterLstOfAud.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerProjName.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes lstBroadcastables directly; choosing the hint row
                        // (position equal to the list size) or having a null list throws, and the
                        // catch leaves the audience spinner as it was.
                        try {
                            selectedProjId = lstBroadcastables.get(position).getEncryptedId();
                            audArray = lstBroadcastables.get(position).getAudiences();
                            adapterLstOfAud.clear();
                            // Clearing type forces a fresh audience choice for the new project
                            // before createAnnouncement will send.
                            type="";

                            for (int i = 0; i < audArray.size(); i++) {
                                Audience adpo = audArray.get(i);
                                adapterLstOfAud.add(adpo.getName());
                            }
                            // Hint appended last so audience rows keep the same indexes as
                            // audArray.
                            adapterLstOfAud.add("Select Audiences");
                            spinnerAudience.setAdapter(adapterLstOfAud);
                            spinnerAudience.setSelection(adapterLstOfAud.getCount());
                            spinnerAudience.setClickable(true);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                }

        );


        spinnerAudience.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                try {
                    // Position indexes audArray; the hint row or a null audArray throws, and the
                    // empty catch leaves type unchanged, which is the empty string after a project
                    // change.
                    type = audArray.get(position).getValue();
                    System.out.println("type" + type);
                } catch (Exception ex) {
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The list views are stored on the activity, and toggleCommunication, showMessageDetail
        // and searchCommunications reach them through mainActivity.
        mainActivity.announceListView = (ListView) dialog.findViewById(R.id.listView_Announcement);
        announceAdapter = new CustomeAnnoucementAdapter(context,lstAnnotations);
        mainActivity.announceListView.setAdapter(announceAdapter);
        mainActivity.announceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMessageDetail(true);
                newProjectAnnouncementPO po = null;
                // Positions refer to the list currently attached, so search mode picks the
                // filtered list and normal mode the full one.
                if (searchMode) {
                    po=sortedAnnounceLst.get(position);
                    setMessageDetails(po.getProjectName(), po.getDateSent(), po.getMessage());
                }
                else {
                    po=lstAnnotations.get(position);
                    setMessageDetails(po.getProjectName(), po.getDateSent(), po.getMessage());
                }
            }
        });

        mainActivity.notificationListView = (ListView) dialog.findViewById(R.id.listView_notification);
        notiAdapter = new CustomeNotificationAdapter(context,lstNotifications);
        mainActivity.notificationListView.setAdapter(notiAdapter);
        mainActivity.notificationListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                newProjectNotificationPO po = null;
                if (searchMode) {
                    po=sortedNotiLst.get(position);

                }
                else {
                    po=lstNotifications.get(position);

                }

                // A status of -1 from the preference marks a project with no downloaded data; any
                // other value dismisses the popup and opens the project screen.
                if (projInfoPref.getProjInfoDownloadStatus(po.getEncryptedProjectId()) != -1) {
                    // EXisting project, data downloaded
                    dialog.dismiss();
                    // The project screen is keyed by the encrypted project id and gets the string
                    // 'true' as its from-notification flag.
                    Intent intent= new Intent(context.getApplicationContext(),ProjectInformationMainActivity.class);
                    intent.putExtra("encryptedProjectId", po.getEncryptedProjectId());
                    intent.putExtra("isFromNotification", "true");
                    context.startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("No Data...");
                    builder.setMessage("The project haven't downloaded yet!");
                    builder.setNegativeButton("OK", null);
                    AlertDialog dialog = builder.show();
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    dialog.show();
                }

            }
        });

        backmsg = (TextView) dialog.findViewById(R.id.back_message);
        backmsg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showMessageDetail(false);
            }
        });

        // Send validates the form and posts the announcement.
        dialog.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                createAnnouncement();
            }
    });


        searchBox = (EditText) dialog.findViewById(R.id.communication_searchbar);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke rebuilds the filtered lists and their
                // adapters.
                searchCommunications(context);
            }


        });

        // Starts on the announcement tab.
        toggleCommunication(true);

        btnAnnouncement.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                toggleCommunication(true);
            }
        });
        btnNotification.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Leaves any open announcement detail before switching, since the detail panel
                // replaces only the announcement list.
                showMessageDetail(false);
                toggleCommunication(false);
            }
        });
    }

    // Newest first, by the date sent
    private static final Comparator<newProjectAnnouncementPO> ANNOUNCEMENTS_NEWEST_FIRST = new Comparator<newProjectAnnouncementPO>() {
            @Override
            public int compare(newProjectAnnouncementPO obj1,
                               newProjectAnnouncementPO obj2) {
                // Reversed, case-insensitive string comparison of the date sent, so the greater
                // date text comes first; this gives newest first only where the date format orders
                // as text.
                return obj2.getDateSent().compareToIgnoreCase(
                        obj1.getDateSent());
            }
        };
    private static final Comparator<newProjectNotificationPO> NOTIFICATIONS_NEWEST_FIRST = new Comparator<newProjectNotificationPO>() {
            @Override
            public int compare(newProjectNotificationPO obj1,
                               newProjectNotificationPO obj2) {
                return obj2.getDateSent().compareToIgnoreCase(
                        obj1.getDateSent());
            }
        };

    private void sortedLists() {
        Collections.sort(lstAnnotations, ANNOUNCEMENTS_NEWEST_FIRST);
        Collections.sort(lstNotifications, NOTIFICATIONS_NEWEST_FIRST);
    }

    /**
     * true shows the detail panel in place of the announcement list and false restores the list;
     * the notification list is not touched.
     */
    private void showMessageDetail(Boolean toggle) {
        if (toggle) {
            messageDetail.setVisibility(View.VISIBLE);
            mainActivity.announceListView.setVisibility(View.GONE);
        } else {
            messageDetail.setVisibility(View.GONE);
            mainActivity.announceListView.setVisibility(View.VISIBLE);
        }
    }

    private void setMessageDetails(String proj, String timeStamp, String message) {
        projNam.setText(proj);
        timeStampMsg.setText(timeStamp);
        msg.setText(message);
    }

    /**
     * true selects the announcement tab; each branch makes exactly one list visible and paints the
     * active button blue and the other gray, reading colors through content's resources.
     */
    private void toggleCommunication(Boolean toggle) {
        btnAnnouncement.setSelected(toggle);
        btnNotification.setSelected(!toggle);
        if (toggle) {
            mainActivity.announceListView.setVisibility(View.VISIBLE);
            mainActivity.notificationListView.setVisibility(View.GONE);
            btnAnnouncement.setTextColor(content.getResources().getColor(R.color.toggleBlue));
            btnNotification.setTextColor(content.getResources().getColor(R.color.gray));
        } else {
            mainActivity.announceListView.setVisibility(View.GONE);
            mainActivity.notificationListView.setVisibility(View.VISIBLE);
            btnAnnouncement.setTextColor(content.getResources().getColor(R.color.gray));
            btnNotification.setTextColor(content.getResources().getColor(R.color.toggleBlue));
        }
    }

    /**
     * Compose state: type holds the chosen audience value and stays empty until a real audience
     * row is selected; audArray holds the chosen project's audiences in spinner order.
     */
    private BroadcastableProjectPO po = null;
    private String type = "";
    private List<Audience> audArray = null;
    private int selectedAudId = 0;
    private String message;

    /**
     * Finds the broadcastable whose encrypted id equals selectedProjId and fills the audience
     * spinner with its names through CustomSpinnerAdapter. If nothing matches, po keeps whatever
     * it held before, and while it is null the spinner is left alone.
     */
    private void setSpinnerAudience() {
        for(int i =0; i<lstBroadcastables.size(); i++){
            if(lstBroadcastables.get(i).getEncryptedId().equals(selectedProjId)){
                po=lstBroadcastables.get(i);
                break;
            }
        }
        if(po!=null){
            List<Audience> aud = po.getAudiences();
            String[] audiences = new String[aud.size()];
            // Parallel to audiences: index i holds the value that belongs to name i.
            audienceMap = new String[aud.size()];
            for (int i = 0; i < audiences.length; i++) {
                audiences[i] = aud.get(i).getName();
                audienceMap[i] = aud.get(i).getValue();
            }

            String defaultTextForSpinner = "Select one of Audience";

            CustomSpinnerAdapter custSpinnerAdpt = new CustomSpinnerAdapter(context,
                    R.layout.tremps_spinner_row,
                    audiences,
                    defaultTextForSpinner );

            custSpinnerAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            spinnerAudience.setAdapter(custSpinnerAdpt);
        }
    }

    private String[] audienceMap;	//Used by setSpinnerAudience

    /**
     * Requires a non-empty message, a chosen project and a chosen audience type; otherwise it
     * shows a non-cancelable alert and sends nothing.
     */
    private void createAnnouncement() {
        message = msgTxt.getText().toString();
        if (message == null || message.equals("") || selectedProjId == null || selectedProjId.equals("") || type.equals("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setMessage("Please put in all the require fields").setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        else {
            // Posts the same action and parameters as broadcastAnnouncementAPI, but uses the
            // shorter task constructor and shows the reply in an alert instead of a toast.
            String url = "http://www.api-host.example/mobile/ipad/loadNewProject.mobile4";
            Map<String, String> parametersMap = new HashMap<String, String>();
            parametersMap.put("action", "broadcastProjectAnnouncementToTeamMembers");
            parametersMap.put("username", UserPreference.getEmail(context));
            parametersMap.put("type", type);
            parametersMap.put("newProjectId", selectedProjId);
            parametersMap.put("message", message);

            new SimpleRequestResponseTask(context, url, parametersMap, "success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                String broadcastProjectAnnouncementToTeamMembersResult = "";
                @Override
                public void handleResponse(JSONObject json) throws Exception {

                    // The cast expects the 'success' member to be a string; any other type makes
                    // handleResponse throw.
                    broadcastProjectAnnouncementToTeamMembersResult = (String) json.get("success");
                    System.out.println(broadcastProjectAnnouncementToTeamMembersResult);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder
                            .setMessage(broadcastProjectAnnouncementToTeamMembersResult)
                            .setCancelable(false)
                            .setPositiveButton("OK",null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }).execute();
        }
    }
    //********     Search box **********
    public void searchCommunications(Context cxt) {

        // A one-character query changes nothing, since neither branch runs and the lists keep
        // their previous state; two or more characters filter, and an empty box restores the full
        // lists.
        if (searchBox.getText().toString().length() > 1) {
            searchMode = true;
            // A key is added once when any of its map values contains the query, ignoring case;
            // for example, query 'Ab' matches a value 'lab report'. The break after the first hit
            // keeps the key from being added twice.
            Set<newProjectAnnouncementPO> it = announceHashMap.keySet();
            sortedAnnounceLst.clear();

            for (newProjectAnnouncementPO key : it) {
                HashMap<String, String> tmpMap = announceHashMap.get(key);

                for (Entry<String, String> entry : tmpMap.entrySet()) {
                    String value = entry.getValue();

                    if (value.toLowerCase().contains(
                            searchBox.getText().toString().toLowerCase())) {
                        // Maps the value map back to a key by scanning for an equal map.
                        newProjectAnnouncementPO val = getKeyByValue(announceHashMap, tmpMap);
                        sortedAnnounceLst.add(val);
                        break;
                    }
                }
            }
            // HashMap key order is unspecified, so the results are re-sorted newest first before
            // display.
            Collections.sort(sortedAnnounceLst, ANNOUNCEMENTS_NEWEST_FIRST);
            announceAdapter = new CustomeAnnoucementAdapter(cxt, sortedAnnounceLst);
            mainActivity.announceListView.setAdapter(announceAdapter);

            // The same filter runs for notifications on every search, so both tabs reflect the
            // query whichever one is showing.
            Set<newProjectNotificationPO> itNoti = notiHashMap.keySet();
            sortedNotiLst.clear();

            for (newProjectNotificationPO key : itNoti) {
                HashMap<String, String> tmpNotiMap = notiHashMap.get(key);

                for (Entry<String, String> entry : tmpNotiMap.entrySet()) {
                    String value = entry.getValue();

                    if (value.toLowerCase().contains(
                            searchBox.getText().toString().toLowerCase())) {
                        newProjectNotificationPO val = getNotiKeyByValue(notiHashMap, tmpNotiMap);
                        sortedNotiLst.add(val);
                        break;
                    }
                }
            }
            Collections.sort(sortedNotiLst, NOTIFICATIONS_NEWEST_FIRST);
            notiAdapter = new CustomeNotificationAdapter(cxt, sortedNotiLst);
            mainActivity.notificationListView.setAdapter(notiAdapter);

        } else if (searchBox.getText().toString().length() == 0) {
            // Restores the full, already sorted lists and leaves search mode, so clicks index them
            // again.
            searchMode = false;
            announceAdapter = new CustomeAnnoucementAdapter(cxt, lstAnnotations);
            mainActivity.announceListView.setAdapter(announceAdapter);
            notiAdapter = new CustomeNotificationAdapter(cxt, lstNotifications);
            mainActivity.notificationListView.setAdapter(notiAdapter);
        }
    }

    /**
     * Returns the first key whose value map equals tmpMap by content through HashMap.equals, or
     * null if none does; the scan is linear in the map size.
     */
    public static <T, E> newProjectAnnouncementPO getKeyByValue(HashMap<newProjectAnnouncementPO, HashMap<String, String>> announceHashMap2,
                                                                HashMap<String, String> tmpMap) {
        for (Entry<newProjectAnnouncementPO, HashMap<String, String>> entry : announceHashMap2.entrySet()) {
            if (tmpMap.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Notification counterpart of getKeyByValue, with the same first-equal-match and null rule.
     */
    public static <T, E> newProjectNotificationPO getNotiKeyByValue(HashMap<newProjectNotificationPO, HashMap<String, String>> notiHashMap2,
                                                                    HashMap<String, String> tmpMap) {
        for (Entry<newProjectNotificationPO, HashMap<String, String>> entry : notiHashMap2.entrySet()) {
            if (tmpMap.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
    ///////  end search box ////////

    public CommunicationsDialog show() {
        // Returns this so a caller can construct and show in one chain.
        dialog.show();
        return this;
    }

    /**
     * Reads only the first key the JSON iterator yields and toasts its value as text; an object
     * with no keys makes it.next() throw, and if the get fails, value keeps its previous content.
     */
    private void getStringFromJson(JSONObject json) {
        Iterator<String> it = json.keys();

        String key = it.next();
        try {
            value = json.get(key).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, value, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends an announcement for the given project id, audience type and text, with a progress
     * title and message, and toasts the first value of the reply.
     */
    private void broadcastAnnouncementAPI(String proj, String type, String msg) {

        String url = "http://www.api-host.example/mobile/ipad/loadNewProject.mobile4";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "broadcastProjectAnnouncementToTeamMembers");
        parametersMap.put("username", UserPreference.getEmail(context));
        parametersMap.put("type", type);
        parametersMap.put("newProjectId", proj);
        parametersMap.put("message", msg);

        // Call Task
        new SimpleRequestResponseTask(context, url, parametersMap, "success",
                "New Announcement", "Sending the Announcement....",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject json) throws Exception {
                        // get result
                        getStringFromJson(json);
                    }
                }).execute();

    }
    /**
     * Closes the popup and returns this for chaining.
     */
    public CommunicationsDialog dismissDialog(){
        dialog.dismiss();
        return this;
    }

    /**
     * Supplies everything the popup shows: the two lists, the broadcastable projects for
     * composing, and the per-item string maps that the search box scans. The constructor calls
     * size() on both lists, so neither may be null.
     */
    public interface CommunicationAction {
        public List<newProjectAnnouncementPO> getListAnnouncements();
        public List<newProjectNotificationPO> getListNotifications();
        public HashMap<String, String> getListProjectName();
        public List<BroadcastableProjectPO> getBroadcastables();
        public HashMap<newProjectAnnouncementPO, HashMap<String, String>> getAnnounceHashMap();
        public HashMap<newProjectNotificationPO, HashMap<String, String>> getNotiHashMap();
    }

}
