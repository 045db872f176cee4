/*
 * Lets the user pick downloaded projects and delete their cached files. The constructor keeps only
 * projects whose download status is 1, builds the views, and then wires the spinner, search box,
 * check-all box, remove button and close button. A spinner choice goes through filterProj, which
 * fills the static showProjs and copies it into temparraylist. searchProjs then narrows showProjs
 * from that copy by the search text and rebinds the list. Rows, the check-all box and showCount
 * all share the static selectedProj; a confirmed removal deletes each file, sets its status to -1,
 * drops it from the downloaded list and refilters.
 */
package sg.eldaza.lpi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.component.EditTextWithClearBtn;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.UserPreference;

/**
 * Dialog for picking downloaded projects and deleting their cached files. The list, selection and
 * two header views are static so that the static CustomArrayAdapter can reach them. Each new dialog
 * starts with an empty selection, so a selection left by a dialog closed with Back does not carry over.
 */
public class RemoveProjectsDialog {

    /**
     * Status value that marks a project as downloaded; setDowonloadedProjs keeps only projects
     * whose stored status equals it, and removal writes -1 so a removed project no longer matches.
     */
    private final int PROJ_INFO_DOWNLOAD = 1;
    private List<MarketingCircleNewProjectProfilePO> AllProjects = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> downloadedProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private Context context;
    private Dialog dialog;
    /**
     * Read while the constructor runs (preferences, agency name, spinner adapter), so it is
     * expected to be assigned before a dialog is created.
     */
    public static MainActivity mainActivity;

    private Spinner projsTypeSpinner;
    private CustomArrayAdapter listadapter;
    private ListView projsNamelistview;
    private Button remove_btn;
    private EditTextWithClearBtn search_btn;
    /**
     * Current search text, kept so that filterProj can reapply the search after the spinner type
     * or the downloaded list changes.
     */
    private String searchTxt = "";

    private static CheckBox checkall_chkbox;
    private static TextView selected_count;
    private static List<MarketingCircleNewProjectProfilePO> showProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * Holds the spinner-filtered projects before the search is applied; searchProjs rebuilds
     * showProjs from it, so it must be refreshed before each search.
     */
    private static ArrayList<MarketingCircleNewProjectProfilePO> temparraylist = new ArrayList<MarketingCircleNewProjectProfilePO>();
    static List<MarketingCircleNewProjectProfilePO> selectedProj = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * Set to true after a confirmed removal and reset to false in setviews, so code outside the
     * dialog can tell whether this dialog deleted anything.
     */
    public static boolean deleted = false;
    /**
     * Last spinner position, reused by the removal handler to refilter with the same project type.
     */
    private int pos = 0;
    private UserPreference usrPrefs;
    private ProjectInfoDownload projInfoPref;

