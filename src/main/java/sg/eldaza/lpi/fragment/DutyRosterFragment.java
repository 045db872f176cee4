/*
 * Shows a project's duty roster in one of two modes. The normal mode has a day view, which lays
 * out the day's agents as pages of at most two columns, and a week view, which draws a grid of
 * agents against duty days with a total for each day. In queue mode (activity.isLoadQueue()) the
 * day view shows the current queue instead. Data comes from SimpleRequestResponseTask calls that
 * share one service address and differ by their "action" parameter, or from JSON cached by
 * JSONCache in numbered slots. queueMemberList is the shared working list: loaded, reordered by
 * the shuffles and by moves, sent back by getDutyDayPOJSON, and drawn by loadDayDisplay.
 */
package sg.eldaza.lpi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.DutyRosterAddAgentAdapter;
import sg.eldaza.lpi.adapter.DutyRosterQuickInsertAdapter;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.KeyValue;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectDutyMemberPO;
import sg.eldaza.lpi.domain.NewProjectDutyPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class DutyRosterFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CustomScrollView.CustomScrollViewDelegate{
	/**
	 * Values sent as the "status" parameter of updateDutyStatus. Start and update also attach the
	 * day's member list built by getDutyDayPOJSON; end sends only the status.
	 */
	private final static String STATUS_START = "S";
	private final static String STATUS_UPDATE = "U";
	private final static String STATUS_END = "E";
	
	private View dutyRosterView;
	private ViewPager viewPager;
	private SimplePagerAdapter simplePagerAdapter;
	/**
	 * One dot per pager page, rebuilt by populatePageDots and recoloured by onPageSelected, so its
	 * indexes line up with page positions.
	 */
	private final List<ImageView> dots = new ArrayList<ImageView>();
	private List<View> pages;
	
	/**
	 * Number of days added to today in onCreateView to build the first dateList, which holds 51
	 * dates because both ends are included.
	 */
	private final static int TEST_NUMBER = 50;
	private DutyRosterAddAgentAdapter addAgentAdapter;
	private TextView firstTabTV;
	private TextView secondTabTV;
	private LinearLayout agentNameLabelLinearLayout;
	private LinearLayout totalLabelLinearLayout;
	private LinearLayout dayLinearLayout;
	private LinearLayout monthLinearLayout;
	private RelativeLayout dutyRelativeLayout;
	private List<NewProjectMemberPO> memberList;
	private ViewTreeObserver.OnPreDrawListener addClientPreDrawListener;
	private ViewTreeObserver.OnPreDrawListener addClientPopupPreDrawListener;
	private TextView totalAgentTV;
	private List<Date> dateList;
	private List<NewProjectDutyPO> dutyList;
	/**
	 * Maps a duty-day id to the count of members on duty that day. populateDutyRoster fills it and
	 * populateTotalCountRow reads it, so the grid must be built before the totals row.
	 */
	private HashMap<String,Integer> dateMap = new HashMap<String,Integer>();
	/**
	 * Day record from the last populateDayDutyData call. getDutyDayPOJSON writes the current queue
	 * into it, so a day load must have happened before start or update is sent.
	 */
	private NewProjectDutyPO dutyDay;
	/**
	 * Working order of the day's agents; the shuffle tasks, arrangeDutyRosterAction and the
	 * check-all box change it in place, and loadDayDisplay redraws from it.
	 */
	private List<NewProjectMemberPO> queueMemberList;
	private View arrangeQueuePopUpView;
	private ListView addClientListView;
	private ImageView addClientIV;
	private RelativeLayout addClientRelativeLayout;
	private RelativeLayout containerLayout;
	private TextView shuffleTV;
	private TextView updateTV;
	/**
	 * Shared by both shuffle tasks: a task started while another runs sees true and cancels
	 * itself, and the running task resets it when done.
	 */
	private boolean isLoading = false;
	private boolean dutyStarted = false;
	private TextView startTV;
	private TextView stopTV;
	private TextView addAgentTV;
	private TextView groupShuffleTV;
	/**
	 * Whether the add-agent popup is open; the two pre-draw listeners apply it to the arrow and
	 * the popup before every frame.
	 */
	private boolean addAgentPopUp = false;
	private int statusBarHeight = 0;
	private TextView subTitleTV;
	private TextView instructionTV;
	private ImageView arrowImage;
	/**
	 * X of the add-client arrow as of the last pre-draw pass; with addClientPopupWidth it places
	 * the popup's left edge.
	 */
	private int arrowX = 0;
	
	private int addClientPopupWidth = 0;
	private CheckBox checkAllCB;
	private int screenHeight;
	private int screenWidth;
	private LinearLayout blueBarLayout;
	private LinearLayout rosterContainerView;
	private RelativeLayout titleRelativeLayout;
	private LinearLayout buttonsLinearLayout;
	private RelativeLayout countAgentLayout;
	private RelativeLayout checkAllRL;
	private LinearLayout legendLL;
	private View dayView;
	/**
	 * Height of the bars above the pager, computed in loadDayDisplay and reused by
	 * showArrangeQueuePopUp to turn a row's y inside its column into a y on the container.
	 */
	private int screenTopItemsTotalHeight;

	private int viewPagerHeight;

	/**
	 * Last agent row given the selected background; hideArrangeQueuePopup sets it back to dark
	 * blue.
	 */
	private LinearLayout prevSelectedAgentTV;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides any progress dialog still showing when the fragment is created.
		this.activity.hideProgressDialog();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pre-draw listeners from onCreateView are removed here; removal is only tried on a
		// live observer, because a dead one rejects the call.
		ViewTreeObserver vto = this.dutyRosterView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.removeOnPreDrawListener(addClientPreDrawListener);
			vto.removeOnPreDrawListener(addClientPopupPreDrawListener);
		}
		this.recycleViews(this.dutyRosterView);
		// The lists are emptied and set to null after the view is gone; code that later reads them
		// must expect null.
		if (memberList != null){
			memberList.clear();
			memberList = null;
		}
		if (dutyList != null){
			dutyList.clear();
			dutyList = null;
		}
		if (dateList != null){
			dateList.clear();
			dateList = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dutyRosterView = inflater.inflate(R.layout.duty_roster, container, false);
		super.populatePageTitle(dutyRosterView, getString(R.string.menu_dutyRoster));
		viewPager = (ViewPager) dutyRosterView.findViewById(R.id.viewpager_pages);
		viewPager.setOnPageChangeListener(this);
		subTitleTV = (TextView)dutyRosterView.findViewById(R.id.textView_subtitle);
		firstTabTV = (TextView)dutyRosterView.findViewById(R.id.textView_firstTab);
		secondTabTV = (TextView)dutyRosterView.findViewById(R.id.textView_secondTab);
		totalAgentTV = (TextView)dutyRosterView.findViewById(R.id.textView_totalAgents);
		addAgentTV = (TextView)dutyRosterView.findViewById(R.id.textView_addClient);
		legendLL = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_legend);
		dayLinearLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_dayLabel);
		monthLinearLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_monthLabel);
		agentNameLabelLinearLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_agentNameLabel);
		totalLabelLinearLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_totalCell);
		dutyRelativeLayout = (RelativeLayout)dutyRosterView.findViewById(R.id.relativeLayout_duty);
		addClientListView = (ListView)dutyRosterView.findViewById(R.id.listview_addClient);
		addClientRelativeLayout = (RelativeLayout)dutyRosterView.findViewById(R.id.relativeLayout_addClientContainer);
		containerLayout = (RelativeLayout)dutyRosterView.findViewById(R.id.relativelayout_content);
		// Any touch on the content area closes both popups. Returning false lets the touch go on
		// to the children, so rows and buttons still get it.
		containerLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearPopup();	
				return false;
			}
		});
		rosterContainerView = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_rosterContainer);
		titleRelativeLayout  = (RelativeLayout)dutyRosterView.findViewById(R.id.relativelayout_title);
		buttonsLinearLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_buttons);
		countAgentLayout = (RelativeLayout)dutyRosterView.findViewById(R.id.relativelayout_countAgent);
		blueBarLayout = (LinearLayout)dutyRosterView.findViewById(R.id.linearlayout_bluebar);
		instructionTV = (TextView)dutyRosterView.findViewById(R.id.textView_instruction);
		checkAllRL = (RelativeLayout)dutyRosterView.findViewById(R.id.relativeLayout_checkAll);
		addClientIV =  (ImageView)dutyRosterView.findViewById(R.id.imageView_addClientArrow); 
		// Queue mode has no instruction line or check-all box, and the count bar is made
		// transparent.
		if(this.activity.isLoadQueue()){
			countAgentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			instructionTV.setVisibility(View.GONE);
			checkAllRL.setVisibility(View.GONE);
		}
		
		checkAllCB = (CheckBox)dutyRosterView.findViewById(R.id.checkBox_checkAll);
		startTV = (TextView)dutyRosterView.findViewById(R.id.textView_start);
		stopTV = (TextView)dutyRosterView.findViewById(R.id.textView_stop);
		shuffleTV = (TextView)dutyRosterView.findViewById(R.id.textView_shuffle);
		groupShuffleTV = (TextView)dutyRosterView.findViewById(R.id.textView_groupShuffle);
		updateTV = (TextView)dutyRosterView.findViewById(R.id.textView_update);
		dayView = dutyRosterView.findViewById(R.id.linearlayout_day);
		CustomScrollView scrollView = (CustomScrollView)dutyRosterView.findViewById(R.id.datascrollview);
		scrollView.delegate = this;
		// The span runs from today through TEST_NUMBER days later, inclusive; populateWeekView
		// later replaces this list.
		Date today = Calendar.getInstance().getTime();
		Date laterDate = DateUtil.add(today,Calendar.DAY_OF_YEAR,DutyRosterFragment.TEST_NUMBER);
		dateList = getListOfDaysBetweenTwoDates(today,laterDate);
		startTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				updateDutyRosterAction(DutyRosterFragment.STATUS_START);
			}
		});
		// Stop needs confirmation; only OK sends the end status, and cancel dismisses without a
		// request.
		stopTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				AlertDialog.Builder builder = UIUtil.getAlertDialogBuilder(activity);
				builder.setMessage(R.string.dutyRoster_stopConfirm)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						updateDutyRosterAction(DutyRosterFragment.STATUS_END);
					}
				})
				.setNeutralButton(getString(R.string.cancel),null)
				.create().show();
			}
		});
		shuffleTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				shuffleQueue();				
			}
		});
		groupShuffleTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				shuffleGroupQueue();
			}
		});
		updateTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				updateDutyRosterAction(DutyRosterFragment.STATUS_UPDATE);
			}
		});
		ViewTreeObserver addClientVto = addClientIV.getViewTreeObserver(); 
		// Runs before every draw: it records the arrow's current x for the add-agent button, then
		// applies the open or closed state. Returning true lets the frame draw.
		addClientVto.addOnPreDrawListener(addClientPreDrawListener = new ViewTreeObserver.OnPreDrawListener() { 
			public boolean onPreDraw() { 
				arrowX = (int)addClientIV.getX();
				addClientIV.setVisibility(addAgentPopUp?View.VISIBLE:View.GONE);
				return true; 
				}
		});
		ViewTreeObserver addClientRelativeLayoutVto = addClientRelativeLayout.getViewTreeObserver(); 
		// Records the popup's laid-out width before each draw so the button handler can align the
		// popup's right edge with the arrow.
		addClientRelativeLayoutVto.addOnPreDrawListener(addClientPopupPreDrawListener = new ViewTreeObserver.OnPreDrawListener() { 
			public boolean onPreDraw() { 
				addClientPopupWidth = addClientRelativeLayout.getWidth();
				addClientRelativeLayout.setVisibility(addAgentPopUp?View.VISIBLE:View.GONE);
				return true; 
			}
		});
		// Toggles the add-agent popup and places it so its right edge sits at the arrow: with
		// arrowX 600 and width 400 the popup starts at x 200, at a fixed y of 50 pixels. The
		// off-duty list is fetched only when opening.
		addAgentTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hideArrangeQueuePopup();
				showAddClientPopup(!addAgentPopUp);
				int xAxis = arrowX - addClientPopupWidth;
				addClientRelativeLayout.setX(xAxis);
				addClientRelativeLayout.setY(50);
				if (addAgentPopUp){
					loadGetOffDutyAgent();
				}
			}
		});
		// In queue mode the first tab gets no listener, so it stays a plain label.
		if (!this.activity.isLoadQueue()){
		firstTabTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showDayView();
				loadDayDutyRoster();
			}
		});
		}
		secondTabTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showWeekView();
			}
		});
		// Checking or unchecking the box sets every queued member's attendance to "Yes" or "No"
		// and redraws the day view so each row's checkbox matches.
		checkAllCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				for (NewProjectMemberPO memberPO : queueMemberList){
					memberPO.setAttendance(isChecked?"Yes":"No");
				}
				loadDayDisplay(queueMemberList);
			}
		});
		// Screen size in pixels, used for the pager height in loadDayDisplay and for popup
		// placement.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		// Queue mode hides the roster buttons, loads the live queue, relabels the first tab and
		// shows a back control; the second tab is hidden.
		if (this.activity.isLoadQueue()){
			hideAllButtons();
			loadQueueData();
			subTitleTV.setText(this.activity.getString(R.string.queueManagement_title));
			firstTabTV.setText(this.activity.getString(R.string.queueManagement_queue));
			secondTabTV.setVisibility(View.GONE);
			TextView backTV = (TextView)dutyRosterView.findViewById(R.id.textview_back);
			backTV.setVisibility(View.VISIBLE);
			backTV.setOnTouchListener(new OnTouchEffectInterface() {
				@Override
				public void doAction(View v) {
					activity.backToAgentFragment();
				}
			});
		}else{
			// Users with full access start on today's roster from the cache; others start on the
			// week view.
			if (hasFullAccess()){
				showDayView();
				loadDayDutyRoster();
			} else{
				showWeekView();
			}
			subTitleTV.setText(this.activity.getString(R.string.dutyRoster_title));
			firstTabTV.setText(this.activity.getString(R.string.dutyRoster_today));
		}
		return dutyRosterView;
	}
	
	/**
	 * Reads the duty-roster entry of the project's access list. The constant sits first in equals,
	 * so a null access value gives false rather than an exception.
	 */
	private boolean hasFullAccess() {
		KeyValue accessObj = this.projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_DUTY_ROSTER);
		return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue());
	}

	/**
	 * Hides with INVISIBLE here, while the pre-draw listeners use GONE on the next frame; both
	 * follow the flag set on the last line.
	 */
	private void showAddClientPopup(boolean show){
		this.addClientIV.setVisibility(show?View.VISIBLE:View.INVISIBLE);
		this.addClientRelativeLayout.setVisibility(show?View.VISIBLE:View.INVISIBLE);
		this.addAgentPopUp = show;
	}
	
	/**
	 * Asks for confirmation with the member's name in the message; only OK goes on to send the
	 * request.
	 */
	public void addOffDutyAgentPrompt(final NewProjectMemberPO memberPO){
		AlertDialog.Builder builder = UIUtil.getAlertDialogBuilder(this.activity);
		String message  = this.getString(R.string.dutyRoster_addOffDutyAgentPrompt, memberPO.getName());
		builder.setMessage(message)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				addOffDutyAgentAction(memberPO);
			}
		}).setNeutralButton(getString(R.string.cancel),null)
		.create().show();
	}
	
	
	/**
	 * Sends the member as Jackson JSON with the project and user. If serialising fails, an alert
	 * is shown and nothing is sent.
	 */
	private void addOffDutyAgentAction(final NewProjectMemberPO memberPO){
		Map<String,String> parametersMap = new HashMap<String,String>();
		parametersMap.put("action", "addOffDutyAgent");
		parametersMap.put("newProjectId",this.projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(this.activity));
		
		try {
			parametersMap.put("member", this.activity.getJacksonObjMapper().writeValueAsString(memberPO));
		} catch (Exception e) {
			UIUtil.getAlertDialog(activity, "Error", "Error. Please try again.").show();
			return;
		} 
		String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
		// On success the day view is redrawn from the response and the off-duty list is fetched
		// again, so the added agent leaves it.
		new SimpleRequestResponseTask(this.activity,url,parametersMap,"dutyDay",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				populateDayDutyData(json);
				loadGetOffDutyAgent();
			}
		}).execute();
		// The cache refresh starts straight away on its own thread, alongside the request above
		// rather than after its response.
		downloadUpdateData();
	}
	
	/**
	 * Refreshes three cached responses on a background thread; each request writes its own result,
	 * and the day or week view on screen is drawn again from the new day or week.
	 * The slot numbers pair with the readers: 7 is read by loadDayDutyRoster and 6 by
	 * loadFullDutyRoster, so a change here must be mirrored there.
	 */
	private void downloadUpdateData(){
		// The three requests run one after another on a plain thread; each reply is handled by its
		// own callback, so the order in which the caches change is not fixed.
		Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
				Map<String,String> parametersMap = new HashMap<String,String>();
				parametersMap.put("action", "getAllCoreTeam");
				parametersMap.put("newProjectId",projectPO.getEncryptedId());
				parametersMap.put("username", UserPreference.getEmail(activity));
				SimpleRequestResponseTask sTask = new SimpleRequestResponseTask(activity,url,parametersMap,"allDutyMembers",false,new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The member cache in slot 3 is only written when a response arrived.
						if (json!=null){
							JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(),activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),json,projectPO.getEncryptedId(),3);
						}
					}
				});
				sTask.execute();
				Map<String,String> parametersMapDay = new HashMap<String,String>();
				parametersMapDay.put("action", "getDutyRoster");
				parametersMapDay.put("newProjectId",projectPO.getEncryptedId());
				parametersMapDay.put("username", UserPreference.getEmail(activity));
				SimpleRequestResponseTask sTaskDay = new SimpleRequestResponseTask(activity,url,parametersMapDay,"dutyRoster",false,new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(),activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),json,projectPO.getEncryptedId(),7);
						// The day view is redrawn only while the fragment is attached and showing
						// the day view; otherwise the new data is just cached for the next load.
						if (isAdded() && dayView.getVisibility() == View.VISIBLE) populateDayDutyData(json);
					}
				});
				sTaskDay.execute();
				Map<String,String> parametersMapDutyR = new HashMap<String,String>();
				parametersMapDutyR.put("action", "getFullRoster");
				parametersMapDutyR.put("newProjectId",projectPO.getEncryptedId());
				parametersMapDutyR.put("username", UserPreference.getEmail(activity));
				SimpleRequestResponseTask sTaskDutyR = new SimpleRequestResponseTask(activity,url,parametersMapDutyR,"dutyDays",false,new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(),activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),json,projectPO.getEncryptedId(),6);
						// The week view is drawn again by reading the slot just saved, not from
						// this response object.
						if (isAdded() && dayView.getVisibility() != View.VISIBLE) loadFullDutyRoster();
					}
				});
				sTaskDutyR.execute();
			}
		};
		new Thread(refreshRunnable).start();
	}
	
	/**
	 * A push for this project reloads from the server: the queue in queue mode, otherwise the
	 * cached roster files, from which the day or week view is drawn again.
	 */
	@Override
	public void refresh() {
		// Queue mode has no cached files, so the queue itself is fetched again.
		if (this.activity.isLoadQueue()) {
			loadQueueData();
		} else {
			downloadUpdateData();
		}
	}
	
	/**
	 * Fetches agents who are off duty and fills the add-agent list from the "offDutyRoster" array
	 * of the reply.
	 */
	private void loadGetOffDutyAgent(){
		Map<String,String> parametersMap = new HashMap<String,String>();
		parametersMap.put("action", "getOffDutyRoster");
		parametersMap.put("newProjectId",this.projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(this.activity));
		String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
		new SimpleRequestResponseTask(this.activity,url,parametersMap,"offDutyRoster",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray membersJS = (JSONArray) json.get("offDutyRoster");
				loadOffDutyAgents(membersJS);
			}
		}).execute();
	}
	
	/**
	 * Each array entry is turned into a member through Jackson. Any failure is swallowed, so the
	 * list keeps its previous contents.
	 */
	private void loadOffDutyAgents(JSONArray membersJS) throws JSONException, IOException, JsonParseException,JsonMappingException {
		try {
			List<NewProjectMemberPO> membersList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0 ; i < membersJS.length(); i ++){
				JSONObject memberObj = membersJS.getJSONObject(i);
				NewProjectMemberPO po = this.activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				membersList.add(po);
			}
			// The adapter is created once and then only given new members; it is set again if the
			// list view holds a different adapter.
			if (this.addAgentAdapter == null){
				this.addAgentAdapter = new DutyRosterAddAgentAdapter(this.activity, membersList,this);
				this.addClientListView.setAdapter(this.addAgentAdapter);
			} else{
				this.addAgentAdapter.setMembers(membersList);
				this.addAgentAdapter.notifyDataSetChanged();
				if (this.addClientListView.getAdapter() != this.addAgentAdapter){
					this.addClientListView.setAdapter(this.addAgentAdapter);
				}
			}
		} catch (Exception e){
		}
	}
	
	/**
	 * Present members are shuffled at random and absent ones follow in their old order. For
	 * example, A Yes, B No, C Yes could give C, A, B. A member whose attendance is neither "Yes"
	 * nor "No" is in neither list and so leaves the queue.
	 */
	private class ShuffleQueueTask extends AsyncTask<Void, Void, Void> {         

		@Override
		protected void onPreExecute() {
			clearPopup();
			if (!isLoading) {
				activity.showProgressDialog("Please Wait", "Shuffling in progress...");
				isLoading = true;
			} else {
				// A task cancelled here skips doInBackground and onPostExecute, so only the
				// running task clears isLoading.
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The list is rebuilt in place, so any other holder of queueMemberList sees the new
			// order.
			List<NewProjectMemberPO> absentList = getAbsentAgentFromList(queueMemberList);
			List<NewProjectMemberPO> presentList = getPresentAgentFromList(queueMemberList);
			Collections.shuffle(presentList);
			queueMemberList.clear();
			queueMemberList.addAll(presentList);
			queueMemberList.addAll(absentList);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the redraw and the dialog change happen after the
			// reorder is complete.
			loadDayDisplay(queueMemberList);
			activity.hideProgressDialog();
			isLoading = false;
		}
	}
	
	private void shuffleQueue(){
		new ShuffleQueueTask().execute();
	}
	
	//helper for shuffle queue and shuffle group
	private List<NewProjectMemberPO> getPresentAgentFromList(List<NewProjectMemberPO> currentList){
		// Keeps the original order of members whose attendance is exactly "Yes"; null or other
		// values are left out.
		List<NewProjectMemberPO> presentList = new ArrayList<NewProjectMemberPO>();
		for (NewProjectMemberPO memberPO : currentList){
			if ("Yes".equals(memberPO.getAttendance())){
				presentList.add(memberPO);
			}
		}
		return presentList;
	}
	
	//helper for shuffle queue and shuffle group
	private List<NewProjectMemberPO> getAbsentAgentFromList(List<NewProjectMemberPO> currentList){
		// Keeps only members whose attendance is exactly "No".
		List<NewProjectMemberPO> absentList = new ArrayList<NewProjectMemberPO>();
		for (NewProjectMemberPO memberPO : currentList){
			if ("No".equals(memberPO.getAttendance())){
				absentList.add(memberPO);
			}
		}
		return absentList;
	}
	
	//get 1st person of each group and 2nd person of each group etc...
	private class ShuffleGroupQueueTask extends AsyncTask<Void, Void, Void> {         

		@Override
		protected void onPreExecute() {
			clearPopup();
			if (!isLoading) {
				activity.showProgressDialog("Please Wait", "Shuffling in progress...");
				isLoading = true;
			} else {
				this.cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Present members are grouped by group leader id, and a missing id becomes the empty
			// key, so members without a leader form one group. Each round takes one random member
			// from every non-empty group, shuffles that round and appends it. For groups X
			// {a,b,c}, Y {d} and none {e}, round one might be d, b, e, round two a and round three
			// c. A fourth round finds every group empty and stops the loop.
			List<NewProjectMemberPO> absentList = getAbsentAgentFromList(queueMemberList);
			List<NewProjectMemberPO> presentList = getPresentAgentFromList(queueMemberList);
			Map<String,List<NewProjectMemberPO>> memberMap = new HashMap<String,List<NewProjectMemberPO>>();
			for (NewProjectMemberPO memberPO : presentList){
				List<NewProjectMemberPO> members;
				String grpLeaderId = memberPO.getGroupLeaderId();
				if (StringUtil.isNullOrEmpty(grpLeaderId)){
					grpLeaderId = "";
				}
				if (memberMap.get(grpLeaderId) == null){
					members = new ArrayList<NewProjectMemberPO>();
					members.add(memberPO);
					memberMap.put(grpLeaderId, members);
				} else {
					members = memberMap.get(grpLeaderId); 
					members.add(memberPO);
				}
			}
			List<NewProjectMemberPO> shuffledList = new ArrayList<NewProjectMemberPO>();
			List<NewProjectMemberPO> memberFromEachGrpList = new ArrayList<NewProjectMemberPO>();
			boolean hasMember = true;
			while(hasMember){
				hasMember = false;
				Set<String> keys = memberMap.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()){
					String key = it.next();
						List<NewProjectMemberPO> tempList = memberMap.get(key);
						if (!tempList.isEmpty()){
							hasMember = true;
							Collections.shuffle(tempList);
							memberFromEachGrpList.add(tempList.get(0));
							tempList.remove(0);
						} 
				}
				// Shuffling each round keeps any one group from always taking the same slot within
				// a round.
				Collections.shuffle(memberFromEachGrpList);
				shuffledList.addAll(memberFromEachGrpList);
				memberFromEachGrpList.clear();
			}
			queueMemberList.clear();
			queueMemberList.addAll(shuffledList);
			// Absent members go after every present one, in their previous order.
			queueMemberList.addAll(absentList);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loadDayDisplay(queueMemberList);
			activity.hideProgressDialog();
			isLoading = false;
		}
	}
	
	private void shuffleGroupQueue(){
		new ShuffleGroupQueueTask().execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void implementAccessControl(){

		// Without full access the action buttons and the first tab are made invisible rather than
		// gone, so the layout keeps their space.
		if(!this.hasFullAccess()){
			buttonsLinearLayout.setVisibility(View.INVISIBLE);
			firstTabTV.setVisibility(View.INVISIBLE);
			secondTabTV = (TextView)this.dutyRosterView.findViewById(R.id.textView_secondTab);

		}

	}
	
	@Override
	public void scrollPositionChanged(int x,int y,CustomScrollView view){
		// Keeps the fixed headers in step with the grid: the agent column follows vertical scroll,
		// and the day, month and total rows follow horizontal scroll.
		agentNameLabelLinearLayout.scrollTo(0, y);
		totalLabelLinearLayout.scrollTo(x, 0);
		dayLinearLayout.scrollTo(x,0);
		monthLinearLayout.scrollTo(x,0);
	}
	
	/**
	 * Data comes from cached slot 6; a parse failure is only logged.
	 */
	private void loadFullDutyRoster(){
		// The legend is shown and the day buttons hidden, since the week view has no actions.
		legendLL.setVisibility(View.VISIBLE);
		this.hideAllButtons();
		JSONObject json;
		try {
			// The cache is read through the activity's static project id and parsed on the main
			// thread; the task below only wraps the drawing with a progress dialog.
			json = new JSONObject(JSONCache.readCoreTeamFileFromDrive(this.getActivity().getApplicationContext(),this.getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM),ProjectInformationMainActivity.encryptedProjectId,6));
			new PopulateWeekViewAsyncTask(json).execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	private void hideAllButtons(){
		startTV.setVisibility(View.GONE);		
		stopTV.setVisibility(View.GONE);		
		shuffleTV.setVisibility(View.GONE);		
		groupShuffleTV.setVisibility(View.GONE);		
		updateTV.setVisibility(View.GONE);		
	}
	
	/**
	 * Expects "allDutyMembers" and "dutyDays" arrays. Any failure shows one alert and leaves
	 * whatever was built so far. The grids and dateMap are cleared right before rebuilding, so totals
	 * do not add up across tab switches and a second load drawn after the first replaces it.
	 */
	private void populateWeekView(JSONObject json){
		// Old cells and counts go first, because every populate step below appends to these
		// containers.
		if (this.dateMap != null){
			this.dateMap.clear();
		}
		dayLinearLayout.removeAllViews();
		monthLinearLayout.removeAllViews();
		agentNameLabelLinearLayout.removeAllViews();
		dutyRelativeLayout.removeAllViews();
		totalLabelLinearLayout.removeAllViews();
		try {
			JSONArray dutyMembersJS = (JSONArray) json.get("allDutyMembers");
			// Member objects are rebuilt from the "allDutyMembers" array; the row count of the
			// grid equals this list's size.
			memberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0 ; i < dutyMembersJS.length(); i ++){
				JSONObject memberObj = dutyMembersJS.getJSONObject(i);
				NewProjectMemberPO po = this.activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				memberList.add(po);
			}
			this.totalAgentTV.setText(this.activity.getString(R.string.dutyRoster_totalAgent,memberList.size()+""));
			JSONArray dutyDaysJS = (JSONArray) json.get("dutyDays");
			// dateList becomes empty here; the week view takes its columns from dutyList, not from
			// dateList.
			dateList = new ArrayList<Date>();
			dutyList = new ArrayList<NewProjectDutyPO>();
			for (int i = 0 ; i < dutyDaysJS.length(); i ++){
				JSONObject dutyObj = dutyDaysJS.getJSONObject(i);
				NewProjectDutyPO dutyPO = this.activity.getJacksonObjMapper().readValue(dutyObj.toString(), NewProjectDutyPO.class);
				dutyList.add(dutyPO);
			}
			Constants.logHeap();
			// The order matters: populateDutyRoster reads agent cells by index from the name
			// column, so that column must exist first, and populateTotalCountRow reads dateMap
			// after the grid has filled it.
			populateDateRow();
			populateAgentNameColumn();
			populateDutyRoster();
			populateTotalCountRow();
			Constants.logHeap();
		} catch (Exception e){
			UIUtil.getAlertDialog(this.activity,"Alert", "Unexpected Error Occurred. Please Try Again").show();
		}
	}
	
	private String getDutyDayPOJSON(){
		// Copies attendance, duty and id for each queued member in current queue order, so
		// shuffles, moves and checkbox changes reach the server in the order shown.
		List<NewProjectDutyMemberPO> dutyMembers = new ArrayList<NewProjectDutyMemberPO>();
		for (NewProjectMemberPO memberPO : queueMemberList){
			NewProjectDutyMemberPO dutyMemberPO = new NewProjectDutyMemberPO();
			dutyMemberPO.setAttendance(memberPO.getAttendance());
			dutyMemberPO.setDuty(memberPO.getDuty());
			dutyMemberPO.setId(memberPO.getId());
			dutyMembers.add(dutyMemberPO);
		}
		dutyDay.setDutyMembers(dutyMembers);
		try {
			return this.activity.getJacksonObjMapper().writeValueAsString(dutyDay);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a serialisation error null is returned, and the caller puts that null in as the
		// dutyDay parameter.
		return null;
		
	}
	
	/**
	 * Sends the new duty status; start and update add the day's member list, and end does not.
	 * Success redraws the day view and then refreshes the caches.
	 */
	private void updateDutyRosterAction(String status){
		clearPopup();
		String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
		try {
			Map<String,String> parametersMap = new HashMap<String,String>();
			parametersMap.put("action", "updateDutyStatus");
			parametersMap.put("newProjectId",this.projectPO.getEncryptedId());
			parametersMap.put("username", UserPreference.getEmail(this.activity));
			parametersMap.put("status", status);
			if (STATUS_START.equals(status) || STATUS_UPDATE.equals(status)){
				parametersMap.put("dutyDay", getDutyDayPOJSON());
			}
			
			new SimpleRequestResponseTask(this.activity,url,parametersMap,"dutyRoster",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					populateDayDutyData(json);
					downloadUpdateData();
				}
			}).execute();
			
		} catch (Exception e){
			UIUtil.getAlertDialog(this.activity, "Error", "Error Encountered. Please try again!").show();
		}
	}
	
	private void populateDutyRoster(){
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView = null;
		int agentCounter = 0, yOffset = 0;
		Random rand = new Random();
		int numDuty = 0;
		// Rows are stacked by hand: each row is placed at the sum of the measured heights of the
		// rows above it.
		for (NewProjectMemberPO memberPO : memberList){
			//rowView
			LinearLayout rowView = new LinearLayout(getActivity());
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			dutyRelativeLayout.addView(rowView);
			rowView.setY(yOffset);
			//agent cell view
			View agentNameCellView = agentNameLabelLinearLayout.getChildAt(agentCounter++);
			TextView agentTV = (TextView)agentNameCellView.findViewById(R.id.textView_agentName);
			TextView numOfDay = (TextView)agentNameCellView.findViewById(R.id.textView_no_of_day);
			agentTV.measure(0, 0);
			numOfDay.measure(0, 0);
			int height = agentTV.getMeasuredHeight();
			// One cell per duty day: a base shade, a darker one for peak days, and blue for today,
			// which is checked last and so wins over peak.
			for (NewProjectDutyPO dutyPO : dutyList){
				cellView = inflater.inflate(R.layout.duty_roster_week_duty, null);
				final ImageView dutyIV = (ImageView)cellView.findViewById(R.id.imageView_duty);
				dutyIV.setBackgroundColor(getResources().getColor(R.color.blackTransparent50));
				String weekDay = dutyPO.getDate().substring(dutyPO.getDate().indexOf("(")+1,dutyPO.getDate().indexOf(")"));
				if ("Yes".equalsIgnoreCase(dutyPO.getPeak())){
					dutyIV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
				}
				// The date string holds the day of the month before a space and "(", for example
				// "05 (Mon)" gives "05". With month "June" this makes "05 June", which is compared
				// with today in "dd MMMM" form.
				String dayOfMonth = dutyPO.getDate().substring(0,dutyPO.getDate().indexOf("(")-1);
				String month = dutyPO.getMonth();
				String todayDDMMMMM = DateUtil.convert(new Date(),"dd MMMM");
				if (todayDDMMMMM.equals(dayOfMonth + " " + month)){
					dutyIV.setBackgroundColor(getResources().getColor(R.color.dr_todayBlue));
				}

				List<NewProjectDutyMemberPO> dutyMemberList = dutyPO.getDutyMembers();
				boolean found = false;
				NewProjectDutyMemberPO foundDutyMemberPO = null;
				List<Integer> imageResList = null;
				// The member is found in the day's duty list by id. If absent, the cell keeps just
				// its shade and the day count is not touched.
				for (NewProjectDutyMemberPO dutyMemberPO : dutyMemberList){
					if (dutyMemberPO.getId().equals(memberPO.getId())){
						found = true;
						foundDutyMemberPO = dutyMemberPO;
						break;
					}
				}
				if (found){
					imageResList = new ArrayList<Integer>();
					String key = dutyPO.getId();
					if (!this.dateMap.containsKey(key)){
						this.dateMap.put(key, new Integer(0));
					}
					Integer count = this.dateMap.get(key);
					// Being on duty adds the circle layer, counts toward that day's total in
					// dateMap and adds one to this row's day count; attendance adds the mark layer
					// on top.
					if ("Yes".equals(foundDutyMemberPO.getDuty())){
						imageResList.add(R.drawable.circle);
						this.dateMap.put(key, ++count);
						numDuty ++;
					}
					if ("Yes".equals(foundDutyMemberPO.getAttendance())){
						imageResList.add(R.drawable.mark);
					}
				}
				if (imageResList != null && !imageResList.isEmpty()){
					Resources r = getResources();
					Drawable[] layers = new Drawable[imageResList.size()];
					for (int c = 0; c < imageResList.size(); c++){
						layers[c] = r.getDrawable(imageResList.get(c));
					}
					// Both images are stacked in one LayerDrawable, so a member on duty who
					// attended shows the circle and the mark together.
					LayerDrawable layerDrawable = new LayerDrawable(layers);
					dutyIV.setImageDrawable(layerDrawable);
				}
				ViewGroup.LayoutParams params = dutyIV.getLayoutParams();
				// Each cell takes the measured height of the agent name so grid rows line up with
				// the name column.
				params.height = height;
				rowView.addView(cellView);
			}
			agentTV.setText(agentTV.getText());
			// The row's total of duty days replaces the "0" set by populateAgentNameColumn, and
			// numDuty is reset below for the next member.
			numOfDay.setText(numDuty + "");
			rowView.measure(rowView.getWidth(), rowView.getHeight());
			yOffset += rowView.getMeasuredHeight();
			numDuty = 0;
		}
		// The grid container is sized from the last cell: height is cell height times members, and
		// width is cell width times the number of days plus four.
		if (cellView != null){
			cellView.measure(cellView.getWidth(), cellView.getHeight());  
			ViewGroup.LayoutParams lp = dutyRelativeLayout.getLayoutParams();
			lp.height = cellView.getMeasuredHeight() * memberList.size();
			lp.width = cellView.getMeasuredWidth() * (dutyList.size() + 4);
		}
	}
	
	private void populateAgentNameColumn(){
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View agentView = null;
		// Each label is "name (registration number)" with a day count of 0, which
		// populateDutyRoster overwrites.
		for (NewProjectMemberPO memberPO : memberList){
			agentView = inflater.inflate(R.layout.duty_roster_week_agent, null);
			TextView agentNameTV = (TextView)agentView.findViewById(R.id.textView_agentName);
			TextView noOfDay = (TextView)agentView.findViewById(R.id.textView_no_of_day);
			agentNameTV.setText(memberPO.getName() + " (" + memberPO.getCeaRegNo() + ")");
			noOfDay.setText("0");
			agentNameLabelLinearLayout.addView(agentView);
		}
		if (agentView != null){
			agentView.measure(agentView.getWidth(), agentView.getHeight());  
			ViewGroup.LayoutParams agentParam = agentNameLabelLinearLayout.getLayoutParams();
			//For AgentName (+1);
			agentParam.height = agentView.getMeasuredHeight() * (memberList.size() + 1);
		}
	}
	
	private void populateTotalCountRow(){
		TextView dutyTV = null;
		Integer count;
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView = null;
		// One total cell per duty day in grid order; a day nobody is on duty has no dateMap entry
		// and shows 0.
		for (NewProjectDutyPO dutyPO : dutyList){
			cellView = inflater.inflate(R.layout.duty_roster_week_duty_counter, null);
			dutyTV = (TextView)cellView.findViewById(R.id.textView_duty);
			dutyTV.setBackgroundColor(getResources().getColor(R.color.dr_darkBlue));
			dutyTV.setVisibility(View.VISIBLE);
			count = this.dateMap.get(dutyPO.getId());
			if (count == null){
				count = 0;
			}
			dutyTV.setText(count.toString());
			totalLabelLinearLayout.addView(cellView);
		}
		if (cellView != null){
			cellView.measure(cellView.getWidth(), cellView.getHeight());  
			ViewGroup.LayoutParams monthParam = totalLabelLinearLayout.getLayoutParams();
			// The row is made exactly as wide as the day cells so it scrolls in step with the
			// grid.
			monthParam.width = cellView.getMeasuredWidth() * (dutyList.size());
		}
	}
	
	/**
	 * Builds 40 sample members by cycling through the ten names; the counter wraps at 10, so each
	 * name appears four times, all with the same mobile number.
	 */
	private List<NewProjectMemberPO> generateDummyAgents(){
		String[] agentNames = {"Tan Ah Beng", "Tan Ah Meow", "Candy Low","Mary Lau ","Simon Chen","Bruce Lee","Joseph Lee","Low Ah Kiang","Peter Lim","Marcus Chen Marcus Chen Marcus Chen"};
		List<NewProjectMemberPO> memberList = new ArrayList<NewProjectMemberPO>();
		int i = 0;
		NewProjectMemberPO dummyMemberPO;
		int counter = 0;
		for (i = 0 ; i< 40 ; i++){
			dummyMemberPO = new NewProjectMemberPO();
			dummyMemberPO.setName(agentNames[counter++]);
			dummyMemberPO.setMobile("98989898");
			memberList.add(dummyMemberPO);
			if (counter == 10){
				counter = 0;
			}
		}
		return memberList;
	}
	
	private void populateDateRow(){
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dateView = null;
		boolean oddColumn = false;
		int length = 0;
		int monthCounter = 0;
		int dayCounter = 0;
		String prevMonth = "";
		// Adds one date header per duty day and collects the day widths into a month band that is
		// closed below.
		for (int i = 0 ; i < dutyList.size(); i++){
			NewProjectDutyPO dutyDayPO = dutyList.get(i);
			dateView = inflater.inflate(R.layout.duty_roster_week_date, null);
			TextView dateTV = (TextView)dateView.findViewById(R.id.textView_date);
			dateTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent50));
			dateTV.setText(dutyDayPO.getDate());
			dayLinearLayout.addView(dateView);
			dateView.measure(dateView.getWidth(), dateView.getHeight());
			int dateViewWidth = dateView.getMeasuredWidth();
			length += dateView.getMeasuredWidth();
			String weekDay = dutyDayPO.getDate().substring(dutyDayPO.getDate().indexOf("(")+1,dutyDayPO.getDate().indexOf(")"));
			if ("Yes".equalsIgnoreCase(dutyDayPO.getPeak())){
				dateTV.setTextColor(getResources().getColor(R.color.red));
				dateTV.setBackgroundColor(getResources().getColor(R.color.blackTransparent95));
			}
			String dayOfMonth = dutyDayPO.getDate().substring(0,dutyDayPO.getDate().indexOf("(")-1);
			String month = dutyDayPO.getMonth();
			String todayDDMMMMM = DateUtil.convert(new Date(),"dd MMMM");
			if (todayDDMMMMM.equals(dayOfMonth + " " + month)){
				dateTV.setBackgroundColor(getResources().getColor(R.color.dr_todayBlue));
			}
			// dayCounter wraps at seven and is also reset whenever a band closes, so a band counts
			// its days from the last close.
			dayCounter++;
			if (dayCounter == 7){
				dayCounter = 0;
			}
			// The current year is kept, and only the month and day of the duty day are set.
			Calendar todayCal = Calendar.getInstance();
			todayCal.set(Calendar.MONTH, DateUtil.getMonthLongInteger(month));
			todayCal.set(Calendar.DATE, Integer.parseInt(dayOfMonth));
			Date dutyDate = todayCal.getTime();
			DateUtil.toLastDayOfMonth(dutyDate);
			String dutyLastdayOfMonth = DateUtil.convert(dutyDate,"dd MMMM");
			if (dayCounter == 0 || dutyLastdayOfMonth.equals(dayOfMonth + " " + month)|| i == dutyList.size() - 1) { //end of a week, end of the month or last column
				if (oddColumn){
					oddColumn = false;
				} else{
					oddColumn = true;
				}
				View monthView = inflater.inflate(R.layout.duty_roster_week_month, null);
				TextView monthTV = (TextView)monthView.findViewById(R.id.textView_month);
				monthTV.setText(dutyDayPO.getMonth());
				// monthCounter grows only when the month label changes, so every band of one month
				// shares a colour and neighbouring months alternate between two colours.
				if (!prevMonth.equals(dutyDayPO.getMonth())){
					prevMonth = dutyDayPO.getMonth();
					++ monthCounter;
				}
				monthTV.setBackgroundColor(getResources().getColor((monthCounter % 2 == 0) ? R.color.dr_todayBlue : R.color.blackTransparent50));
				ViewGroup.LayoutParams lp = monthTV.getLayoutParams();
				// The band's width is the sum of the day widths since the last band, for example
				// three days of 80 pixels give 240; the sum then starts again at zero.
				lp.width = length;
				length = 0;
				monthLinearLayout.addView(monthView);
				dayCounter = 0;
			}
		}
		// Header rows are sized as day width times the number of days, matching the grid below.
		if (dateView != null){
			ViewGroup.LayoutParams monthParam = monthLinearLayout.getLayoutParams();
			ViewGroup.LayoutParams dayParam = dayLinearLayout.getLayoutParams();
			dayParam.height = dateView.getMeasuredHeight();
			monthParam.width = dateView.getMeasuredWidth() * (dutyList.size());
			dayParam.width = dateView.getMeasuredWidth() * (dutyList.size());
		}
	}
	
	private List<Date> getListOfDaysBetweenTwoDates(Date startDate, Date endDate){

	    // Dates keep the start's time of day; from today to 50 days later the list holds 51 dates.
	    List<Date> result = new ArrayList<Date>();
	    Calendar start = Calendar.getInstance();
	    start.setTime(startDate);
	    Calendar end = Calendar.getInstance();
	    end.setTime(endDate);
	    //Add one day to endDate to make sure endDate is included in the
	    //result.
	    end.add(Calendar.DAY_OF_YEAR, 1);

	    while (start.before(end)){
	        result.add(start.getTime());
	        start.add(Calendar.DAY_OF_YEAR, 1);
	    }
	    return result;

	}
	
	/**
	 * Today's roster comes from cache slot 7; parse and mapping errors are only logged, leaving
	 * the view as it was.
	 */
	private void loadDayDutyRoster(){
		JSONObject jsonFromFile;
		try {
			jsonFromFile = new JSONObject(JSONCache.readCoreTeamFileFromDrive(this.getActivity().getApplicationContext(),this.getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM),ProjectInformationMainActivity.encryptedProjectId,7));
			populateDayDutyData(jsonFromFile);
			updateUnattendedClientNumber(jsonFromFile);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a "dutyRoster" array of members and a "dutyDay" object. Only members listed in the
	 * day's duty members are kept, with that day's attendance and duty.
	 */
	private void populateDayDutyData(JSONObject json) throws JSONException, IOException, JsonParseException, JsonMappingException{
		JSONArray queueMembersJS = (JSONArray) json.get("dutyRoster");
		JSONObject dutyDayObj = (JSONObject)json.get("dutyDay");
		dutyDay = this.activity.getJacksonObjMapper().readValue(dutyDayObj.toString(), NewProjectDutyPO.class);
		TextView todayTV = (TextView)dutyRosterView.findViewById(R.id.textView_todayDate);
		todayTV.setText(dutyDay.getDate());
		List<NewProjectDutyMemberPO> dutyMembers = dutyDay.getDutyMembers();
		loadAgentFromJSON(queueMembersJS, dutyMembers);
		// Three states come from the day's start and end stamps: not started shows start and the
		// shuffles, started and not ended shows stop and update, and ended offers start again.
		if (StringUtil.isNullOrEmpty(dutyDay.getDateStart())){
			startTV.setVisibility(View.VISIBLE);
			shuffleTV.setVisibility(View.VISIBLE);
			groupShuffleTV.setVisibility(View.VISIBLE);		
			stopTV.setVisibility(View.GONE);
			updateTV.setVisibility(View.GONE);
			instructionTV.setText(this.getString(R.string.dutyRoster_instructionStart));
			instructionTV.setTextColor(getResources().getColor(R.color.white));
		}else if (StringUtil.isNullOrEmpty(dutyDay.getDateEnd())){
			dutyStarted = true;
			startTV.setVisibility(View.GONE);		
			shuffleTV.setVisibility(View.GONE);		
			groupShuffleTV.setVisibility(View.GONE);		
			stopTV.setVisibility(View.VISIBLE);		
			updateTV.setVisibility(View.VISIBLE);
			instructionTV.setText(this.getString(R.string.dutyRoster_instructionStop));
			instructionTV.setTextColor(getResources().getColor(R.color.green));
		} else {
			dutyStarted = true;
			startTV.setVisibility(View.VISIBLE);
			shuffleTV.setVisibility(View.VISIBLE);
			groupShuffleTV.setVisibility(View.VISIBLE);		
			stopTV.setVisibility(View.GONE);
			updateTV.setVisibility(View.GONE);
			instructionTV.setText(this.getString(R.string.dutyRoster_instructionStart));
			instructionTV.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Request parameters for fetching the live queue of this project as the current user.
	 */
	public Map<String, String> populateRequestParameterMap() {
    	Map<String,String> parametersMap = new HashMap<String,String>();
    	parametersMap.put("action", "getCurrentQueue");
    	parametersMap.put("newProjectId",this.projectPO.getEncryptedId());
    	parametersMap.put("username", UserPreference.getEmail(this.activity));
		return parametersMap;
	}
	
	

	/**
	 * Loads the live queue with no duty filter, so every returned member is shown in server order.
	 */
	private void loadQueueData(){
		String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
		new SimpleRequestResponseTask(this.activity,url,populateRequestParameterMap(),"queueMembers",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray queueMembersJS = (JSONArray) json.get("queueMembers");
				loadAgentFromJSON(queueMembersJS, null);
			}
		}).execute();
	}
	
	/**
	 * With dutyMembers, a member is kept only if its id appears there, and takes attendance and
	 * duty from that entry. With null, as in queue mode, every member is kept. Order follows the
	 * JSON array. Any failure shows an alert and the display is not rebuilt.
	 */
	private void loadAgentFromJSON(JSONArray queueMembersJS,List<NewProjectDutyMemberPO> dutyMembers) throws JSONException, IOException, JsonParseException, JsonMappingException {
		// A new list replaces the field, so references to the old list stop seeing changes.
		try {
			queueMemberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0 ; i < queueMembersJS.length(); i ++){
				JSONObject memberObj = queueMembersJS.getJSONObject(i);
				NewProjectMemberPO po = this.activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				
				if (dutyMembers != null){
					for(NewProjectDutyMemberPO dutyMemberPO : dutyMembers){
						// Matching is by id and stops at the first hit; a member the day doesn't
						// list is dropped from the queue.
						if (dutyMemberPO.getId().equals(po.getId())){
							po.setAttendance(dutyMemberPO.getAttendance());
							po.setDuty(dutyMemberPO.getDuty());
							queueMemberList.add(po);
							break;
						}
					}
				} else{
					queueMemberList.add(po);
				}
			}
			loadDayDisplay(queueMemberList);
		} catch (Exception e){
			UIUtil.getAlertDialog(this.activity, "Error", "Error Encountered. Please try again!").show();
		}
	}

	/**
	 * Rebuilds the day pages from scratch on each call: rows fill a column until the height runs
	 * out, and each page holds up to two columns.
	 */
	private void loadDayDisplay(List<NewProjectMemberPO> queueMemberList){
		this.legendLL.setVisibility(View.GONE);
		LinearLayout pageContainer = null, columnContainer = null;
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int index = 1;
		totalAgentTV.setText(this.activity.getString(R.string.dutyRoster_totalAgent,queueMemberList.size()+""));
		int numColumn = 0;
		pages = new ArrayList<View>();
		// The adapter is created once; later calls hand it the new page list and notify it below.
		if (simplePagerAdapter == null){
			simplePagerAdapter = new SimplePagerAdapter(pages);
			viewPager.setAdapter(simplePagerAdapter);
		} else if (viewPager.getAdapter() != simplePagerAdapter){
			viewPager.setAdapter(simplePagerAdapter);
		}
		
    	// Measured with unspecified specs to get natural heights before layout has run.
    	titleRelativeLayout.measure(0, 0);
    	buttonsLinearLayout.measure(0, 0);
    	countAgentLayout.measure(0, 0);
    	dayView.measure(0,0);
    	instructionTV.measure(0,0);
    	checkAllRL.measure(0, 0);
    	blueBarLayout.measure(0, 0);
        // Reads the platform's status bar height resource; if it is missing, the previous value of
        // statusBarHeight stays.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

    	Log.e("titleRelativeLayout.getMeasuredHeight() " , titleRelativeLayout.getMeasuredHeight() + "");
    	Log.e("buttonsLinearLayout.getMeasuredHeight() " , buttonsLinearLayout.getMeasuredHeight() + "");
    	Log.e("blueBarLayout.getMeasuredHeight() " , blueBarLayout.getMeasuredHeight() + "");
    	Log.e("instructionTV.getMeasuredHeight() " , instructionTV.getMeasuredHeight() + "");
    	Log.e("checkAllRL.getMeasuredHeight() " , checkAllRL.getMeasuredHeight() + "");
    	Log.e("countAgentLayout.getMeasuredHeight() " , countAgentLayout.getMeasuredHeight() + "");
        Log.e("dayView.getMeasuredHeight() " , dayView.getMeasuredHeight() + "");
        
        Log.e("statusBarHeight" , statusBarHeight + "");
        
        screenTopItemsTotalHeight = titleRelativeLayout.getMeasuredHeight() + buttonsLinearLayout.getMeasuredHeight()
        								+ blueBarLayout.getMeasuredHeight();
        // The instruction line and check-all row take space only outside queue mode.
        if (!this.activity.isLoadQueue()){
			screenTopItemsTotalHeight += instructionTV.getMeasuredHeight() + checkAllRL.getMeasuredHeight();
        }

        // Space left for rows: for example 1200 screen height minus 300 top bars, 50 status bar
        // and 50 count bar gives 800.
        viewPagerHeight = screenHeight - screenTopItemsTotalHeight  - statusBarHeight - countAgentLayout.getMeasuredHeight() ;

		Log.e("viewPagerHeight  " , viewPagerHeight + "");
		int remainingHeight = 0;
		int numRow = 0;
		for (int i = 0 ; i < queueMemberList.size() ; i ++){
			NewProjectMemberPO memberPO = queueMemberList.get(i);
			LinearLayout agentLL = createAgentRow((index++)+"",memberPO);
			agentLL.measure(agentLL.getWidth(), agentLL.getHeight());  
			int agentLLHeight = agentLL.getMeasuredHeight();
			// A new page starts when a new column is needed and the current page doesn't hold
			// exactly one column. With 800 pixels and rows of 120, a column takes six rows, since
			// after six only 80 remain and that is no more than 120. Twelve rows then fit on a
			// page, and row 13 opens a new page.
			if (remainingHeight <= agentLLHeight && numColumn != 1){
				View pageView = inflater.inflate(R.layout.duty_roster_day_page, null);
				pages.add(pageView);
				pageContainer = (LinearLayout)pageView.findViewById(R.id.linearLayout_rosters);
				numColumn = 0;
			}
			
			// The test is less than or equal, so a row that would exactly fill the rest of the
			// column starts a new column instead.
			if (remainingHeight <= agentLLHeight){
				columnContainer = createNewColumn();
				numColumn++;
				pageContainer.addView(columnContainer);
				remainingHeight = viewPagerHeight;
				numRow = 0;
			}
			++numRow;
			remainingHeight -= agentLLHeight;
			columnContainer.addView(agentLL);
			// Each row remembers its column (1 or 2) and its row within that column for placing
			// the arrange popup.
			setOnTouchListenerForAgentTextView(memberPO,agentLL, numColumn, numRow,queueMemberList.size(),null);
		}
		// A page with one column gets an empty second column so the weights keep the first column
		// on the left half.
		if (numColumn == 1){
			pageContainer.addView(createNewColumn()); //add empty LL to align left
		}
		simplePagerAdapter.setViews(pages);
		simplePagerAdapter.notifyDataSetChanged();
		populatePageDots(pages.size());
	}
	
	private LinearLayout createNewColumn(){
		// Width 0 with weight 1 makes the two columns split the page equally, minus their side
		// margins.
		LinearLayout containerRow = new LinearLayout(this.activity);
		containerRow.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
		float margin = getResources().getDimension(R.dimen.dutyRoster_agentColumn_margin);
		params.setMargins((int)margin, 0, (int)margin, 0);
		containerRow.setLayoutParams(params);
		return containerRow;
	}
	
	/**
	 * The listener captures the member, row and position, so a tap opens the popup for the row as
	 * it was drawn.
	 */
	private void setOnTouchListenerForAgentTextView(final NewProjectMemberPO memberPO,final LinearLayout agentTV,final int column,final int row,final int numAgents,final LinearLayout agentContainer){
    	agentTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
	    		showArrangeQueuePopUp(memberPO, agentTV,column,row,numAgents,agentContainer);
			}});
    }
	
	/**
	 * The label is the 1-based position followed by the name, for example "3. " and the name for
	 * the third row.
	 */
	private LinearLayout createAgentRow(String index,final NewProjectMemberPO memberPO){
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout agentRowView = (LinearLayout) inflater.inflate(R.layout.duty_roster_day_agent_row, null);
		TextView agentNameTV = (TextView)agentRowView.findViewById(R.id.textView_agentName);
		TextView agentGLNameTV = (TextView)agentRowView.findViewById(R.id.textView_agentGLName);
		TextView agentMobileTV = (TextView)agentRowView.findViewById(R.id.textView_agentMobile);
		CheckBox checkbox = (CheckBox)agentRowView.findViewById(R.id.checkBox_dutyCheckbox);
		agentNameTV.setText( index  + ". " + memberPO.getName() );
		agentMobileTV.setText( memberPO.getMobile() );
		
		if (this.activity.isLoadQueue()){
			agentGLNameTV.setVisibility(View.GONE);
			checkbox.setVisibility(View.GONE);
		} else {
			// The group label is empty without a leader, "Group Leader" when the member leads its
			// own group, and otherwise shows the leader's name.
			if (StringUtil.isNullOrEmpty(memberPO.getGroupLeaderId())){
				agentGLNameTV.setText("");
			} else if (!StringUtil.isNullOrEmpty(memberPO.getGroupLeaderId()) && memberPO.getGroupLeaderId().equals(memberPO.getId())){
				agentGLNameTV.setText("Group Leader");
			} else{
				agentGLNameTV.setText("GL: " + memberPO.getGroupLeaderName());
			}

			// Outside queue mode a missing attendance becomes "Yes", and the box is checked before
			// its listener is set, so drawing doesn't fire it.
			if (StringUtil.isNullOrEmpty(memberPO.getAttendance())){
				memberPO.setAttendance("Yes");
			}
			if (StringUtil.isNullOrEmpty(memberPO.getAttendance()) || "Yes".equals(memberPO.getAttendance())){
				checkbox.setChecked(true);
			}

			// The box writes attendance straight into the member object held in queueMemberList,
			// so shuffles and updates see the change without a redraw.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					memberPO.setAttendance(isChecked?"Yes":"No");
				}
			});
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		float marginTop = getResources().getDimension(R.dimen.dutyRoster_agentName_marginTop);
		params.setMargins(0, (int)marginTop, 0, 0);
		agentRowView.setLayoutParams(params);
		return agentRowView;
	}
	
	/**
	 * Builds an agent row in code: an optional checkbox, the mobile number on the right and the
	 * name to its left, all on a dark blue background.
	 */
	private LinearLayout createNewAgentLinearLayout(TextView agentTV, TextView mobileTV){
		LinearLayout containerRow = new LinearLayout(this.activity);
		containerRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, (int)getResources().getDimension(R.dimen.dutyRoster_agentName_marginTop), 0, 0);
		containerRow.setLayoutParams(params);
		
		if (!this.activity.isLoadQueue()){
			CheckBox checkBox = new CheckBox(this.activity);
			checkBox.setId(R.id.dutyCheckbox);
			containerRow.addView(checkBox);
		}
		
		RelativeLayout agentInfoRL = new RelativeLayout(this.activity);
		RelativeLayout.LayoutParams agentInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		agentInfoRL.setLayoutParams(agentInfoParams);
		
		RelativeLayout.LayoutParams agentMobileTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		agentMobileTVParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		agentInfoRL.addView(mobileTV,agentMobileTVParams);
		// The mobile view's id must be set before the name's LEFT_OF rule reads it, or the name
		// would not be kept to the left of the number.
		mobileTV.setId(R.id.agentMobile);
		
		RelativeLayout.LayoutParams agentNameTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		agentNameTVParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		agentNameTVParams.addRule(RelativeLayout.LEFT_OF,mobileTV.getId());
        // A single ellipsised line stops a long name from running under the mobile number.
        agentTV.setEllipsize(TextUtils.TruncateAt.END);
        agentTV.setSingleLine(true);
        agentTV.setMaxLines(1);
		agentInfoRL.addView(agentTV,agentNameTVParams);
        
		containerRow.addView(agentInfoRL,params);
	
		containerRow.setBackgroundColor(getResources().getColor(R.color.dr_darkBlue));
		return containerRow;
	}
	
	/**
	 * Builds the white 12sp name text with padding chosen by mode; it has no right padding.
	 */
	private TextView createNewAgentTextNameView(String name){
		TextView agentTV = new TextView(this.activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		float padding =  0;
		if (this.activity.isLoadQueue()){
			padding = getResources().getDimension(R.dimen.dutyRoster_agentNameQueue_padding);
		} else{
			padding = getResources().getDimension(R.dimen.dutyRoster_agentName_padding);
		}
        agentTV.setLayoutParams(params);
        agentTV.setTextSize(12);
        agentTV.setText(name);
        agentTV.setTextColor(getResources().getColor(R.color.white));
        agentTV.setPadding((int)padding, (int)padding, 0, (int)padding);
        return agentTV;
	}
	
	/**
	 * Same as the name view but for the mobile number, padded on all four sides.
	 */
	private TextView createNewAgentMobileTextView(String mobile){
		TextView agentTV = new TextView(this.activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		float padding =  0;
		if (this.activity.isLoadQueue()){
			padding = getResources().getDimension(R.dimen.dutyRoster_agentNameQueue_padding);
		} else{
			padding = getResources().getDimension(R.dimen.dutyRoster_agentName_padding);
		}
        agentTV.setLayoutParams(params);
        agentTV.setTextSize(12);
        agentTV.setText(mobile);
        agentTV.setTextColor(getResources().getColor(R.color.white));
        agentTV.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        return agentTV;
	}
	
	private void showArrangeQueuePopUp(final NewProjectMemberPO memberPO,LinearLayout agentTV,int columnIdx,int rowIdx, final int numAgents,LinearLayout agentContainer){
		// Any open popup is closed first, so only one row is highlighted at a time.
		clearPopup();
		agentTV.setBackgroundResource(R.drawable.duty_roster_agent_selected);
		prevSelectedAgentTV = agentTV;
		int agentTVHeight = agentTV.getMeasuredHeight();
		int agentTVWidth = agentTV.getMeasuredWidth();
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrangeQueuePopUpView = inflater.inflate(R.layout.duty_roster_queue_popup, null);
		containerLayout.addView(arrangeQueuePopUpView);
		populateQuickInsertListView(memberPO,numAgents);
		RelativeLayout.LayoutParams popupParams = (RelativeLayout.LayoutParams) arrangeQueuePopUpView.getLayoutParams();
		float popupWidth = getResources().getDimension(R.dimen.dutyRoster_agentName_popupWidth);
		float popupHeight = getResources().getDimension(R.dimen.dutyRoster_agentName_popupHeight);
		popupParams.width = (int) popupWidth;
		popupParams.height = (int) popupHeight;
		float agentsColumnListMargin = getResources().getDimension(R.dimen.dutyRoster_agentColumn_margin);
		TextView insertTV = (TextView)arrangeQueuePopUpView.findViewById(R.id.textView_insert);
		insertTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				EditText posET = (EditText)arrangeQueuePopUpView.findViewById(R.id.editText_numPos);
				String pos = posET.getText().toString();
				// A position must be a whole number from 1 to the number of agents; in queue mode
				// 1 is also refused. With 12 agents in queue mode, 2 to 12 are accepted.
				if (StringUtil.isNullOrEmpty(pos) || !StringUtil.isInteger(pos) || Integer.parseInt(pos) > numAgents || Integer.parseInt(pos)<= 0 || (activity.isLoadQueue() && Integer.parseInt(pos) == 1)){
					UIUtil.getAlertDialog(activity, "Error", "Please enter a valid queue number").show();
				} else{
					// Queue mode asks the server to move the agent; roster mode only reorders the
					// local list until an update is sent.
					if (activity.isLoadQueue()){
						shiftToQueueAction(memberPO,pos);
					}else{
						arrangeDutyRosterAction(memberPO, pos);
					}
				}
			}});
		
		arrowImage = new ImageView(this.activity);
		float arrowWidthPX = getResources().getDimension(R.dimen.dutyRoster_arrow_width);
		int arrowWidth = (int)arrowWidthPX;
		int centerX = screenWidth/2;
		int xAxis = 0;
		int arrowXAxis = 0;
		// In the first column the popup opens to the right: x is row width plus arrow width plus
		// margin, and the arrow sits just before it at row width plus margin.
		if (columnIdx == 1){
			arrowImage.setImageResource(R.drawable.bubblearrowleft);
			xAxis = agentTVWidth + arrowWidth + (int)agentsColumnListMargin;
			arrowXAxis = agentTVWidth + (int)agentsColumnListMargin;
		} else if (columnIdx == 2){
			arrowImage.setImageResource(R.drawable.bubblearrowright);
			xAxis =	(centerX + ((centerX) - (int)popupWidth - agentTVWidth - arrowWidth- (int)agentsColumnListMargin));
			arrowXAxis = centerX + (centerX - agentTVWidth - (int)agentsColumnListMargin - arrowWidth);
		}
		containerLayout.addView(arrowImage);
		RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
		arrowParams.width = (int)arrowWidthPX;
		arrowParams.height = agentTVHeight;
		arrowImage.setScaleType(ImageView.ScaleType.FIT_XY );
		arrowImage.setAdjustViewBounds( true );
		// The arrow is level with the row's top; outside queue mode the status bar height is added
		// as well.
		int arrowYAxis = screenTopItemsTotalHeight + (int)agentTV.getY();
		if (!this.activity.isLoadQueue()){
			arrowYAxis += statusBarHeight;
		}
		Log.e ("screenTopItemsTotalHeight :", screenTopItemsTotalHeight + "");
		Log.e ("agentTV.getY() :", agentTV.getY() + "");
		Log.e ("viewPager.getY() :", viewPager.getY() + "");
		Log.e ("rosterContainerView.getY() :", rosterContainerView.getY() + "");
		Log.e ("arrowYAxis :", arrowYAxis + "");
		
		// The popup is centred on the row: with top bars 300, row y 200, row height 100 and popup
		// height 400, y is 300 + 250 − 200 = 350.
		int centerOfSelected = (int)agentTV.getY()+(agentTVHeight/2);
		int centerOfPopup = (int)popupHeight /2;
		int yOnViewPager = centerOfSelected - centerOfPopup;
		
		int yAxis = screenTopItemsTotalHeight + yOnViewPager;
		// The popup is kept on screen: a negative y becomes 1, and a popup running past the bottom
		// is moved up to end 1 pixel above it.
		if (yAxis < 0){
			yAxis = 1;
		} else if (yAxis + popupHeight > screenHeight){
			yAxis = (int)(screenHeight - popupHeight - 1);
		}
		arrowImage.setY(arrowYAxis);
		arrowImage.setX(arrowXAxis);
		arrangeQueuePopUpView.setX(xAxis);
		arrangeQueuePopUpView.setY(yAxis);
	}
	
	/**
	 * Closes both popups; every action that changes the layout calls this first.
	 */
	private void clearPopup(){
		showAddClientPopup(false);
		hideArrangeQueuePopup();
	}
	
	/**
	 * The views are removed and set to null, so a second call removes nothing; the last selected
	 * row is set back to dark blue each time.
	 */
	private void hideArrangeQueuePopup(){
		if (arrangeQueuePopUpView != null){
			this.containerLayout.removeView(arrangeQueuePopUpView);
			arrangeQueuePopUpView = null;
		}
		if (arrowImage != null){
			this.containerLayout.removeView(arrowImage);
			arrowImage = null;
		}
		if (prevSelectedAgentTV != null){
			prevSelectedAgentTV.setBackgroundColor(getResources().getColor(R.color.dr_darkBlue));
		}
	}
	
	private void populateQuickInsertListView(NewProjectMemberPO memberPO,int numAgents){
		ListView queueSelectionListView = (ListView)arrangeQueuePopUpView.findViewById(R.id.listview_position);
		List<String> quickInsertLabels = new ArrayList<String>(); 
		if (this.activity.isLoadQueue()){
			// Queue mode offers positions from 2 upward, at most ten of them: 5 agents give "2" to
			// "5", and 20 give "2" to "11". Position 1 is left out here as in the insert check.
			for (int i=0 ; i < (numAgents <= 10 ?numAgents - 1 : 10) ; i ++){
				quickInsertLabels.add(""+(i+2));
			}
		} else {
			// Roster mode offers positions 1 up to the lesser of the agent count and 10.
			for (int i=0 ; i < (numAgents < 10 ? numAgents : 10);i++){
				quickInsertLabels.add(""+(i+1));
			}
		}
		ListAdapter listAdapter = new DutyRosterQuickInsertAdapter(this.activity,quickInsertLabels,memberPO,this,this.activity.isLoadQueue());
		queueSelectionListView.setAdapter(listAdapter);
	}
	
	/**
	 * Builds the move request: the agent as Jackson JSON and the new 1-based position as text.
	 */
	public Map<String, String> populateAddToQueueParameterMap(NewProjectMemberPO po,String pos) throws JsonGenerationException, JsonMappingException, IOException {
    	Map<String,String> parametersMap = new HashMap<String,String>();
    	parametersMap.put("action", "shiftAgentToQueuePosition");
		parametersMap.put("newProjectId",this.projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(this.activity));
    	parametersMap.put("agent", this.activity.getJacksonObjMapper().writeValueAsString(po));
    	parametersMap.put("newPos", pos);
		return parametersMap;
	}
	
	/**
	 * Asks the server to move the agent and draws the queue it returns.
	 */
	public void shiftToQueueAction(NewProjectMemberPO po,String pos) {
		clearPopup();
		String url = "https://www.roster-service.example/mobile/ipad/loadNewProject.mobile4";
		try {
			Map<String,String> parametersMap = populateAddToQueueParameterMap(po,pos);
			new SimpleRequestResponseTask(this.activity,url,parametersMap,"queueMembers",new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					JSONArray queueMembersJS = (JSONArray) json.get("queueMembers");
					// The reply is read into a local list that shadows the field, so only the
					// display changes and queueMemberList keeps its previous contents.
					List<NewProjectMemberPO> queueMemberList = new ArrayList<NewProjectMemberPO>();
					for (int i = 0 ; i < queueMembersJS.length(); i ++){
						JSONObject memberObj = queueMembersJS.getJSONObject(i);
						NewProjectMemberPO po = activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
						queueMemberList.add(po);
					}
					loadDayDisplay(queueMemberList);
				}
			}).execute();
		} catch (Exception e){
			UIUtil.getAlertDialog(this.activity, "Error", "Please try again").show();
		}
	}
	
	/**
	 * Moves the member within the local queue: remove by id, then insert at the 1-based position.
	 * For example, A, B, C, D with D moved to 2 gives A, D, B, C. The loop stops right after
	 * changing the list.
	 */
	public void arrangeDutyRosterAction(NewProjectMemberPO po,String pos){
		clearPopup();
		for (NewProjectMemberPO queueMember : queueMemberList){
			if (queueMember.getId().equals(po.getId())){
				queueMemberList.remove(queueMember);
				queueMemberList.add(Integer.parseInt(pos)-1,po);
				break;
			}
		}
		loadDayDisplay(queueMemberList);
	}

	/**
	 * The dot of the page shown starts highlighted; with one page the indicator is hidden.
	 */
	private void populatePageDots(int numPages){
		// Old dots are dropped so the list matches the new page count.
		LinearLayout linearLayoutDots = (LinearLayout)dutyRosterView.findViewById(R.id.linearLayout_pageIndicator);
		linearLayoutDots.removeAllViews();
		dots.clear();
		for (int n = 0 ; n < numPages ; n ++){
			ImageView dot = new ImageView(this.activity);
			if (n == viewPager.getCurrentItem()){
				dot.setImageResource(R.drawable.main_whitedot);
			} else{
				dot.setImageResource(R.drawable.main_graydot);
			}
			dots.add(dot);
			linearLayoutDots.addView(dot);
		}
		if (numPages == 1){
			linearLayoutDots.setVisibility(View.GONE);
		} else {
			linearLayoutDots.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Highlights the dot for the new page and greys the rest.
		for (int n = 0 ; n < dots.size() ; n ++){
			if (n == (position)){
				dots.get(n).setImageResource(R.drawable.main_whitedot);
			} else{
				dots.get(n).setImageResource(R.drawable.main_graydot);
			}
		}
		// Popups are placed for rows on the previous page, so they are closed on a page change.
		clearPopup();
	}

	
	
	/**
	 * Switches the layout to the day view without loading data; callers load today's roster
	 * themselves.
	 */
	private void showDayView(){
		dutyRosterView.findViewById(R.id.linearLayout_pageIndicator).setVisibility(View.VISIBLE);
		totalAgentTV.setText("");
		legendLL.setVisibility(View.GONE);
		dutyRosterView.findViewById(R.id.linearlayout_day).setVisibility(View.VISIBLE);
		dutyRosterView.findViewById(R.id.linearlayout_week).setVisibility(View.GONE);
		firstTabTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.duty_roster_tab_selected));
		secondTabTV.setBackgroundColor(getResources().getColor(R.color.dr_lightBlue));
		if (this.activity.isLoadQueue()){
			countAgentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else{
			countAgentLayout.setBackgroundResource(R.drawable.white_rounded_border_transparent_content);
		}
	}
	
	/**
	 * Switches the layout to the week view, closes popups, and then loads the cached full roster.
	 */
	private void showWeekView(){
		dutyRosterView.findViewById(R.id.linearLayout_pageIndicator).setVisibility(View.GONE);
		totalAgentTV.setText("");
		dutyRosterView.findViewById(R.id.linearlayout_day).setVisibility(View.GONE);
		dutyRosterView.findViewById(R.id.linearlayout_week).setVisibility(View.VISIBLE);
		secondTabTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.duty_roster_tab_selected));
		firstTabTV.setBackgroundColor(getResources().getColor(R.color.dr_lightBlue));
		countAgentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		clearPopup();
		loadFullDutyRoster();
	}

	/**
	 * Part of the scroll view's delegate; zooming has no effect here.
	 */
	@Override
	public void zoomToScale(float scale) {}
	
	/**
	 * Does no background work: the progress dialog shows first, then the main thread builds the
	 * week view when onPostExecute runs, and the dialog is hidden after the build.
	 */
	private class PopulateWeekViewAsyncTask extends AsyncTask<Void, Void, Void> {
		private JSONObject json;
		public PopulateWeekViewAsyncTask(JSONObject json){
			this.json = json;
		}
		@Override
		protected void onPreExecute() {
			activity.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			populateWeekView(this.json);
			activity.hideProgressDialog();
		}
		
	};

}