    public RemoveProjectsDialog(Context context, List<MarketingCircleNewProjectProfilePO> AllProjects) {
        this.context = context;
        this.AllProjects = AllProjects;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.removeprojects_popup);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared selection here means a close button dismissal never leaves
                // selected projects behind for the main screen's adapter.
                selectedProj.clear();
                listadapter.notifyDataSetChanged();
                dialog.dismiss();
                MainActivity.projLstVAdapter.notifyDataSetChanged();
                MainActivity.projLstVAdapter.splitProjects();
            }
        });
        // Both preference helpers must exist before setDowonloadedProjs, which reads download
        // status through projInfoPref.
        projInfoPref = new ProjectInfoDownload(mainActivity);
        usrPrefs = new UserPreference(mainActivity);
        setDowonloadedProjs(AllProjects);
        // Views are looked up before any listener is attached, because each listener below works
        // on a field that setviews assigns.
        setviews(dialog);
        // The spinner reports its initial selection once it is laid out, and that first callback
        // fills the list through filterProj(0).
        projsTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                System.out.println("Reach onlitemslected" + position);
                pos = position;
                filterProj(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        remove_btn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("remove_btn click, final selected size" + selectedProj.size());

                // Three cases: nothing selected but something is downloaded gives a prompt to
                // select; a non-empty selection asks for confirmation; nothing downloaded gives an
                // information message.
                if (selectedProj.size() <= 0 && downloadedProjs.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // set title
                    alertDialogBuilder.setTitle("Remove Projects").
                            setMessage("Select at least one project to remove.").setCancelable(false).
                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (selectedProj.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // set title
                    alertDialogBuilder.setTitle("Remove Projects").
                            setMessage("Do you want to remove the selected project(s)? \nYou will need to download again before you can access it.").setCancelable(false).
                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            System.out.println("remove");
                            // For each selected project, the cached file is deleted and its status
                            // is set to -1, so a later setDowonloadedProjs call would skip it.
                            for (int i = 0; i < selectedProj.size(); i++) {
                                MarketingCircleNewProjectProfilePO po = selectedProj.get(i);
                                System.out.println(po.getProjectName());
                                JSONCache.deleteSingleDownloadedFile(mainActivity, po.getEncryptedId(), po.getProjectName());
                                projInfoPref.setProjInfoDownloadStatus(po.getEncryptedId(), -1);
                            }
                            for (MarketingCircleNewProjectProfilePO po : selectedProj) {

                                // Assumes every selected project is in downloadedProjs, which
                                // holds because selections come only from showProjs, and showProjs
                                // is built from downloadedProjs.
                                downloadedProjs.remove(downloadedProjs.indexOf(po));
                            }
                            // Refilters after the selection is cleared, using the remaining
                            // downloaded projects and the remembered spinner type.
                            selectedProj.clear();
                            filterProj(pos);
                            selected_count.setText("");
                            // Only this branch sets the flag; cancelling either alert leaves it
                            // unchanged.
                            deleted = true;
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if (downloadedProjs.size() <= 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // set title
                    alertDialogBuilder.setTitle("Remove Projects").
                            setMessage("There are no downloaded projects").setCancelable(false).
                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        });

        search_btn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters from temparraylist, so deleting characters widens the
                // list again instead of narrowing an already narrowed one.
                searchTxt = search_btn.getText().toString();
                searchProjs(searchTxt, showProjs);
                // searchProjs has just replaced listadapter, so this call runs on the new adapter;
                // it reads only static views and lists.
                listadapter.showCount();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkall_chkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only on visible rows. For example, with 5 projects selected, of which 3 are
                // visible, unticking removes those 3 and keeps the 2 hidden by the filter or
                // search.
                if (checkall_chkbox.isChecked()) {
                    for (int i = 0; i < showProjs.size(); i++) {
                        if (selectedProj.indexOf(showProjs.get(i)) == -1) {
                            selectedProj.add(showProjs.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < showProjs.size(); i++) {
                        if (selectedProj.indexOf(showProjs.get(i)) != -1) {
                            selectedProj.remove(showProjs.get(i));
                        }
                    }
                }
                listadapter.notifyDataSetChanged();
                // The count text is shown only when something is visible and something is
                // selected; otherwise it is blanked.
                if (showProjs.size() > 0 && selectedProj.size() > 0) {
                    selected_count.setText(selectedProj.size() + " project(s) selected");
                } else {
                    selected_count.setText("");
                }
            }
        });

    }

    public void setviews(Dialog dialog) {

        // These static fields are overwritten by each new dialog, so the static adapter always
        // updates the most recently built dialog's header.
        checkall_chkbox = (CheckBox) dialog.findViewById(R.id.checkall_chkbox);
        remove_btn = (Button) dialog.findViewById(R.id.remove_btn);
        search_btn = (EditTextWithClearBtn) dialog.findViewById(R.id.searchbar);
        projsTypeSpinner = (Spinner) dialog.findViewById(R.id.projsType_spinner);
        projsNamelistview = (ListView) dialog.findViewById(R.id.listView_projects);
        selected_count = (TextView) dialog.findViewById(R.id.selected_count);
        // A new dialog starts with no removal recorded and nothing selected.
        deleted = false;
        // Clears the shared selection before the row adapter is created, so no row starts out
        // ticked.
        selectedProj.clear();
        List<String> typeofProjects = new ArrayList<String>();

        // The order of these labels matches the case values in filterProj: 0 All, 1 Local, 2
        // Overseas, 3 other agencies local, 4 other agencies overseas.
        typeofProjects.add("All");
        typeofProjects.add("Local");
        typeofProjects.add("Overseas");
        typeofProjects.add("Other Agencies \n(local)");
        typeofProjects.add("Other Agencies \n(Overseas)");

        ArrayAdapter<String> projectTypeAdapter = new ArrayAdapter<String>(mainActivity, R.layout.customer_spinner, typeofProjects) {
            // Inflates a fresh row layout for each drop-down entry and returns its text view,
            // ignoring convertView.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView item;
                if (convertView == null) {
                    item = new TextView(mainActivity);
                }
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.customer_spinner, parent, false);

                item = (TextView) view.findViewById(R.id.spinnertext);
                item.setText(getItem(position));
                final TextView finalItem = item;
                // Allow multi-line labels such as "Other Agencies \n(local)"
                item.post(new Runnable() {
                    public void run() {
                        finalItem.setSingleLine(false);
                    }
                });
                return item;
            }
        };
        projectTypeAdapter.setDropDownViewResource(R.layout.customer_spinner);
        projsTypeSpinner.setAdapter(projectTypeAdapter);

        // This adapter wraps the static showProjs list; searchProjs later replaces it with a new
        // adapter over the same list.
        listadapter = new CustomArrayAdapter(context, showProjs);
        projsNamelistview.setAdapter(listadapter);

    }

    /**
     * Rebuilds showProjs from downloadedProjs for the given spinner position, then reapplies the
     * search and sets the check-all box.
     */
    public void filterProj(int type) {
        System.out.println("filterProj" + type);
        showProjs.clear();
        MarketingCircleNewProjectProfilePO p = new MarketingCircleNewProjectProfilePO();
        String ownagencyname = UserPreference.getAgencyName(mainActivity);
        for (int i = 0; i < downloadedProjs.size(); i++) {
            p = downloadedProjs.get(i);
            switch (type) {
                case 0:
                    // All
                    showProjs.add(p);
                    break;

                case 1:
                    // Local
                    if (p.getIsLocal() == true && p.getAgency().equalsIgnoreCase(ownagencyname))
                        showProjs.add(p);
                    break;

                case 2:
                    //overseas
                    if (p.getIsLocal() == false && p.getAgency().equalsIgnoreCase(ownagencyname))
                        showProjs.add(p);
                    break;

                case 3:
                    // Other agencies, local
                    if (p.getIsLocal() == true && !p.getAgency().equalsIgnoreCase(ownagencyname))
                        showProjs.add(p);
                    break;

                case 4:
                    // Other agencies, overseas
                    if (p.getIsLocal() == false && !p.getAgency().equalsIgnoreCase(ownagencyname))
                        showProjs.add(p);
                    break;


            }
        }
        // Copies the filtered result before searching, because searchProjs clears showProjs and
        // refills it only from temparraylist.
        temparraylist.clear();
        temparraylist.addAll(showProjs);
        searchProjs(searchTxt, showProjs);
        // With a non-empty selection, check-all is ticked when every downloaded project is
        // selected, or else when the selection covers every visible row. For example, 2 selected
        // out of 4 downloaded, with the "Local" filter showing exactly those 2, ticks it. An empty
        // visible list also ticks it, since containsAll on an empty list is true.
        if (selectedProj.size() > 0) {
            if (downloadedProjs.size() != selectedProj.size()) {
                if (!selectedProj.containsAll(showProjs))
                    checkall_chkbox.setChecked(false);
                else
                    checkall_chkbox.setChecked(true);
            } else {
                checkall_chkbox.setChecked(true);
            }
        } else {
            checkall_chkbox.setChecked(false);
        }
    }

    /**
     * Rebuilds downloadedProjs from scratch with only the projects whose stored status equals
     * PROJ_INFO_DOWNLOAD; items keep their input order.
     */
    public void setDowonloadedProjs(List<MarketingCircleNewProjectProfilePO> AllProjs) {
        downloadedProjs.clear();
        System.out.println("AllProjs.size" + AllProjs.size());
        for (int i = 0; i < AllProjs.size(); i++) {
            if (projInfoPref.getProjInfoDownloadStatus(AllProjs.get(i).getEncryptedId()) == PROJ_INFO_DOWNLOAD) {
                downloadedProjs.add(AllProjs.get(i));
            }
        }
    }

    public RemoveProjectsDialog show() {
        dialog.show();
        return this;
    }

    /**
     * Replaces the contents of projs with the temparraylist entries whose name or agency contains
     * the search text, matched in lower case under the default locale. An empty text restores the
     * whole filtered set. For example, "bay" keeps a project named "Bay View" and any project
     * whose agency contains "bay".
     */
    public void searchProjs(String searchTxt, List<MarketingCircleNewProjectProfilePO> projs) {
        String s = searchTxt.toLowerCase(Locale.getDefault());
        projs.clear();

        if (s.length() == 0) {
            projs.addAll(temparraylist);
        } else {
            for (MarketingCircleNewProjectProfilePO po : temparraylist) {
                if (po.getProjectName().toLowerCase(Locale.getDefault()).contains(s) ||
                        po.getAgency().toLowerCase(Locale.getDefault()).contains(s)) {
                    projs.add(po);
                }
            }
        }
        // A new adapter is bound on every search, and showCount is called afterwards on this
        // instance.
        listadapter = new CustomArrayAdapter(context, projs);
        projsNamelistview.setAdapter(listadapter);
    }

    /**
     * Removes the first downloaded project from a copy and prints the size before and after;
     * downloadedProjs itself is left unchanged. Throws IndexOutOfBoundsException when no project
     * is downloaded.
     */
    public void test() {

        MarketingCircleNewProjectProfilePO po = downloadedProjs.get(0);
        System.out.println(po.getProjectName());
        List<MarketingCircleNewProjectProfilePO> testlist = new ArrayList<MarketingCircleNewProjectProfilePO>();
        testlist.addAll(downloadedProjs);
        System.out.println("Original size" + testlist.size());
        testlist.remove(testlist.indexOf(po));
        System.out.println("Reduce size" + testlist.size());
    }

    /**
     * Static so that it can be used without a dialog instance; it reaches selection state and
     * header views only through the outer class's static fields.
     */
    static class CustomArrayAdapter extends ArrayAdapter<MarketingCircleNewProjectProfilePO> {

        private ArrayList<MarketingCircleNewProjectProfilePO> temparraylist = new ArrayList<MarketingCircleNewProjectProfilePO>();
        private LayoutInflater inflater;
        private List<MarketingCircleNewProjectProfilePO> projs;

        public CustomArrayAdapter(Context context, List<MarketingCircleNewProjectProfilePO> projs) {
            // Passing the checkbox id as the text view id lets the base ArrayAdapter bind a plain
            // row, but getView below is overridden and fills its own views.
            super(context, R.layout.removeprojects_row, R.id.removeproj_checkBox, projs);
            inflater = LayoutInflater.from(context);
            this.projs = projs;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The item comes from the list handed to the constructor; after a search this is
            // showProjs, refilled in place.
            final MarketingCircleNewProjectProfilePO po = getItem(position);
            final ViewHolder viewholder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.removeprojects_row, null);

                viewholder = new ViewHolder();
                viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.removeproj_checkBox);
                viewholder.textview_name = (TextView) convertView.findViewById(R.id.removeproj_textview_name);
                viewholder.textview_agency = (TextView) convertView.findViewById(R.id.removeproj_textview_agency);
                convertView.setTag(viewholder);

            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            viewholder.textview_name.setText(po.getProjectName());
            viewholder.textview_agency.setText(po.getAgency());
            // Recycled rows keep their old tick state, so the state is reset from selectedProj on
            // every bind.
            if (selectedProj.indexOf(po) != -1) {
                viewholder.checkBox.setChecked(true);
            } else {
                viewholder.checkBox.setChecked(false);
            }

            // The listener is replaced on every bind so that it refers to the project this row now
            // shows, not the one it held before being recycled.
            viewholder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the checkbox has already toggled itself, so
                    // isChecked is the new state; the index check stops duplicate entries.
                    if (viewholder.checkBox.isChecked()) {
                        if (selectedProj.indexOf(po) == -1) {
                            selectedProj.add(po);
                            showCount();
                        }
                    } else {
                        selectedProj.remove(selectedProj.indexOf(po));
                        showCount();
                    }

                }
            });

            // A tap on the row itself toggles both the selection and the checkbox, so tapping the
            // row and tapping the box stay in step.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedProj.indexOf(po) == -1) {
                        selectedProj.add(po);
                        viewholder.checkBox.setChecked(true);
                        showCount();
                    } else {
                        selectedProj.remove(selectedProj.indexOf(po));
                        viewholder.checkBox.setChecked(false);
                        showCount();
                    }

                }
            });

            return convertView;
        }

        /**
         * Updates the selected-count label and sets check-all to ticked only when the selection is
         * non-empty and contains every visible project. For example, with 3 visible and those 3
         * selected it is ticked; deselecting one unticks it.
         */
        public void showCount() {

            if (showProjs.size() > 0 && selectedProj.size() > 0) {
                selected_count.setText(selectedProj.size() + " project(s) selected");
            } else {
                selected_count.setText("");
            }

            if (selectedProj.size() > 0 && selectedProj.containsAll(showProjs)) {
                checkall_chkbox.setChecked(true);
            } else {
                checkall_chkbox.setChecked(false);
            }
        }
    }

    /**
     * Caches a row's three views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private TextView textview_name;
        private TextView textview_agency;
        CheckBox checkBox;
    }

}
