package sg.eldaza.lpi.activity;

import static sg.eldaza.lpi.common.CheckInternetConnection.CONN_STATUS;
import static sg.eldaza.lpi.common.CheckInternetConnection.checkConnectionStatus;
import static sg.eldaza.lpi.common.CheckInternetConnection.networkConnectionType;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.CountrySpinnerAdapter;
import sg.eldaza.lpi.adapter.CustomeAnnoucementAdapter;
import sg.eldaza.lpi.adapter.CustomeNotificationAdapter;
import sg.eldaza.lpi.adapter.NPMProjectSelectionAdapter;
import sg.eldaza.lpi.adapter.PropertyTypeSpinnerAdapter;
import sg.eldaza.lpi.adapter.SimpleListViewAdapter;
import sg.eldaza.lpi.common.C2DMRegistrationUtil;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.DownloadProjCoverImage;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.NotificationSoundUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.comparator.MarketingCircleNewProjectProfilePOSortByDeveloperComparator;
import sg.eldaza.lpi.comparator.MarketingCircleNewProjectProfilePOSortByDistrictComparator;
import sg.eldaza.lpi.comparator.MarketingCircleNewProjectProfilePOSortByTenureComparator;
import sg.eldaza.lpi.comparator.MarketingCircleNewProjectProfilePOSortByTopDateComparator;
import sg.eldaza.lpi.component.AutoChangeBackgroundTextView;
import sg.eldaza.lpi.component.CustomRelativeLayout;
import sg.eldaza.lpi.component.DisclaimerView;
import sg.eldaza.lpi.component.EditTextWithClearBtn;
import sg.eldaza.lpi.component.LoginDialog;
import sg.eldaza.lpi.component.MyApplicationInformationPopUpLayout;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.ScrollDisabledListView;
import sg.eldaza.lpi.dao.AnnouncementsDao;
import sg.eldaza.lpi.dao.ElevationPlanBlockDao;
import sg.eldaza.lpi.dao.ElevationPlanUnitDao;
import sg.eldaza.lpi.dao.NotificationDao;
import sg.eldaza.lpi.domain.BroadcastableProjectPO;
import sg.eldaza.lpi.domain.CountriesPO;
import sg.eldaza.lpi.domain.DownloadByAgent;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectBrochurePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.PropertyTypeClassificationsPO;
import sg.eldaza.lpi.domain.TrackProjInfoPO;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.domain.newProjectAnnouncementPO;
import sg.eldaza.lpi.domain.newProjectNotificationPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.AllProjectInfoPreference;
import sg.eldaza.lpi.preference.CommunicationPreference;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.StoredProjPreference;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.DownloadProjInfoAsyncTask;
import sg.eldaza.lpi.tasks.LoginAsyncTask;
import sg.eldaza.lpi.tasks.ShowPopUpAppInfoAsyncTask;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/*
 * Main project selection screen.
 */
public class MainActivity extends BaseActivity
            implements OnPageChangeListener,
            VersionInfoDialog.Action,
            CommunicationsDialog.CommunicationAction,
            DisclaimerView.DisclaimerViewDelegate {

    /**
     * Filled by RetrieveAgencyLogoDrawableAsyncTask from its background method, so a reader on
     * another thread may still see null while the logo loads; being static, it keeps the last logo
     * across recreated instances of this screen.
     */
    public static Drawable AGENCY_LOGO_DRAWABLE;
    /**
     * Serves twice: as the response key that loadDateLastLoad asks SimpleRequestResponseTask for,
     * and as the key getStringFromJson searches for before storing its value as the last
     * communication update date.
     */
    private static final String DATE_LAST_LOAD_API = "dateLastLoad";
    /**
     * Type codes share values across groups: FLOORPLAN and PRICE_LISTS are both 3, FLR_PLAN and
     * GALLERY both 2, SITEMAP and SITE_MAP_IMAGE both 1. downloadImages switches only on
     * PROJ_IMAGE, FLR_PLAN, SITE_MAP_IMAGE and PRICE_LISTS, so those four must stay distinct.
     * FLOORPLAN, SITEMAP and FLR_PLAN are also passed as codes to the JSONCache save calls.
     */
    public static final int FLOORPLAN = 3;
    public static final int FLR_PLAN = 2;
    public static final String FLR_PLAN_PATH = "floorPlan";
    public static final int GALLERY = 2;
    /**
     * IMAGES names both the shared cover photo folder under DCIM and the gallery folder under
     * projs/<projectId>; SITE_MAP and PRICELISTS name the site map and price list folders that
     * downloadImages builds.
     */
    public static final String IMAGES = "images";
    private static final String LOAD_BROADCAST_MSG_BY_USR = "loadBroadcastedMessagesByUser";
    private static final String LOAD_NEW_PROJ_BY_USR = "loadNewProjectsByUser";
    public static final String PRICELISTS = "priceList";
    public static final int PRICE_LISTS = 3;
    public static final int PROJ_IMAGE = 0;
    public static final int SITEMAP = 1;
    public static final String SITE_MAP = "elevation";
    public static final int SITE_MAP_IMAGE = 1;
    /**
     * Keyed by each project's encryptedId; each value holds every top-level field of that
     * project's JSON as a string. groupByAgent and groupByCurrentAgent read its agency field, and
     * the map is saved and restored with the instance state. loadProjects, loadNotifications,
     * loadAnnouncements and getMyAccountInformation replace it with a new empty map before a load.
     */
    public static HashMap<String, HashMap<String, String>> allProjMap;
    /**
     * Static so the card code in populateProjectDetails and the queue code can show or hide the
     * one stop button; each onCreate assigns it again.
     */
    private static Button btnStopDownload;

    /**
     * Set by a download worker once its project JSON is parsed, and cleared when that download
     * ends or is stopped; populateProjectDetails compares each card's id with it to decide which
     * card shows the progress bar.
     */
    public static String currentDownloadProjId;
    /**
     * Counts downloads started since the search controls were last re-enabled:
     * downloadIndividualProj adds one, stopDownloading subtracts one per dropped thread, and
     * disableSearchFilter(true) resets it to zero. uploadAllProjs and onRestart treat zero as no
     * download running.
     */
    private static int downloadCount;
    /**
     * Hand-over slot: downloadIndividualProj writes the project id here just before building the
     * worker, and the worker's field initialiser copies it into projId. A later call that
     * overwrites this slot therefore does not change a worker that already exists.
     */
    private static String dwnProjId;
    /**
     * Replaced by every loadListViewProjects call; onResume notifies it when RemoveProjectsDialog
     * reports deleted projects, so the list redraws.
     */
    public static NPMProjectSelectionAdapter projLstVAdapter;
    /**
     * Cleared by the stop button and by stopDownloading. A worker checks it before each group of
     * files and on every 8 KB read of a brochure, so clearing it makes the running download skip
     * whatever it has not begun.
     */
    private static boolean downloadStatus = true;
    private static boolean GV_SELECTED = false, LV_SELECTED = true;
    /**
     * FIFO queue of download threads: only index 0 is ever started, by startDownload, and
     * finishDownloadThread removes it and starts the next. A worker compares its own thread with
     * index 0 before marking its project done.
     */
    public static List<Thread> downloadThreads = new ArrayList<Thread>();
    /**
     * Every project parsed from the latest full response, in server order. It backs the All
     * Agencies grouping and the remove dialog, and survives recreation through the saved instance
     * state.
     */
    private static List<MarketingCircleNewProjectProfilePO> AllProjects = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * Page views built by loadDisplay(List), six cards per page; callers clear it before
     * rebuilding, so pages from an earlier list are not kept.
     */
    private static final List<View> pages = new ArrayList<View>();
    private static boolean firsttime = true;


    /**
     * Distinct agency names from the latest response, with ALL_AGENCIES added first; loadClients
     * sorts the list and shows it in the group-by popup.
     */
    private List<String> agentLists;
    private TextView agent_GroupBy;
    /**
     * Parsed projects keyed by encryptedId. It is filled alongside allProjMap, so a key found in
     * one map can be turned into its object through the other.
     */
    private HashMap<String, MarketingCircleNewProjectProfilePO> allProjFromJSON;
    /**
     * Parsed projects in response order; categorizeProjects walks this list, and downloadAllAgency
     * queues every entry of it.
     */
    private List<MarketingCircleNewProjectProfilePO> allProjs;
    private AnnouncementsDao announceDao;
    private List<HashMap<String, String>> announceHashMap;
    private List<newProjectAnnouncementPO> announcements;
    private TextView badgeCommunication;
    private TextView badgeCommunicationGear;
    private ElevationPlanBlockDao blockdb;
    protected Bitmap blurBitMap;
    private List<BroadcastableProjectPO> broadcastables;
    private Button btnDownloadAgent;
    private Button btnDownloadAll;
    private TextView btnSearch;
    private AutoChangeBackgroundTextView buttonLocal;
    private AutoChangeBackgroundTextView buttonOtherAgenciesLocal;
    private AutoChangeBackgroundTextView buttonOtherAgenciesOverseas;
    private AutoChangeBackgroundTextView buttonOversea;
    private UpdateProgressDownloadCallBack callbackUpdProgVal;
    private ListView clientListView;
    private CommunicationPreference commPref;
    private CommunicationsDialog communicationDialog;
    private TextView communicationTV;
    private CountrySpinnerAdapter countrySpinAdapter;
    int curPos;
    private PropertyTypeSpinnerAdapter custSpinner;
    private LinearLayout downloadBox;
    private TextView downloadTV;
    private TextView liveUpdate;
    /**
     * Projects of the agency picked in the group-by popup; groupByAgent rebuilds it on each pick,
     * while groupByCurrentAgent adds to it.
     */
    private List<MarketingCircleNewProjectProfilePO> grp_List;
    sg.eldaza.lpi.image.ImageLoader imageLoader;
    private boolean isInFront;
    public boolean isLoading = false;
    /**
     * Set when uploadAllProjs applies new data while downloads are running; disableSearchFilter
     * then redraws the list once the controls are re-enabled.
     */
    private boolean isThereNewProjs = false;
    /**
     * The first full response of loadProjects, kept so LoadCommunicationAsyncTask can parse its
     * announcements and notifications again without a new request.
     */
    private JSONObject jsonMain;
    private View mainActivityView;
    private TextView myAccTV;
    private ProgressBar updateAllProjProgressBar;
    private MyApplicationInformationPopUpLayout myAppInfoLayout;
    private TextView removeTV;
    private RemoveProjectsDialog removeprojDialog;
	private TextView net_state;
	private Button syncOn;
	private Button syncOff;
    private NotificationDao notiDao;
    private List<HashMap<String, String>> notiHashMap;
    private List<newProjectNotificationPO> notifications;
    private TextView npmSetting;
    DisplayImageOptions options;
    private TextView pgIndicatorTV;
    private LinearLayout popUpGroupBy;
    private ProjectInfoDownload projInfoPref;
    /**
     * Maps project name to encryptedId and is rebuilt on each load; two projects with the same
     * name leave only the later id. CommunicationsDialog reads it through getListProjectName.
     */
    private HashMap<String, String> projList;
    /**
     * Download queue handed to DownloadProjInfoAsyncTask; downloadAllAgency and loadAgency each
     * clear it before filling it.
     */
    private List<DownloadByAgent> projects;
    private List<MarketingCircleNewProjectProfilePO> result_List;
    private HashMap<String, List<MarketingCircleNewProjectProfilePO>> resultMap;
    private ScrollDisabledListView resultListView;
    private Bitmap screenShot;
    private EditTextWithClearBtn searchEditText;
    /**
     * A private copy of the list last passed to showprojects. refreshAllPages redraws it, so
     * callers may clear their own lists after showing them.
     */
    private List<MarketingCircleNewProjectProfilePO> showProjs;
    private ArrayAdapter<String> sortTypeAdapter;
    private ArrayAdapter<String> sortTypeOverseaAdapter;
    /**
     * Results of the last non-empty text search, cleared at the start of each searchProjects call.
     */
    private List<MarketingCircleNewProjectProfilePO> sorted_List;
    private Spinner spinner_Country;
    private Spinner spinner_PropertyType;
    private Spinner spinner_SortBy;
    private TextView textView_Display;
    private  LinearLayout settingPopup ;
    private Spinner spinner_Display;
    public PackageInfo packageInfo;
    /**
     * Percentage of the current project's files saved so far. Every saved image or brochure adds
     * 100 / totalFileCount, and updateProgress shows the rounded value.
     */
    private double totalProgress;
    private ElevationPlanUnitDao unitDao;
    private ImageLoadingListener animateFirstListener = new NPMProjectSelectionAdapter.AnimateFirstDisplayListener();
    ImageLoader imgLoader = ImageLoader.getInstance();
    /**
     * Denominator of the progress step; loadFromJSONProjInfo sets it to 3 plus the number of floor
     * plans, photos, brochures and price lists before any file is saved.
     */
    private int totalFileCount = 1;
    private final String ALL_PROJS = "AllProj";
    /**
     * DOWNLOADED and PROJ_INFO_DOWNLOAD are both 1, so storing PROJ_INFO_DOWNLOAD for ALL_PROJS
     * makes the next loadProjects read the cached file instead of the server.
     */
    private final int DOWNLOADED = 1;
    private final int PROJ_INFO_DOWNLOAD = 1;
    private AllProjectInfoPreference allProjPref;
    /**
     * Tracks whether the group-by popup is open: showPopUpAgentGrpBy flips it on every call, and
     * closeAllPopup sets it to its argument.
     */
    private boolean vFlag = false;
    private int txtLength = 0;
    private EditText searchTxt = null;
    private int loadCount = 1;
    /**
     * Page count stored by populatePageDots and shown by onPageSelected as the second number of "x
     * of n".
     */
    private int totalPageSize;
    /**
     * Label of the first group-by entry; choosing it shows AllProjects instead of one agency's
     * projects. groupByAgent compares the label text with this value, so it must match the text
     * loadClients puts in the list.
     */
    private final String ALL_AGENCIES = "All Agencies";
    /**
     * Reference to this screen for anonymous classes and worker threads, where this would mean the
     * inner object.
     */
    private final MainActivity activity = this;
    /**
     * Unread communications: each load adds the number of announcements and notifications it
     * parsed, and opening the communication dialog sets it back to zero.
     */
    private int countCommunication = 0;
    private UserPreference usrPrefs;
    /**
     * searchProjects waits in 500 ms steps while this is true and no projects are loaded yet.
     */
    private boolean resumeDownload = false;
    private LinearLayout projectsContainer = null;
    private LinearLayout containerRow = null;
    private List<CustomRelativeLayout> layoutList = null;
    /**
     * The four category lists are disjoint. They hold local and overseas projects of the user's
     * own agency, then local and overseas projects of other agencies. categorizeProjects sorts
     * projects into them by getIsLocal and a case-insensitive match on the agency name.
     */
    private List<MarketingCircleNewProjectProfilePO> LocalProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> OverseaProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> OtherLocalProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> OtherOverseaProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * Scratch lists of filterproject: filteredProj collects the matches and sortedProj is ordered;
     * both are emptied at the end of each call.
     */
    private List<MarketingCircleNewProjectProfilePO> filteredProj = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> sortedProj = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * The list a text search looks through; filterproject sets it to its sorted result, and
     * categorizeProjects sets it to the default local list.
     */
    private List<MarketingCircleNewProjectProfilePO> searchProj = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * Copy of the category list the user last chose, which filterproject narrows; the category
     * buttons refill it.
     */
    private List<MarketingCircleNewProjectProfilePO> displayProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
    /**
     * "All" or the one-letter release code picked in the display spinner; filterproject compares
     * it case-insensitively with each project's release type.
     */
    private String displayType = "All";
    /**
     * "0" means every country or every property type. It matches the name of the placeholder entry
     * added at the top of both spinners; any other value is the name of the chosen entry.
     */
    private String countryType = "0";
    private String propertyType = "0";
    /**
     * The sort label exactly as shown in the sort spinner; filterproject chooses the sort by
     * comparing this text case-insensitively with the label texts.
     */
    private String sortType = "Featured Project";
    /**
     * "L" for the local categories and "O" for the overseas ones. filterproject filters by display
     * type and property type for L, by country and property type for O, and shows an empty list
     * for any other value.
     */
    private String place = "L";
    private View categoryButton; // the category last chosen, chosen again after a refresh
    /**
     * Raw classification arrays from the last response, kept after the typed lists below are built
     * from them.
     */
    private JSONArray propertyTypeClassificationsJsonArray = null;
    private JSONArray countryTypeClassificationsJsonArray = null;
    /**
     * Backing lists of the property type and country spinners. Loads clear and refill these same
     * list objects with an "All" entry named "0" first, so the adapters built in onCreate keep
     * pointing at them.
     */
    private List<PropertyTypeClassificationsPO> propertyClassifications = new ArrayList<PropertyTypeClassificationsPO>();
    private List<CountriesPO> countries = new ArrayList<CountriesPO>();

    /*
     * Receives pushed server messages and project refreshes
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        // Runs only while this screen is resumed. A server message is shown as a dialog here, and
        // its status bar notification is removed; a project id alone only removes the refresh
        // notification. In both cases abortBroadcast keeps lower-priority receivers from handling
        // the broadcast again. Communications are reloaded for every broadcast, even one without
        // extras.
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Log.e("msg recevied", "Message Received in Main Activity");
            String projectId = null;
            String serverMessage = null;
            String sound = null;
            // Without extras all three values stay null, so nothing is shown or cancelled and only
            // the reload at the end runs.
            if (intent.getExtras() != null) {
                serverMessage = intent.getExtras().getString("payload");
                projectId = intent.getExtras().getString("projectId");
                sound = intent.getExtras().getString("sound");
            }
            if (!StringUtil.isNullOrEmpty(serverMessage)) {
                Log.e("serverMessage", serverMessage);
            }
            if (!StringUtil.isNullOrEmpty(projectId)) {
                Log.e("projectId", projectId);
            }
            if (!StringUtil.isNullOrEmpty(serverMessage)) {
                Log.e("msg recevied", "In serverMessage not null");
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel("sg.eldaza.lpi.message", 1);
                // abortBroadcast only has effect on an ordered broadcast, which fits the priority
                // given to this receiver's filter in onResume.
                abortBroadcast();
                UIUtil.getAlertDialogWithoutTitle(activity, serverMessage).show();
            } else if (!StringUtil.isNullOrEmpty(projectId)) {
                String notifId = "sg.eldaza.lpi.refresh";
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId, 1);
                abortBroadcast();
            }
            // A sound plays only together with a message; the literal text "null" is treated the
            // same as no sound name.
            if (!StringUtil.isNullOrEmpty(sound) && !"null".equals(sound)
                    && !StringUtil.isNullOrEmpty(serverMessage)) {
                NotificationSoundUtil.playSound(activity, sound);
            }
            // The badge set on the next line still shows the count from before this reload; the
            // reload's response handler sets the badge again once the new items are counted.
            loadUpdateCommunications();
            setCountCommunication(countCommunication);
        }
    };

    /*
     * Receives local reminder notifications
     */
    private BroadcastReceiver localMessageReceiver = new BroadcastReceiver() {
        // Listens through LocalBroadcastManager for "reminder-notification" while the screen is
        // resumed; onCreate also calls it directly with the launching intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("local notification msg recevied", "Message Received in Main Activity");
            String message = intent.getStringExtra("localNotificationMsg");
            // An intent without localNotificationMsg, such as an ordinary launch, does nothing
            // here.
            if (!StringUtil.isNullOrEmpty(message)) {
                Log.e("localNotificationMsg", message);
                String notifId = "sg.eldaza.lpi.localNotification";
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId, 2);
                UIUtil.getAlertDialog(activity, "Reminder", message).show();
                NotificationSoundUtil.playSound(activity, "reminder.m4a");
            }
        }
    };

    /**
     * Clears both image caches only at TRIM_MEMORY_RUNNING_CRITICAL (15) or above. onResume calls
     * this with 60 and showprojects with 30, so both of those calls clear the caches every time.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.w("trimMemoryModerate", level + "");
            clearCache();
            imageLoader.clearCache();
        }
    }

    /**
     * Saves the group list, the full project list and the field map. The two lists are cast to
     * Serializable, which holds for the ArrayList objects this class creates; a null grp_List is
     * stored as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("grp_list", (Serializable) grp_List);
        outState.putSerializable("all_projects", (Serializable) AllProjects);
        outState.putSerializable("allProjMap", allProjMap);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fills a list that is still empty, so data already held in the static fields of a
        // live process wins over the bundle.
        if (savedInstanceState != null && AllProjects.isEmpty()) {
            AllProjects = (List<MarketingCircleNewProjectProfilePO>) savedInstanceState
                    .getSerializable("all_projects");
        }

        if (savedInstanceState != null && (grp_List == null
                || grp_List.isEmpty())) {
            grp_List = (List<MarketingCircleNewProjectProfilePO>) savedInstanceState
                    .getSerializable("grp_list");
        }

        if (savedInstanceState != null && (allProjMap == null || allProjMap.size() == 0)) {
            allProjMap = (HashMap<String, HashMap<String, String>>) savedInstanceState
                    .getSerializable("allProjMap");
        }
    }

    /**
     * Finds and wires the views, shows the disclaimer or starts loading through loadDisplay, then
     * builds the four filter spinners and the four category buttons. The connection check runs
     * early because later steps read CONN_STATUS.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_selection);
       
        net_state = (TextView) findViewById(R.id.textView_offline_mode);
       
        Log.i("netstate", String.valueOf(CONN_STATUS));
        // The first full load of announcements or notifications clears these two maps, so they
        // must exist before any load can run.
        announceObjMap = new HashMap<newProjectAnnouncementPO, HashMap<String, String>>();
        notiObjMap = new HashMap<newProjectNotificationPO, HashMap<String, String>>();

        // Sets CONN_STATUS and the offline label; the broadcastable check further down reads
        // CONN_STATUS and relies on this having run.
        CheckInternetConnection.checkConnectionStatus(getApplicationContext(),net_state, this);
        settingPopup =(LinearLayout) findViewById(R.id.popup_setting);
        // Static back references that let the two dialogs call into this screen.
        CommunicationsDialog.mainActivity = this;
        RemoveProjectsDialog.mainActivity = this;

        // Cover image options: a loading picture while fetching, a default picture for an empty
        // URL or a failure, memory and disk caching, EXIF orientation, and corners rounded with
        // radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lpi_loading)
                .showImageForEmptyUri(R.drawable.lpi_default)
                .showImageOnFail(R.drawable.lpi_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(activity);
        imgLoader.init(config);
        commPref = new CommunicationPreference(this);
        usrPrefs = new UserPreference(this);
        sorted_List = new ArrayList<MarketingCircleNewProjectProfilePO>();

        allProjPref = new AllProjectInfoPreference(this);
        downloadBox = (LinearLayout) findViewById(R.id.download_box);
        pgIndicatorTV = (TextView) findViewById(R.id.txt_pgIndicator);
        badgeCommunication = (TextView) findViewById(R.id.badge_communication);
        badgeCommunicationGear = (TextView) findViewById(R.id.badge_communication_gear);
        imageLoader = new sg.eldaza.lpi.image.ImageLoader(this,0,100);
        projects = new ArrayList<DownloadByAgent>();
        updateAllProjProgressBar = (ProgressBar) findViewById(R.id.progress_update_all_projs);

        liveUpdate = (TextView) findViewById(R.id.textview_live_update);
        syncOn = (Button) findViewById(R.id.syncOn);
        syncOff = (Button) findViewById(R.id.syncOff);
        // The visible button shows the current state. Tapping syncOn turns live update off
        // (SYNC_STATUS false) and shows syncOff; tapping syncOff does the reverse. The label is
        // white while syncOff shows and grey while syncOn shows.
        syncOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("syncOn clicked");
                ProjectInformationMainActivity.SYNC_STATUS = false;
                syncOn.setVisibility(View.INVISIBLE);
                syncOff.setVisibility(View.VISIBLE);
                liveUpdate
                        .setTextColor(getResources().getColor(R.color.white));
            }
        });
        syncOff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("syncOff clicked");
                ProjectInformationMainActivity.SYNC_STATUS = true;
                syncOn.setVisibility(View.VISIBLE);
                syncOff.setVisibility(View.INVISIBLE);
                liveUpdate.setTextColor(getResources().getColor(R.color.grey));

            }
        });

        // Clears the current id and downloadStatus before emptying the queue. The running worker
        // then stops at its next check, and its finishing step finds downloadStatus false and
        // marks nothing.
        btnStopDownload = (Button) findViewById(R.id.btn_stop_download);
        btnStopDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDownloadProjId = null;
                downloadStatus = false;

                clearCache();
                stopDownloading();

            }
        });

        mainActivityView = findViewById(R.id.linearLayout_screen);

        searchEditText = (EditTextWithClearBtn) findViewById(R.id.project_searchbar);
        // Each keystroke reruns searchProjects, which filters searchProj by the current text.
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	searchProjects();
            }
        });

        popUpGroupBy = (LinearLayout) findViewById(R.id.popup_agent_groupby);
        projInfoPref = new ProjectInfoDownload(this);

        resultListView = (ScrollDisabledListView) findViewById(R.id.listView_result);

        myAccTV = (TextView) findViewById(R.id.txt_my_account);
        // getMyAccountInformation replaces allProjMap, allProjFromJSON and allProjs with empty
        // collections. This handler keeps the old ones and puts them back right after the request
        // is sent, so the loaded projects survive.
        myAccTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, HashMap<String, String>> tmpMap = allProjMap;
                 HashMap<String, MarketingCircleNewProjectProfilePO> tmpJSON = allProjFromJSON;
                 List<MarketingCircleNewProjectProfilePO> tmpAllProjs =
                 allProjs;
                getMyAccountInformation();
                settingPopup.setVisibility(View.INVISIBLE);
                allProjMap = tmpMap;
                 allProjFromJSON = tmpJSON;
                 allProjs = tmpAllProjs;
                Log.i("Initial Size", allProjMap.size() + " after getMyAcc");
            }
        });
        downloadTV = (TextView) findViewById(R.id.txt_download);
        // Opens the download choices; the gear button closes them again.
        downloadTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               
                settingPopup.setVisibility(View.INVISIBLE);
                downloadBox.setVisibility(View.VISIBLE);

            }
        });
        removeTV = (TextView) findViewById(R.id.txt_remove);
        removeTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                settingPopup.setVisibility(View.INVISIBLE);
                showRemoveProjsDialog(v);
            }
        });
        communicationTV = (TextView) findViewById(R.id.txt_communication);
        communicationTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPopup.setVisibility(View.INVISIBLE);
                showCommunication(v);
            }
        });

        badgeCommunication.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPopup.setVisibility(View.INVISIBLE);
                showCommunication(v);
            }
        });
        badgeCommunicationGear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingPopup.setVisibility(View.INVISIBLE);
                showCommunication(v);
            }
        });

        btnSearch = (TextView) findViewById(R.id.search_btn);
        btnSearch.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                searchProjects();
            }
        });

        // Reloads the projects; once the full list is marked downloaded, this reads the cached
        // file rather than the server.
        findViewById(R.id.imageView_refresh).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProjects();
                    }
                });

        clientListView = (ListView) findViewById(R.id.listView_agencies);
        // The tapped row's text becomes the group-by label, and groupByAgent filters by it;
        // passing !vFlag closes the popup when it is open.
        clientListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                    int position, long id) {
                TextView agent = (TextView) v.findViewById(android.R.id.text1);
                String strAgent = agent.getText().toString();

                agent_GroupBy.setText(strAgent);
                groupByAgent();

                showPopUpAgentGrpBy(!vFlag);
            }

        });

        findViewById(R.id.agent_cancel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same toggle as choosing a row, so cancel closes the popup without changing the
				// group.
				showPopUpAgentGrpBy(!vFlag);
				
			}
        	
        });
        
        
        // Puts both popups just under the top bar, then cycles through three cases. An open
        // settings popup closes. If settings and the download box are both hidden, the other
        // popups close and settings opens. Otherwise the open download box closes.
        npmSetting = (TextView) findViewById(R.id.npm_setting);
        npmSetting.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                View topbar =  findViewById(R.id.relativeLayout_topbar);
                topbar.measure(topbar.getWidth(), topbar.getHeight());
                // The top bar's measured height becomes the Y position of both popups.
                int locationY = topbar.getMeasuredHeight(); 
                settingPopup.setY(locationY);

                if (settingPopup.getVisibility() == View.VISIBLE) {

                    settingPopup.setVisibility(View.INVISIBLE);

                } else if (settingPopup.getVisibility() == View.INVISIBLE && downloadBox.getVisibility() == View.INVISIBLE) {
                    closeAllPopup(false);
                    settingPopup.setVisibility(View.VISIBLE);

                } else {
                    downloadBox.setVisibility(View.INVISIBLE);
                }
               
                downloadBox.setY(locationY);
            }
        });

        btnDownloadAll = (Button) findViewById(R.id.btn_alldownload);
        btnDownloadAgent = (Button) findViewById(R.id.btn_download_agent);

        // When networkConnectionType reports 0, a warning about data use and storage is shown, and
        // the download starts only on OK; any other value starts it at once.
        btnDownloadAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkConnectionType(activity) == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Internet Access");
                    builder.setMessage("Please note that data may be incurred if using 3G/4G. Kindly connect to wifi if possible. \n And download may stop if exit from NPM app. \nKindly check your device storage space as it may take more than 2gb if All Agency is downloaded.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadAllAgency();
                                    closeAllPopup(false);
                                }
                            });
                    builder.setNegativeButton("No", null);

                    // builder.show() creates and shows the dialog, and android.R.id.message can
                    // only be found after that, so the centering follows it.
                    AlertDialog dialog = builder.show();
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    dialog.show();
                } else {
                    downloadAllAgency();
                }
            }
        });

        // Same confirmation as download all, but it queues only the own agency's projects through
        // loadAgency and closes the popups on both paths.
        btnDownloadAgent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (networkConnectionType(activity) == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Internet Access");
                    builder.setMessage("Please note that data may be incurred if using 3G/4G. Kindly connect to wifi if possible. \n And download may stop if exit from NPM app. \nKindly check your device storage space as it may take more than 2gb if All Agency is downloaded.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadAgency();
                                    closeAllPopup(false);
                                }
                            });
                    builder.setNegativeButton("No", null);

                    AlertDialog dialog = builder.show();
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    dialog.show();
                } else {
                    loadAgency();
                    closeAllPopup(false);
                }
            }
        });

        agent_GroupBy = (TextView) findViewById(R.id.agent_groupBy);
        agent_GroupBy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then places the popup under this label, pulled up by 20 px
                // on small and normal screens and by 30 px on large ones. For example, a label at
                // y 300 that is 40 px high gives 320 on a normal screen and 340 on an extra-large
                // one.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                // Vflag value reversed
                // make popup visible if used to show popup group
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int locationY; 
                switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
                {
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        locationY = location[1] + v.getHeight()- 20;
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        locationY = location[1] + v.getHeight()- 20;
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        locationY = location[1] + v.getHeight()- 30;
                        break;
                    default:
                        locationY = location[1] + v.getHeight();
                        break;
                    
                }
               
                popUpGroupBy.setY(locationY);
               
                
                // Opens the popup while vFlag says it is closed and closes it otherwise;
                // showPopUpAgentGrpBy then flips vFlag.
                showPopUpAgentGrpBy(!vFlag
                        ? true
                            : false);
            }
        });

        final DisclaimerView disclaimerView = (DisclaimerView) findViewById(R.id.relativelayout_disclaimerContainer);
        disclaimerView.delegate = this;
        // Nothing loads until the disclaimer is accepted; DisclaimerView then calls
        // loadMainActivity through the delegate, which runs loadDisplay.
        if (!Constants.hasAgreedDisclaimer(this)) {
            disclaimerView.showDisclaimer();
        } else {
            loadDisplay();
        }
        findViewById(R.id.textView_disclaimer).setOnTouchListener(
                new OnTouchEffectInterface() {
                    @Override
                    public void doAction(View v) {
                        closeAllPopup(false);
                        disclaimerView.showDisclaimer();
                    }
                });

        // Falls back to "1.0" when the package lookup fails.
        String version = "1.0";
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionTV = (TextView) findViewById(R.id.textView_version);
        versionTV.setText(getString(R.string.projectSelection_version, version));
        hideSoftInput(this);
        announceDao = new AnnouncementsDao(this);
        notiDao = new NotificationDao(this);
        localMessageReceiver.onReceive(this, getIntent()); // opened from a reminder notification (AlarmReceiver)
        findViewById(R.id.relativelayout_proj_label).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAllPopup(false);
                    }
                });

        String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);
        // Loads broadcastable projects only when online and none are held;
        // loadBroadcastableProjectPOs also needs a stored login date.
        if(CONN_STATUS && (broadcastables == null || broadcastables.isEmpty())){
            loadBroadcastableProjectPOs();
        }

        if (lastLoginDateStr != null) { // each instance's lists start empty
            // Placeholder entry named "0" with the label All, the value filterproject reads as no
            // filter; each load clears the list and adds this entry first again.
            PropertyTypeClassificationsPO dumbypropertyTypePO = new PropertyTypeClassificationsPO();
            dumbypropertyTypePO.setName("0");
            dumbypropertyTypePO.setValue("All");
            propertyClassifications.add(dumbypropertyTypePO);

            CountriesPO dumbycountryTypePO = new CountriesPO();
            dumbycountryTypePO.setName("0");
            dumbycountryTypePO.setValue("All");
            countries.add(dumbycountryTypePO);
        }
        textView_Display = (TextView) findViewById(R.id.textView_Display);
        spinner_Display = (Spinner) findViewById(R.id.spinner_display);
        spinner_Country = (Spinner) findViewById(R.id.spinner_country);
        spinner_PropertyType = (Spinner) findViewById(R.id.spinner_PropertyType);
        spinner_SortBy = (Spinner) findViewById(R.id.spinner_Sort);
        // Labels of the display spinner; its listener turns them into the codes that filterproject
        // compares.
        List<String> typeofDisplay = new ArrayList<String>();
        typeofDisplay.add("All");
        typeofDisplay.add("New Release");
        typeofDisplay.add("Upcoming Launches");
        typeofDisplay.add("Current Launches");
        typeofDisplay.add("Past Launches");
        ArrayAdapter<String> displayTypeAdapter = new ArrayAdapter(this,
                R.layout.customer_spinner, typeofDisplay);
        displayTypeAdapter.setDropDownViewResource(R.layout.customer_spinner);
        spinner_Display.setAdapter(displayTypeAdapter);
        spinner_Display
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Maps the label to a code, for example "Current Launches" to "C", then
                    // refilters with the other current choices. Android also calls this once for
                    // the initial selection, which filters with "All".
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        try {
                            String selected = parent.getItemAtPosition(position).toString();
                            if (selected.equalsIgnoreCase("All")) { displayType = "All";}
                            if (selected.equalsIgnoreCase("New Release")) {displayType = "N";}
                            if (selected.equalsIgnoreCase("Upcoming Launches")) {displayType = "U";}
                            if (selected.equalsIgnoreCase("Current Launches")) {displayType = "C";}
                            if (selected.equalsIgnoreCase("Past Launches")) {displayType = "P";}
                            filterproject(displayType, countryType,propertyType, sortType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Local sort choices; the overseas list below has the same entries except the two District
        // ones.
        List<String> typeofSort = new ArrayList<String>();
        typeofSort.add("Featured Project");
        typeofSort.add("Developer (a to z)");
        typeofSort.add("Developer (z to a)");
        typeofSort.add("T.O.P Date (new to old)");
        typeofSort.add("T.O.P Date (old to new)");
        typeofSort.add("District (1 to 28)");
        typeofSort.add("District (28 to 1)");
        typeofSort.add("Tenure (Freehold to Leasehold)");
        typeofSort.add("Tenure (Leasehold to Freehold)");

        List<String> typeofSortOversea = new ArrayList<String>();
        typeofSortOversea.add("Featured Project");
        typeofSortOversea.add("Developer (a to z)");
        typeofSortOversea.add("Developer (z to a)");
        typeofSortOversea.add("T.O.P Date (new to old)");
        typeofSortOversea.add("T.O.P Date (old to new)");
        typeofSortOversea.add("Tenure (Freehold to Leasehold)");
        // This label's capital H differs from the local list; filterproject compares
        // case-insensitively, so it still selects the same sort.
        typeofSortOversea.add("Tenure (LeaseHold to Freehold)");

        // Built over the countries list, which later loads clear and refill in place rather than
        // replace.
        countrySpinAdapter = new CountrySpinnerAdapter<CountriesPO>(this,R.layout.customer_spinner, countries);
        countrySpinAdapter.setDropDownViewResource(R.layout.customer_spinner);
        spinner_Country.setAdapter(countrySpinAdapter);
        spinner_Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // The chosen entry's name becomes countryType; the placeholder's name "0" switches
                // the country filter off.
                CountriesPO cTypePO = (CountriesPO) countrySpinAdapter.getItem(position);
                countryType = cTypePO.getName();
                String strCountryName = cTypePO.getName();
                filterproject(displayType, countryType, propertyType, sortType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        custSpinner = new PropertyTypeSpinnerAdapter<PropertyTypeClassificationsPO>(this,R.layout.customer_spinner, propertyClassifications);
        custSpinner.setDropDownViewResource(R.layout.customer_spinner);
        spinner_PropertyType.setAdapter(custSpinner);
        spinner_PropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same for property type: the placeholder's "0" means every type.
                PropertyTypeClassificationsPO pTypePO = (PropertyTypeClassificationsPO) custSpinner.getItem(position);
                propertyType = pTypePO.getName();
                filterproject(displayType, countryType, propertyType, sortType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The category buttons swap these two adapters on the sort spinner.
        sortTypeAdapter = new ArrayAdapter(this, R.layout.customer_spinner,typeofSort);
        sortTypeAdapter.setDropDownViewResource(R.layout.customer_spinner);
        sortTypeOverseaAdapter = new ArrayAdapter(this,R.layout.customer_spinner, typeofSortOversea);
        sortTypeOverseaAdapter.setDropDownViewResource(R.layout.customer_spinner);
        spinner_SortBy.setAdapter(sortTypeAdapter);
        spinner_SortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        try {
                            // sortType stores the label itself; filterproject compares it with the
                            // same label texts.
                            sortType = parent.getItemAtPosition(position).toString();
                            filterproject(displayType, countryType, propertyType, sortType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Shows the own agency's local projects. It refills displayProjs, shows the display
        // spinner instead of the country spinner, and puts the local sort list back, keeping the
        // current sort when that list has it. It then sets place to L, refilters and highlights
        // this button.
        buttonLocal = (AutoChangeBackgroundTextView) findViewById(R.id.local_btn);
        buttonLocal.setOnClickListener((new OnClickListener() {
            public void onClick(View v) {
                categoryButton = v;
                displayProjs.clear();
                displayProjs.addAll(LocalProjs);
                spinner_Display.setVisibility(View.VISIBLE);
                spinner_Country.setVisibility(View.GONE);
                spinner_SortBy.setAdapter(sortTypeAdapter);
                // getPosition matches by equals and returns -1 when the label is missing, so the
                // first entry is chosen. An example is coming from overseas with "Tenure
                // (LeaseHold to Freehold)", whose capital H is not in the local list. sortType
                // itself only changes when the spinner's selection callback runs, which filters
                // once more.
                int position = sortTypeAdapter.getPosition(sortType);
                if(position>-1){
                	spinner_SortBy.setSelection(position);
                }else{
                	spinner_SortBy.setSelection(0);
                }
                place = "L";
                filterproject(displayType, countryType, propertyType, sortType);
                textView_Display.setText("Display");
                buttonLocal.setBackgroundResource(R.color.blackTransparent50);
                buttonOversea.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesLocal.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesOverseas.setBackgroundResource(R.color.whiteTransparent80);
                buttonLocal.setTextColor(Color.WHITE);
                buttonOversea.setTextColor(Color.BLACK);
                buttonOtherAgenciesLocal.setTextColor(Color.BLACK);
                buttonOtherAgenciesOverseas.setTextColor(Color.BLACK);

            }
        }));

        // Overseas projects of the own agency: the country spinner replaces the display spinner,
        // the overseas sort list is used, and place becomes O, so filterproject filters by country
        // and property type.
        buttonOversea = (AutoChangeBackgroundTextView) findViewById(R.id.Overseas_btn);
        buttonOversea.setOnClickListener((new OnClickListener() {
            public void onClick(View v) {
                categoryButton = v;
                displayProjs.clear();
                displayProjs.addAll(OverseaProjs);
                spinner_Country.setVisibility(View.VISIBLE);
                spinner_Display.setVisibility(View.GONE);
                spinner_SortBy.setAdapter(sortTypeOverseaAdapter);
                // A District sort is not in the overseas list, so getPosition gives -1 and the
                // first entry, Featured Project, is selected.
                int position = sortTypeOverseaAdapter.getPosition(sortType);
                if(position>-1){spinner_SortBy.setSelection(position);}else{spinner_SortBy.setSelection(0);}
                place = "O";
                filterproject(displayType, countryType, propertyType, sortType);
                textView_Display.setText("Country");
                buttonOversea.setBackgroundResource(R.color.blackTransparent50);
                buttonLocal.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesLocal.setBackgroundResource( R.color.whiteTransparent80);
                buttonOtherAgenciesOverseas.setBackgroundResource(R.color.whiteTransparent80);
                buttonOversea.setTextColor(Color.WHITE);
                buttonLocal.setTextColor(Color.BLACK);
                buttonOtherAgenciesLocal.setTextColor(Color.BLACK);
                buttonOtherAgenciesOverseas.setTextColor(Color.BLACK);

            }
        }));

        // Local projects of other agencies, with the same spinners and sort list as the own local
        // category.
        buttonOtherAgenciesLocal = (AutoChangeBackgroundTextView) findViewById(R.id.OtherAgenciesLocal_btn);
        buttonOtherAgenciesLocal.setOnClickListener((new OnClickListener() {
            public void onClick(View v) {
                categoryButton = v;

                displayProjs.clear();
                displayProjs.addAll(OtherLocalProjs);
                spinner_Display.setVisibility(View.VISIBLE);
                spinner_Country.setVisibility(View.GONE);
                spinner_SortBy.setAdapter(sortTypeAdapter);
                int position = sortTypeAdapter.getPosition(sortType);
                if(position>-1){
                	spinner_SortBy.setSelection(position);
                }else{
                	spinner_SortBy.setSelection(0);
                }
                place = "L";
                filterproject(displayType, countryType, propertyType, sortType);
                textView_Display.setText("Display");
                buttonOtherAgenciesLocal.setBackgroundResource(R.color.blackTransparent50);
                buttonLocal.setBackgroundResource(R.color.whiteTransparent80);
                buttonOversea.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesOverseas.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesLocal.setTextColor(Color.WHITE);
                buttonLocal.setTextColor(Color.BLACK);
                buttonOversea.setTextColor(Color.BLACK);
                buttonOtherAgenciesOverseas.setTextColor(Color.BLACK);

            }
        }));

        // Overseas projects of other agencies, with the same spinners and sort list as the own
        // overseas category.
        buttonOtherAgenciesOverseas = (AutoChangeBackgroundTextView) findViewById(R.id.OtherAgenciesOverseas_btn);
        buttonOtherAgenciesOverseas.setOnClickListener((new OnClickListener() {
            public void onClick(View v) {
                categoryButton = v;

                displayProjs.clear();
                displayProjs.addAll(OtherOverseaProjs);
                spinner_Country.setVisibility(View.VISIBLE);
                spinner_Display.setVisibility(View.GONE);
                spinner_SortBy.setAdapter(sortTypeOverseaAdapter);
                int position = sortTypeOverseaAdapter.getPosition(sortType);
                if(position>-1){spinner_SortBy.setSelection(position);}else{spinner_SortBy.setSelection(0);}
                place = "O";
                filterproject(displayType, countryType, propertyType, sortType);
                textView_Display.setText("Country");
                buttonOtherAgenciesOverseas.setBackgroundResource(R.color.blackTransparent50);
                buttonLocal.setBackgroundResource(R.color.whiteTransparent80);
                buttonOversea.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesLocal.setBackgroundResource(R.color.whiteTransparent80);
                buttonOtherAgenciesOverseas.setTextColor(Color.WHITE);
                buttonLocal.setTextColor(Color.BLACK);
                buttonOversea.setTextColor(Color.BLACK);
                buttonOtherAgenciesLocal.setTextColor(Color.BLACK);

            }
        }));

    }

    /**
     * Redraws the list from showProjs, the copy of the last shown list, so cards pick up changed
     * download states without filtering again.
     */
    public void refreshAllPages()
    {
        System.out.println("Reach refreshallPages");
        loadListViewProjects(showProjs);
        populateNumProjectTextView(showProjs);
    }


    /**
     * true opens the settings popup, the group-by popup and the download box together, and false
     * hides all three. vFlag follows the argument so the group-by toggle stays in step.
     */
    private void closeAllPopup(boolean flag) {
        vFlag = flag;
        if (flag) {
            settingPopup.setVisibility(View.VISIBLE);
            popUpGroupBy.setVisibility(View.VISIBLE);
            downloadBox.setVisibility(View.VISIBLE);
        } else {
            settingPopup.setVisibility(View.INVISIBLE);
            popUpGroupBy.setVisibility(View.INVISIBLE);
            downloadBox.setVisibility(View.INVISIBLE);
        }

    }
   
    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Refreshes the full project list in the background. The request and the cache file write run
     * on a new thread, and parsing and redrawing are posted to the UI thread. Any request or JSON
     * error is only logged, leaving the old data and the progress bar as they were.
     */
    private void uploadAllProjs() {

        Runnable r = new Runnable() {

            @Override
            public void run() {

                final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
                try {
                    final JSONObject json = JSONHTTPPoster.doPost(activity, url,populateRequestParameterMap());
                    if (JSONCache.externalStorageAvailable()) {

                        // Writes the fresh response to the same DCIM cache file that loadProjects
                        // reads once ALL_PROJS is marked downloaded.
                        JSONCache.saveFileToDrive(getApplicationContext(),getExternalFilesDir(Environment.DIRECTORY_DCIM), json);
                    }
                    allProjPref = new AllProjectInfoPreference(activity);
                    allProjPref.setProjInfoDownloadStatus(ALL_PROJS,PROJ_INFO_DOWNLOAD);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // freshDataFromJson sets the group-by label and redraws through
                            // categorizeProjects; Android allows that view work only on the UI
                            // thread, hence runOnUiThread.
                            freshDataFromJson(json);
                            updateAllProjProgressBar
                                    .setVisibility(View.GONE);
                            isThereNewProjs = true;
                            // While downloads run, the list is not redrawn now; isThereNewProjs
                            // stays true, and disableSearchFilter redraws when the controls come
                            // back.
                            if (downloadCount == 0) {

                                refreshAllPages();
                                isThereNewProjs = false;
                            }

                        }
                    });

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // Thread that loads all projects from the internet
        new Thread(r).start();
    }

    /**
     * Requests the user's subscription packages and shows the answer in the account popup. It
     * first replaces allProjMap, allProjFromJSON and allProjs with empty collections, which the My
     * Account click handler undoes. The user's email goes under both uid and username, and the
     * user id under both userId and userid.
     */
    private void getMyAccountInformation() {
        final String url = "http://www.newprojects.example/mobile/android/loadSubscriptionPackages.mobile3";
        allProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
        allProjFromJSON = new HashMap<String, MarketingCircleNewProjectProfilePO>();
        allProjMap = new HashMap<String, HashMap<String, String>>();

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadSubscriptionPackages2");
        parametersMap.put("uid", UserPreference.getEmail(this));
        parametersMap.put("username", UserPreference.getEmail(this));
        parametersMap.put("userId", UserPreference.getUserId(this));
        parametersMap.put("userid", UserPreference.getUserId(this));

        new SimpleRequestResponseTask(
                this,
                url,
                parametersMap,
                "userInfo",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        // Goes straight to showAppInfoPopup, without the blurred backdrop that
                        // showAppInformation prepares.
                        showAppInfoPopup(json);
                    }
                }).execute();
    }

    /*
     * Shows the account information popup, blurring the screen first if needed
     */
    public void showAppInformation(final JSONObject json) {

        // On the first call a screenshot of the screen is blurred by ShowPopUpAppInfoAsyncTask,
        // the popup opens in its callback, and the screenshot is recycled. Later calls reuse
        // blurBitMap and open the popup at once.
        if (blurBitMap == null) {
            mainActivityView = findViewById(R.id.linearLayout_screen);
            screenShot = getScreenShot(activity, mainActivityView);

            new ShowPopUpAppInfoAsyncTask(activity,
                    new ShowPopUpAppInfoAsyncTask.ShowPopUpAppInfoCallbackInterface() {

                        @Override
                        public void popup(Bitmap blurredImg) {
                            blurBitMap = blurredImg;
                            showAppInfoPopup(json);
                            // The screenshot is recycled only after the blurred copy exists, since
                            // the task reads it.
                            screenShot.recycle();
                            screenShot = null;
                            System.gc();
                        }
                    }).execute(screenShot);

        } else {
            showAppInfoPopup(json);
        }
    }

    /**
     * Inflates and initialises the account layout once and adds it over the screen. The json
     * argument is only used by that first init; later calls show the same layout again. The close
     * listener is set on every call.
     */
    public void showAppInfoPopup(final JSONObject json) {
        if (myAppInfoLayout == null) {
            myAppInfoLayout = (MyApplicationInformationPopUpLayout) ((LayoutInflater) activity
                    .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.my_account, null);
            myAppInfoLayout.init(this, json);

            FrameLayout screenFrame = (FrameLayout) this
                    .findViewById(R.id.linearLayout_screen);
            screenFrame.addView(myAppInfoLayout);
        }

        // Initialize views
        myAppInfoLayout.findViewById(R.id.close).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myAppInfoLayout.setVisibility(View.GONE);
                    }
                });

        myAppInfoLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens a chooser of email apps with the address and a Feedback subject; the message/rfc822
     * type limits the choices to apps that handle email.
     */
    public void email(String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String[] tos = { email };
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Asks the input method to hide the keyboard, using the window token of a new view created
     * from ctx.
     */
    public static void hideSoftInput(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(new View(ctx).getWindowToken(), 0);
    }

    /**
     * Rebuilds grp_List from allProjMap, taking each project whose agency field equals the label
     * text, and shows it; the All Agencies label shows AllProjects instead. With search text
     * present it calls searchProjects, which searches searchProj rather than the grouped list.
     */
    private void groupByAgent() {

        String agent = agent_GroupBy.getText().toString();
        grp_List = new ArrayList<MarketingCircleNewProjectProfilePO>();

        if (!agent.equals(ALL_AGENCIES)) {
            HashMap<String, String> tempMap;

            for (String projID : allProjMap.keySet()) {
                tempMap = allProjMap.get(projID);
                // The agency text is compared case-sensitively here, while categorizeProjects
                // ignores case.
                if (tempMap.get("agency").equals(agent)) {
                    grp_List.add(allProjFromJSON.get(projID));
                }
            }

            if (searchEditText.getText().toString().isEmpty()) {
                showprojects(grp_List);

                populateNumProjectTextView(grp_List);
            } else {
                searchProjects();
            }

        } else {
            if (searchEditText.getText().toString().isEmpty()) {
                showprojects(AllProjects);

                populateNumProjectTextView(AllProjects);
            } else {
                searchProjects();
            }

        }
    }

    /**
     * Adds every project of the labelled agency to grp_List without clearing it first, makes that
     * list the local category, clears pages and builds the paged card layout from it. With search
     * text present it calls searchProjects instead of building the layout.
     */
    private void groupByCurrentAgent() {
        String agent = agent_GroupBy.getText().toString();
        if (grp_List == null) {
            grp_List = new ArrayList<MarketingCircleNewProjectProfilePO>();
        }
        HashMap<String, String> tempMap;

        for (String projID : allProjMap.keySet()) {
            tempMap = allProjMap.get(projID);
            if (tempMap.get("agency").equals(agent)) {
                grp_List.add(allProjFromJSON.get(projID));
                populateNumProjectTextView(grp_List);
            }
        }

        LocalProjs.clear();
        LocalProjs.addAll(grp_List);

        pages.clear();
        if (searchEditText.getText().toString().isEmpty()) {
            loadDisplay(LocalProjs);

            populateNumProjectTextView(LocalProjs);
        } else {
            searchProjects();
        }
    }

    /*
     * Show Group By Popup ViewFlag If used to invisible, then vFlag is
     * reversed, to show it vice versa
     */
    private void showPopUpAgentGrpBy(boolean viewFlag) {

        if (viewFlag) {
            popUpGroupBy.setVisibility(View.VISIBLE);
        } else {

            // Closing here uses GONE, while closeAllPopup uses INVISIBLE.
            popUpGroupBy.setVisibility(View.GONE);
        }
        vFlag = !vFlag
                ? true
                : false;
    }

    /*
     * Shows the login dialog if no user is stored, otherwise loads the agency
     * logo, registers for push messages and checks the login
     */
    private void loadDisplay() {
        // A stored user without an email gets the login dialog. Otherwise the agency logo loads,
        // the device registers for push messages, and checkLogin decides whether a fresh login is
        // needed before the projects load.
        final UserPO user = new UserPreference(activity).getUser();
        if (StringUtil.isNullOrEmpty(user.getEmail())) {
            new LoginDialog(this).show();
        } else {
            new RetrieveAgencyLogoDrawableAsyncTask(this).execute();
            C2DMRegistrationUtil.register(getApplicationContext());
            checkLogin();
        }
    }

    /**
     * A login counts as fresh for one hour after the stored date, read as yyyy-MM-dd HH:mm:ss.
     * With a last login at 09:00:00, the projects load at once at 09:40. At 10:05 the date is
     * dropped and LoginAsyncTask runs, loading projects only if it reports success; a failed login
     * loads nothing.
     */
    private void checkLogin() {
        String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);
        if (lastLoginDateStr != null) {
            Date lastLoginPlusHour = DateUtil.addHour(DateUtil.convert(lastLoginDateStr, "yyyy-MM-dd HH:mm:ss"), 1);
            Date curDate = new Date();

            if (lastLoginPlusHour.before(curDate)) {
                Log.e("Login verify", "**** IS 1 hour later.. need to login ******");
                lastLoginDateStr = null;
            } else {
                Log.e("Login verify", "### IS within 1 hour ####");
                loadProjects();

            }
        }
        if (lastLoginDateStr == null) {
            Log.e("Login verify", "**** no last login.. need to login ******");
            new LoginAsyncTask(this,
                    new LoginAsyncTask.LoginSuccessInterface() {

                        @Override
                        public void checkLoginSuccess(boolean success) {
                            if (success) {
                                loadProjects();
                            }
                        }
                    }).execute();
        }

    }

    /*
     * Load announcements from the JSONObject into the database and the list
     */
    private void loadAnnounceFromJSON(JSONObject json, boolean isFirst) {
        // Reads newProjectAnnouncementPOs from json. Each entry is kept three ways: a map of its
        // fields as strings, a Jackson-mapped object added to the database and the list, and an
        // object-to-map entry linking the two. An entry that fails to map is skipped and the
        // others are kept. If the communication dialog is open, its list is reloaded from the
        // database and sorted.
        String jKey;
        try {
            // Process JsonArray Object
            JSONArray announceArray = (JSONArray) json
                    .get("newProjectAnnouncementPOs");
            // A missing newProjectAnnouncementPOs key has already thrown on the line above, ending
            // the method before anything is cleared or counted.
            announcements = new ArrayList<newProjectAnnouncementPO>();

            // isFirst is true for full loads, which replace every stored announcement, and false
            // for loadUpdateCommunications, which adds only the messages since the last load.
            if (isFirst) {
                announceDao.open();
                announceDao.deleteAllAnnouncement();
                announceDao.close();
                announceObjMap.clear();
            }

            announceHashMap = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < announceArray.length(); i++) {
                // Process individual JSONObject
                JSONObject announceObj = announceArray.getJSONObject(i);
                // Initialize hashmaps of key/value;
                HashMap<String, String> announceKeyList = new HashMap<String, String>();

                Iterator<?> it = announceObj.keys();
                while (it.hasNext()) {
                    jKey = (String) it.next();
                    announceKeyList.put(jKey, announceObj.get(jKey).toString());
                }

                announceHashMap.add(announceKeyList);
                try {
                    announceDao.open();
                    newProjectAnnouncementPO po = (newProjectAnnouncementPO) getJacksonObjMapper().readValue( announceObj.toString(), newProjectAnnouncementPO.class);
                    announcements.add(po);
                    // First insert in database
                    announceDao.addAnnouncement(po);
                    announceDao.close();

                    announceObjMap.put(po, announceKeyList);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Adds the parsed count: with 3 announcements parsed here and 2 notifications in
            // loadNotiFromJSON, an unread count of 0 becomes 5.
            countCommunication = countCommunication
                    + announcements.size();
            Log.i("howLarge", announceObjMap.size() + " announceSize");
            if (communicationDialog != null) {
                announceDao.open();
                List<newProjectAnnouncementPO> retLst = announceDao.getAllAnnouncements();
                announceDao.close();

                announceListView.invalidateViews();
                // Newest first, by comparing the dateSent strings in reverse, so the order is the
                // text order of the stored dates.
                Collections.sort(retLst,
                        new Comparator<newProjectAnnouncementPO>() {
                            @Override
                            public int compare(
                                    newProjectAnnouncementPO obj1,
                                    newProjectAnnouncementPO obj2) {
                                return obj2.getDateSent().compareToIgnoreCase(
                                        obj1.getDateSent());
                            }
                        });

                CustomeAnnoucementAdapter announceAdapter = new CustomeAnnoucementAdapter(
                        this, retLst);
                announceListView.setAdapter(announceAdapter);
                announceAdapter.notifyDataSetChanged();
                // The dialog gets the same sorted list that the adapter shows.
                communicationDialog.lstAnnotations = retLst;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Load notifications from the JSONObject into the database and the list
     */
    private void loadNotiFromJSON(JSONObject json, boolean isFirst) {
        // Same steps as loadAnnounceFromJSON for newProjectNotificationPOs, using the
        // notifications table, notiObjMap and the notification list view of an open dialog.
        String jKey;
        try {
            JSONArray notiArray = (JSONArray) json
                    .get("newProjectNotificationPOs");
            notifications = new ArrayList<newProjectNotificationPO>();

            if (isFirst) {
                notiDao.open();
                notiDao.deleteAllNotifications();
                notiDao.close();
                notiObjMap.clear();
            }

            notiHashMap = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < notiArray.length(); i++) {
                // Process individual JSONObject
                JSONObject notiObj = notiArray.getJSONObject(i);
                // Initialize hashmaps of key/value;
                HashMap<String, String> notiKeyList = new HashMap<String, String>();

                Iterator<?> it = notiObj.keys();
                while (it.hasNext()) {
                    jKey = (String) it.next();
                    notiKeyList.put(jKey, notiObj.get(jKey).toString());
                }

                notiHashMap.add(notiKeyList);
                try {
                    notiDao.open();
                    newProjectNotificationPO po = (newProjectNotificationPO) getJacksonObjMapper()
                            .readValue(notiObj.toString(),
                                    newProjectNotificationPO.class);
                    notifications.add(po);
                    notiDao.addNotification(po);
                    notiDao.close();
                    notiObjMap.put(po, notiKeyList);

                } catch (JsonParseException e) {

                    e.printStackTrace();
                } catch (JsonMappingException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }

            // Notifications add to the same unread count as announcements.
            countCommunication = countCommunication
                    + notifications.size();
            Log.i("howLarge", notiObjMap.size() + " notiSize");
            if (communicationDialog != null) {
                notiDao.open();
                List<newProjectNotificationPO> retLst = notiDao
                        .getAllNotifications();
                notiDao.close();

                notificationListView.invalidateViews();
                // Sort it after being retrieved
                Collections.sort(retLst,
                        new Comparator<newProjectNotificationPO>() {
                            @Override
                            public int compare(newProjectNotificationPO obj1,
                                    newProjectNotificationPO obj2) {
                                return obj2.getDateSent().compareToIgnoreCase(
                                        obj1.getDateSent());
                            }
                        });
                CustomeNotificationAdapter notiAdapter = new CustomeNotificationAdapter(
                        this, retLst);
                notiAdapter.notifyDataSetChanged();
                notificationListView.setAdapter(notiAdapter);

                communicationDialog.lstNotifications = retLst;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Show the communication count on the badges, hide them when zero
     */
    private void setCountCommunication(int count) {
        // Zero hides both badges and also resets the field. Any other number is shown on both
        // badges without being stored, so a caller passing array lengths directly leaves the field
        // to grow as entries are parsed.
        if (count == 0) {
            countCommunication = 0;
            badgeCommunication.setVisibility(View.GONE);
            badgeCommunicationGear.setVisibility(View.GONE);
        } else {
            badgeCommunication.setVisibility(View.VISIBLE);
            badgeCommunicationGear.setVisibility(View.VISIBLE);
            badgeCommunication.setText(String.valueOf(count));
            badgeCommunicationGear.setText(String.valueOf(count));
        }
    }
 
    /*
     * Load broadcastable projects into List, from JSONObject
     */
    private void loadBroadcastableProjectPosFromJSON(JSONObject json) {
        // Replaces broadcastables with the Jackson-mapped entries of broadcastableProjectPos; an
        // entry that fails to map is skipped, and a missing key leaves the previous list in place.
        String jKey;
        try {
            // Process JsonArray Object
            JSONArray broadcastArray = (JSONArray) json.get("broadcastableProjectPos");
            broadcastables = new ArrayList<BroadcastableProjectPO>();
           
            List<HashMap<String, String>> announceHashMap = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < broadcastArray.length(); i++) {
                HashMap<String, String> keyList = new HashMap<String, String>();
             // Process individual JSONObject
                JSONObject broadcastObj = broadcastArray.getJSONObject(i);

                Iterator<?> it = broadcastObj.keys();
                while (it.hasNext()) {
                    jKey = (String) it.next();
                    keyList.put(jKey, broadcastObj.get(jKey).toString());
                }

                try {
                    BroadcastableProjectPO broadcastPO = (BroadcastableProjectPO) getJacksonObjMapper()
                            .readValue(broadcastObj.toString(),
                                    BroadcastableProjectPO.class);
                    broadcastables.add(broadcastPO);

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Log.i("howLarge", broadcastables.size() + " broadcastable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * Queue all loaded projects for download
     */
    private void downloadAllAgency() {
        // Queues every project of allProjs, with its encryptedId as name and its project name as
        // value, and hands the queue to DownloadProjInfoAsyncTask; the finish callback does
        // nothing.
        projects.clear();
        for (int i = 0; i < allProjs.size(); i++) {
            DownloadByAgent agentDownload = new DownloadByAgent();

            agentDownload.setName(allProjs.get(i).getEncryptedId());
            agentDownload.setValue(allProjs.get(i).getProjectName());
            projects.add(agentDownload);
        }

        new DownloadProjInfoAsyncTask(activity, projects,
                new DownloadProjInfoAsyncTask.DownloadFinishedTaskInterface() {

                    @Override
                    public void downloadFinish(boolean finish) {
                    }
                }).execute();

    }

    /*
     * Load the own agency's projects in the background and download them
     */
    private void loadAgency() {
        // Requests the own agency's projects on a new thread and, if any come back, starts
        // DownloadProjInfoAsyncTask for them from the UI thread. Request or JSON errors are only
        // logged, and an empty answer starts nothing.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
                // projects is cleared on the worker thread, and loadFromJSONDownloadAgency then
                // fills it on the same thread.
                projects.clear();

                Map<String, String> parametersMap = new HashMap<String, String>();
                parametersMap.put("action", "loadOwnAgencyNewProjectsByUser");
                parametersMap.put("username", UserPreference.getEmail(activity));

                try {
                    final JSONObject json = JSONHTTPPoster.doPost(activity, url,parametersMap);
                    loadFromJSONDownloadAgency(json);

                    if (projects.size() > 0) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                new DownloadProjInfoAsyncTask(
                                        activity,
                                        projects,
                                        new DownloadProjInfoAsyncTask.DownloadFinishedTaskInterface() {

                                            @Override
                                            public void downloadFinish(
                                                    boolean finish) {

                                            }
                                        }).execute();
                            }
                        });
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // Thread that loads the agency's projects from the internet
        new Thread(r).start();

    }

    /*
     * Load from JSON Object, to Download Agency's List
     */
    private void loadFromJSONDownloadAgency(JSONObject json) {
        // Appends one DownloadByAgent per entry of newProjectPos, a different key from the
        // newProjectPOs of the full load; entries that fail to map are skipped.
        try {
            JSONArray projectsArray = (JSONArray) json.get("newProjectPos");
            DownloadByAgent agent;

            for (int j = 0; j < projectsArray.length(); j++) {
                agent = new DownloadByAgent();
                JSONObject projectObj = projectsArray.getJSONObject(j);

                try {
                    agent = (DownloadByAgent) this.getJacksonObjMapper()
                            .readValue(projectObj.toString(),DownloadByAgent.class);
                    projects.add(agent);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            Log.i("downloadagency list", "" + projects.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Reload the project data from the JSON Object and categorize it again
     */
    private void freshDataFromJson(JSONObject json) {
        // Applies a refreshed full response in place. It clears allProjMap, allProjs, projList and
        // allProjFromJSON rather than replacing them, refills them, and rebuilds the categories
        // and the two classification lists. Unlike loadFromJSON it does not call loadClients, so
        // the group-by popup keeps its earlier agency list. The cleared collections must already
        // exist.
        String jKey;
        try {
            JSONArray projectsArray = (JSONArray) json.get("newProjectPOs");
            MarketingCircleNewProjectProfilePO projectsCategories;
            List<MarketingCircleNewProjectProfilePO> projects = new ArrayList<MarketingCircleNewProjectProfilePO>();
            projList = new HashMap<String, String>();
            agentLists = new ArrayList<String>();
            agentLists.add(ALL_AGENCIES);
            // Resets the group-by label to the user's own agency on each load.
            agent_GroupBy.setText(UserPreference.getAgencyName(activity));
            projects.clear();
            allProjMap.clear();
            projects.clear();
            allProjs.clear();
            projList.clear();
            allProjFromJSON.clear();

            for (int i = 0; i < projectsArray.length(); i++) {
                HashMap<String, String> keyList = new HashMap<String, String>();
                JSONObject projectObj = projectsArray.getJSONObject(i);

                Iterator<?> it = projectObj.keys();
                while (it.hasNext()) {
                    jKey = (String) it.next();
                    keyList.put(jKey, projectObj.get(jKey).toString());
                }

                try {
                    projectsCategories = (MarketingCircleNewProjectProfilePO) this
                            .getJacksonObjMapper().readValue(projectObj.toString(),
                                            MarketingCircleNewProjectProfilePO.class);
                    projects.add(projectsCategories);
                    projList.put(
                            projectsCategories.getProjectName(),
                            projectsCategories.getEncryptedId());

                    // Keyed by the raw encryptedId string: a repeated id keeps only the later
                    // project in the two maps, while allProjs and the local list keep both.
                    allProjMap.put(keyList.get("encryptedId"), keyList);
                    allProjFromJSON.put(keyList.get("encryptedId"),
                            projectsCategories);
                    allProjs.add(projectsCategories);

                    // Adds each agency once, in first-seen order until loadClients sorts the list.
                    if(!agentLists.contains(keyList.get("agency"))){
                        agentLists.add(keyList.get("agency"));
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // AllProjects now points to this method's own list.
            AllProjects = projects;
            // categorizeProjects shows the local category and then clicks the last chosen category
            // button, so a refresh returns to the user's category and filters.
            categorizeProjects(AllProjects);
            firsttime = false;

            // Both classification lists are rebuilt with the "All" placeholder first, so the
            // spinners always offer no filter.
            propertyTypeClassificationsJsonArray = (JSONArray) json.get("propertyTypeClassifications");
            propertyClassifications.clear();
            PropertyTypeClassificationsPO dumbypropertyTypePO = new PropertyTypeClassificationsPO();
            dumbypropertyTypePO.setName("0");
            dumbypropertyTypePO.setValue("All");
            propertyClassifications.add(dumbypropertyTypePO);
            for (int i = 0; i < propertyTypeClassificationsJsonArray.length(); i++) {
                JSONObject propertyTypeObj = propertyTypeClassificationsJsonArray.getJSONObject(i);

                try {
                    PropertyTypeClassificationsPO propertyTypePO = (PropertyTypeClassificationsPO) this
                            .getJacksonObjMapper().readValue(
                                    propertyTypeObj.toString(),
                                    PropertyTypeClassificationsPO.class);
                    propertyClassifications.add(propertyTypePO);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // from JSON to countryclassificationPO list countries
            countryTypeClassificationsJsonArray = (JSONArray) json.get("countries");
            countries.clear();
            CountriesPO dumbycountryTypePO = new CountriesPO();
            dumbycountryTypePO.setName("0");
            dumbycountryTypePO.setValue("All");
            countries.add(dumbycountryTypePO);
            for (int i = 0; i < countryTypeClassificationsJsonArray.length(); i++) {
                JSONObject countryTypeObj = countryTypeClassificationsJsonArray.getJSONObject(i);

                try {
                    CountriesPO countryTypePO = (CountriesPO) this
                            .getJacksonObjMapper().readValue(
                                    countryTypeObj.toString(),
                                    CountriesPO.class);
                    countries.add(countryTypePO);
                } catch (JsonParseException e) {

                    e.printStackTrace();
                } catch (JsonMappingException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Load from JSON Object, store into List
     */
    private void loadFromJSON(JSONObject json) {
        // Loads a full response, from the server or the cache file, into the collections
        // loadProjects created. It fills allProjMap, allProjFromJSON, allProjs and projList,
        // rebuilds the agency list and popup, categorizes the projects and rebuilds the
        // classification lists. Entries are added without clearing first, so it relies on
        // loadProjects having replaced the collections.
        String jKey;
        try {
            // Process JsonArray Object
            Log.i("jsonLength", json.toString(4));

            JSONArray projectsArray = (JSONArray) json.get("newProjectPOs");
            MarketingCircleNewProjectProfilePO projectsCategories;
            List<MarketingCircleNewProjectProfilePO> projects = new ArrayList<MarketingCircleNewProjectProfilePO>();
            projList = new HashMap<String, String>();
            agentLists = new ArrayList<String>();
            agentLists.add(ALL_AGENCIES);
            agent_GroupBy.setText(UserPreference.getAgencyName(activity));
            projects.clear();

            for (int i = 0; i < projectsArray.length(); i++) {
                HashMap<String, String> keyList = new HashMap<String, String>();
                // Process individual JSONObject
                JSONObject projectObj = projectsArray.getJSONObject(i);

                Iterator<?> it = projectObj.keys();
                while (it.hasNext()) {
                    jKey = (String) it.next();
                    keyList.put(jKey, projectObj.get(jKey).toString());
                }

                try {
                    projectsCategories = (MarketingCircleNewProjectProfilePO) this
                            .getJacksonObjMapper().readValue(
                                    projectObj.toString(),
                                    MarketingCircleNewProjectProfilePO.class);

                    projects.add(projectsCategories);
                    projList.put(projectsCategories.getProjectName(),
                            projectsCategories.getEncryptedId());

                    allProjMap.put(keyList.get("encryptedId"), keyList);
                    allProjFromJSON.put(keyList.get("encryptedId"),
                            projectsCategories);
                    allProjs.add(projectsCategories);

                    if(!agentLists.contains(keyList.get("agency"))){
                        agentLists.add(keyList.get("agency"));
                    }

                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            AllProjects = projects;

            // Sorts and shows the agency list before categorizeProjects draws the projects.
            loadClients();

            categorizeProjects(AllProjects);

            firsttime = false;
            propertyTypeClassificationsJsonArray = (JSONArray) json
                    .get("propertyTypeClassifications");

            propertyClassifications.clear();
            PropertyTypeClassificationsPO dumbypropertyTypePO = new PropertyTypeClassificationsPO();
            dumbypropertyTypePO.setName("0");
            dumbypropertyTypePO.setValue("All");
            propertyClassifications.add(dumbypropertyTypePO);
            for (int i = 0; i < propertyTypeClassificationsJsonArray.length(); i++) {
                JSONObject propertyTypeObj = propertyTypeClassificationsJsonArray.getJSONObject(i);

                try {
                    PropertyTypeClassificationsPO propertyTypePO = (PropertyTypeClassificationsPO) this
                            .getJacksonObjMapper().readValue(
                                    propertyTypeObj.toString(),
                                    PropertyTypeClassificationsPO.class);
                    propertyClassifications.add(propertyTypePO);
                } catch (JsonParseException e) {

                    e.printStackTrace();
                } catch (JsonMappingException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // from JSON to countryclassificationPO list countries
            countryTypeClassificationsJsonArray = (JSONArray) json
                    .get("countries");
            countries.clear();
            CountriesPO dumbycountryTypePO = new CountriesPO();
            dumbycountryTypePO.setName("0");
            dumbycountryTypePO.setValue("All");
            countries.add(dumbycountryTypePO);
            for (int i = 0; i < countryTypeClassificationsJsonArray.length(); i++) {
                JSONObject countryTypeObj = countryTypeClassificationsJsonArray
                        .getJSONObject(i);

                try {
                    CountriesPO countryTypePO = (CountriesPO) this
                            .getJacksonObjMapper().readValue(
                                    countryTypeObj.toString(),
                                    CountriesPO.class);
                    countries.add(countryTypePO);
                } catch (JsonParseException e) {

                    e.printStackTrace();
                } catch (JsonMappingException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Load notifications asynchronously
     */
    private void loadNotifications() {

        // Fetches only the notification part of a load and replaces the stored notifications with
        // it; it also resets the three project collections before sending.
        final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
        allProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
        allProjFromJSON = new HashMap<String, MarketingCircleNewProjectProfilePO>();
        allProjMap = new HashMap<String, HashMap<String, String>>();

        new SimpleRequestResponseTask(this, url,populateRequestParameterMap(), "newProjectNotificationPOs", false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        loadNotiFromJSON(json,true); 
                    }
                }).execute();

    }

    /*
     * Store the dateLastLoad value of the response as the last communication
     * update date
     */
    private void getStringFromJson(JSONObject json) {

        // Stops at the first key equal to dateLastLoad and stores its value as the last
        // communication update date; a response without that key changes nothing.
        String jKey;
        Iterator<?> it = json.keys();
        while (it.hasNext()) {

            jKey = (String) it.next();
            try {
                if (jKey.equals(DATE_LAST_LOAD_API)) {
                    commPref.updateCommLastUpdateDate(json.get(jKey).toString());
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * Request the last load date for the given action asynchronously
     */
    private void loadDateLastLoad(final String action) {

        // Asks the server for the dateLastLoad that belongs to the given action, such as
        // loadNewProjectsByUser after a full load or loadBroadcastedMessagesByUser after a message
        // update, and stores it through getStringFromJson.
        final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";

        new SimpleRequestResponseTask(this, url, populateRequestParameterMap(action),
                DATE_LAST_LOAD_API,false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject json) throws Exception {

                        getStringFromJson(json);
                    }
                }).execute();

    }

    /*
     * Load announcements asynchronously
     */
    private void loadAnnouncements() {
        // Fetches only the announcement part and replaces the stored announcements with it, after
        // resetting the three project collections.
        final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
        allProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
        allProjFromJSON = new HashMap<String, MarketingCircleNewProjectProfilePO>();
        allProjMap = new HashMap<String, HashMap<String, String>>();

        new SimpleRequestResponseTask(this, url,populateRequestParameterMap(), "newProjectAnnouncementPOs",false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        loadAnnounceFromJSON(json,true);
                    }
                }).execute();

    }

    /*
     * Load broadcastable projects asynchronously, once the user has logged in
     */
    private void loadBroadcastableProjectPOs() {

        // Requests broadcastable projects only when a login date is stored, and replaces
        // broadcastables with the reply.
        String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);
        if(lastLoginDateStr!= null){
            final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";

            new SimpleRequestResponseTask(this, url,populateRequestParameterMap(), "broadcastableProjectPos",false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json)throws Exception {
                        loadBroadcastableProjectPosFromJSON(json);
                    }
                }).execute();
        }
    }

    /*
     * Load the messages broadcast since the last load asynchronously
     */
    public void loadUpdateCommunications() {

        // Asks for messages sent since the stored last update date. The handler adds the new
        // announcements and notifications to what is stored (isFirst false), asks for the next
        // dateLastLoad and shows the new unread count. Both kinds of message are read from the
        // same response object.
        final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadBroadcastedMessagesByUser");
        parametersMap.put("username", UserPreference.getEmail(this));
        parametersMap.put("dateLastLoad", commPref.getComLastUpdateDate());

        Log.i("updateCommDate", url + parametersMap.toString());
        new SimpleRequestResponseTask(this, url,
                parametersMap, "newProjectAnnouncementPOs",false,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json)
                            throws Exception {
                        loadAnnounceFromJSON(json, false);
                        loadNotiFromJSON(json, false);
                        loadDateLastLoad("loadBroadcastedMessagesByUser");

                        setCountCommunication(countCommunication);
                        Log.i("lstAnno, lstNoti",
                                announcements.size() + ", upload "
                                        + notifications.size());
                    }
                }).execute();
    }

    /*
     * Load the projects from the server the first time, afterwards from the
     * cached file
     */
    private void loadProjects() {

        // Chooses the source of the project list. It uses the server when ALL_PROJS is not marked
        // downloaded and the device is online, and the cached file when it is marked. Otherwise it
        // shows a dialog saying the list must first be downloaded. It always starts by replacing
        // allProjs, allProjFromJSON and allProjMap with empty collections, which loadFromJSON then
        // fills.
        System.out.println("Reach LoadProjects");
        final String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
        allProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
        allProjFromJSON = new HashMap<String, MarketingCircleNewProjectProfilePO>();
        allProjMap = new HashMap<String, HashMap<String, String>>();

        Log.i("JSONURL", url);
        System.out.println(url + populateRequestParameterMap().toString());

        if (allProjPref.getProjInfoDownloadStatus(ALL_PROJS) != DOWNLOADED && CONN_STATUS)
        {
            new SimpleRequestResponseTask(this, url,
                    populateRequestParameterMap(), "newProjectPOs",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(
                                JSONObject jsonMainFirstTime) throws Exception {
                            // Kept for LoadCommunicationAsyncTask, which later parses the messages
                            // of this same response again.
                            jsonMain = jsonMainFirstTime;

                            JSONArray announceArray = (JSONArray) jsonMain
                                    .get("newProjectAnnouncementPOs");
                            JSONArray notiArray = (JSONArray) jsonMain
                                    .get("newProjectNotificationPOs");
                            // The badge shows the raw array lengths before parsing, while
                            // countCommunication grows separately as the two loads below parse
                            // their entries.
                            setCountCommunication(announceArray.length()
                                    + notiArray.length());
                            loadAnnounceFromJSON(jsonMain, true);
                            loadNotiFromJSON(jsonMain, true);

                            // Stores the server's load date for later message updates before the
                            // projects are parsed.
                            loadDateLastLoad("loadNewProjectsByUser");

                            loadFromJSON(jsonMain);
                            loadBroadcastableProjectPOs();

                            // The cache file is written on its own thread, and ALL_PROJS is marked
                            // downloaded just after that thread starts, without waiting for the
                            // write.
                            Runnable saveToDriveRunnable = new Runnable() {

                                @Override
                                public void run() {

                                    if (JSONCache.externalStorageAvailable()) {

                                        JSONCache.saveFileToDrive(
                                                getApplicationContext(),
                                                getExternalFilesDir(Environment.DIRECTORY_DCIM),
                                                jsonMain);
                                    }

                                }
                            };

                            new Thread(saveToDriveRunnable).start();

                            allProjPref = new AllProjectInfoPreference(activity);
                            allProjPref.setProjInfoDownloadStatus(ALL_PROJS,
                                    PROJ_INFO_DOWNLOAD);
                        }
                    }).execute();
        } else if (allProjPref
                .getProjInfoDownloadStatus(ALL_PROJS) == DOWNLOADED) {
            String jStr = JSONCache.readFileFromDrive(getExternalFilesDir(Environment.DIRECTORY_DCIM));
            if (jStr == null) { // the cache file is missing: load from the server again
                // Resetting the mark first ends the recursion: the second call takes the server
                // branch when online or shows the no-projects dialog when offline.
                allProjPref.setProjInfoDownloadStatus(ALL_PROJS, 0);
                loadProjects();
                return;
            }
            JSONObject jsonFromFile;
            try {
                // A cache file that is not valid JSON is only logged, leaving the collections
                // empty and the shown list unchanged.
                jsonFromFile = new JSONObject(jStr);
                loadFromJSON(jsonFromFile);
            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else {
            // Offline with nothing cached, so there is no data to show.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Projects...");
            builder.setMessage("Initially all the projects are needed to be downloaded through the Internet on the device...");
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            dialog.show();
        }

        // The search bar is the same view as searchEditText; tapping it closes any open popup.
        searchTxt = (EditText) findViewById(R.id.project_searchbar);
        searchTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAllPopup(false);

            }
        });

        // Drops old search results and starts a new, empty result map.
        sorted_List.clear();
        resultMap = new HashMap<String, List<MarketingCircleNewProjectProfilePO>>();
        resultMap.clear();

    }

    /**
     * Sorts the agency names with String.compareTo, which is case-sensitive and leaves All
     * Agencies among the others: "ABC", "abc" and "All Agencies" sort to ABC, All Agencies, abc.
     * The sorted list is then shown in the group-by popup.
     */
    public void loadClients() {

        Collections.sort(agentLists, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        SimpleListViewAdapter simpleLVAdapter = new SimpleListViewAdapter(getApplicationContext(),agentLists);
        clientListView.setAdapter(simpleLVAdapter);
    }

    /*
     * Check for keys from a Map<String, HashMap<String, String>>, and logs them
     */
    private void chkKeyList(HashMap<String, HashMap<String, String>> projMap) {
        // Logs each key with its field map.
        for (String key : projMap.keySet()) {
            Log.i("chkMap key/value", key + " of " + projMap.get(key));
        }
    }

    public void showDialog(View view) {

    }

    /**
     * Captures the decor view's drawing cache and crops off the top band, down to the visible
     * frame's top, which is taken as the status bar. On a 1280 by 800 display with a frame top of
     * 50, the result is 1280 by 750, taken from y 50. The crop is made before the cache is
     * destroyed.
     */
    public static Bitmap takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        Rect rect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int width = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();

        /***** get cropped bitmap *****/
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
                width, height - statusBarHeight);

        view.destroyDrawingCache();

        return bitmap2;
    }

    /*
     * Populate the number of projects displaying/results
     */
    private void populateNumProjectTextView(
            List<MarketingCircleNewProjectProfilePO> projects) {
        // Shows the size of the given list, for example "Displaying 12 New Projects"; the list
        // must not be null.
        TextView numProjectsTV = (TextView) findViewById(R.id.linearLayout_numProjects);
        getResources();
        numProjectsTV.setText("Displaying " + projects.size() + " New Projects");

    }

    /*
     * Load display as to the XML layout, e.g.:
     * project_selection_page->linearLayout_projects->linearLayout (containerRow
     * layer)->create relativeLayout (a card's layout / each project) with
     * routine descriptors, by looping the list respectively
     */
    private void loadDisplay(
            List<MarketingCircleNewProjectProfilePO> projects) {

        // Builds paged card views: a new page every 6 projects and a new row every 3, each row
        // holding three equal-width cards. The last row is padded with invisible cards, and a last
        // page with one row gets a second invisible row. Pages go into the static pages list. With
        // an empty list no page is made, and the final check looks at the screen's own project
        // container.
        int counter = 0;
        LinearLayout projectsContainer = (LinearLayout) findViewById(R.id.linearLayout_projects);
        LinearLayout containerRow = null;
        List<CustomRelativeLayout> layoutList = null;

        for (final MarketingCircleNewProjectProfilePO po : projects) {
            // Counter values 0, 6, 12 and so on start a new inflated page and switch to its
            // project container.
            if (counter % 6 == 0) {
                View pageView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.project_selection_page, null);
                pages.add(pageView);
                projectsContainer = (LinearLayout) pageView
                        .findViewById(R.id.linearLayout_projects);
              
            }

            // Counter values 0, 3, 6 and so on start a new row in the current container.
            if (counter % 3 == 0) {
                containerRow = createNewRow();
                projectsContainer.addView(containerRow);
                layoutList = new ArrayList<CustomRelativeLayout>();
            }

            final CustomRelativeLayout projectCard = createNewProjectCard();
            projectCard.setTag(po.getEncryptedId());
            projectCard.setClickable(true);

            projectCard.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    Log.i("clickProjCard", "doAction..");
                    System.out.println("project card on click");
                    Intent intent = new Intent(getApplicationContext(),
                            ProjectInformationMainActivity.class);
                    intent.putExtra("encryptedProjectId", po.getEncryptedId());
                    startActivity(intent);

                }
            });

            populateProjectDetails(projectCard, po);

            containerRow.addView(projectCard);
            layoutList.add(projectCard);

            counter++;
            // trimCache runs after every card, deleting the app's cache folder each time.
            trimCache(getApplicationContext());
        }

        // Fills the last row with invisible cards: 7 projects leave counter % 3 at 1, so balance
        // is 2; a multiple of 3 gives balance 3, and nothing is added.
        int balance = 3 - counter % 3;

        if (balance != 0 && balance != 3) {
            for (int i = 0; i < balance; i++) {
                RelativeLayout projectCard = createNewProjectCard();
                projectCard.setVisibility(View.INVISIBLE);
                containerRow.addView(projectCard);
            }
        }

        if (projectsContainer != null) {

            // A container with a single row, such as the second page for 7 projects, gets a second
            // row of three invisible cards, so its one visible row keeps half the page height.
            if (projectsContainer.getChildCount() == 1) {
                containerRow = createNewRow();
                projectsContainer.addView(containerRow);
                layoutList = new ArrayList<CustomRelativeLayout>();

                for (int i = 0; i < 3; i++) {
                    RelativeLayout projectCard = createNewProjectCard();
                    projectCard.setVisibility(View.INVISIBLE);
                    containerRow.addView(projectCard);
                }
            }
        }
    }

    /*
     * Set the page indicator text for the given number of pages
     */
    private void populatePageDots(int numPages) {

        // Starts the indicator at "1/n" and stores n for onPageSelected.
        pgIndicatorTV.setText("1/" + numPages);
        totalPageSize = numPages;
        if (numPages == 1) {
            pgIndicatorTV.setText("1/" + 1);
        }
    }

    /*
     * Fill a project card with the project's details and its download state
     */
    private void populateProjectDetails(RelativeLayout layout, final MarketingCircleNewProjectProfilePO po) {
        // Inflates one card's contents and fills in name, T.O.P date, developer, agency, address
        // and tenure. The cover comes from DCIM/images/<last part of the thumbnail URL> when that
        // file exists; otherwise it is fetched and then saved. The download area shows for
        // projects not marked downloaded, with the progress bar only on the card of the running
        // download.
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup projectVG = (ViewGroup) inflater.inflate(R.layout.project_selection_row, null);

        TextView nameTV = (TextView) projectVG.findViewById(R.id.textView_projectName);
        nameTV.setText(po.getProjectName());

        TextView topTV = (TextView) projectVG.findViewById(R.id.textView_TOP);
        topTV.setText(po.getTopDate());

        TextView developerTV = (TextView) projectVG.findViewById(R.id.textView_developer);
        developerTV.setText(po.getDeveloper());

        TextView agencyTV = (TextView) projectVG.findViewById(R.id.textView_agency);
        agencyTV.setText(po.getAgency());

        TextView addressTV = (TextView) projectVG.findViewById(R.id.textView_address);
        addressTV.setText(po.getAddress());

        TextView tenureTV = (TextView) projectVG.findViewById(R.id.textView_tenure);
        if (!StringUtil.isNullOrEmpty(po.getTenureName())){
            tenureTV.setText(po.getTenureName());
        }

        TextView publishTV = (TextView) projectVG.findViewById(R.id.published);
        ImageView coverImage = (ImageView) projectVG
                .findViewById(R.id.imageView_coverPhoto);
        if (!StringUtil.isNullOrEmpty(po.getThumbnailCoverPhotoUrl())) {

            // Check if file already exists
            String find = "/";
            // For a thumbnail URL ending in /photos/abc.jpg, fileName becomes "/abc.jpg", and the
            // file looked for is images/abc.jpg.
            int index = po.getThumbnailCoverPhotoUrl().lastIndexOf(find);
            String fileName = po.getThumbnailCoverPhotoUrl().substring(index);

            File f = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    + File.separator + IMAGES + File.separator
                    + fileName.substring(1));
            // If not found then download and save it
            if (!f.exists()) {
                // Not cached yet: the image is shown from the URL and, once loaded, saved under a
                // name taken from the full cover photo URL rather than the thumbnail URL.
                imgLoader.displayImage(po.getThumbnailCoverPhotoUrl(),
                        coverImage, options, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        break;
                                    case DECODING_ERROR:
                                        break;
                                    case NETWORK_DENIED:
                                        break;
                                    case OUT_OF_MEMORY:
                                        break;
                                    case UNKNOWN:
                                        break;
                                }

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                Log.i("imageUri", imageUri);
                                DownloadProjCoverImage projCImg = new DownloadProjCoverImage(activity);

                                projCImg.saveProjCoverPhoto(
                                        loadedImage,
                                        getExternalFilesDir(Environment.DIRECTORY_DCIM),
                                        po.getCoverPhotoUrl());

                            }
                        });

                // Then if found, simply display without downloading
            } else {
                String uri = Scheme.FILE.wrap(f.toString());

                imgLoader.displayImage(uri, coverImage, options,
                        animateFirstListener);
            }

        }

        // A postInd of "1" shows the published label; otherwise the label is left as inflated.
        if (po.getPostInd().equals("1")) {
            publishTV.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = (ProgressBar) projectVG .findViewById(R.id.download_progressbar);
        TextView progValTV = (TextView) projectVG.findViewById(R.id.progress_value);
        final RelativeLayout downloadV = (RelativeLayout) projectVG.findViewById(R.id.download_content);
        TextView pleaseWaitTV = (TextView) projectVG.findViewById(R.id.tv_pleasewait);

        if (projInfoPref.getProjInfoDownloadStatus(po.getEncryptedId()) != DOWNLOADED) {
            downloadV.setVisibility(View.VISIBLE);
            // The progress bar and stop button show only when a download is queued and this card's
            // project is the one being fetched.
            if (!downloadThreads.isEmpty() && po.getEncryptedId().equals(currentDownloadProjId)) {
                progressBar.setVisibility(View.VISIBLE);

                btnStopDownload.setVisibility(View.VISIBLE);
                pleaseWaitTV.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                pleaseWaitTV.setVisibility(View.INVISIBLE);

                progValTV.setText(getResources().getString(R.string.download_project));
                btnStopDownload.setVisibility(View.GONE);
            }
        }

        // Two tags: the plain tag holds the project id, and the downloadProjTag key holds a
        // "false" flag that is checked before a download starts.
        downloadV.setTag(po.getEncryptedId());
        downloadV.setTag(R.id.downloadProjTag, "false");
        downloadV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("pref/dvTag/prjId",projInfoPref.getProjInfoDownloadStatus(po.getEncryptedId())
                                                + "/" + downloadV.getTag(R.id.downloadProjTag).toString()
                                                + "/" + po.getEncryptedId());
                // Starts a download only when the stored status is exactly -1 and the flag is not
                // "true".
                if (projInfoPref.getProjInfoDownloadStatus(po.getEncryptedId()) == -1
                        && !downloadV.getTag(R.id.downloadProjTag).toString().equals("true")) {
                    downloadIndividualProj(downloadV, null);
                }
            }
        });

        layout.addView(projectVG);
    }

    /*
     * Initialize new Relative Layout to the XML layout Styling set
     */
    private CustomRelativeLayout createNewProjectCard() {

        // Width 0 with weight 1 makes the three cards of a row share its width equally.
        CustomRelativeLayout card = new CustomRelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        card.setLayoutParams(params);
        card.setBackgroundResource(R.drawable.cardbg);

        return card;
    }

    /*
     * Initialize/visualize Linear Layout to the XML layout
     */
    private LinearLayout createNewRow() {
        // Height 0 with weight 1 makes the rows of a page share its height equally; each row is
        // pushed down by the projectRow_marginTop dimension.
        LinearLayout containerRow = new LinearLayout(this);
        containerRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.0f);

        float padding = getResources().getDimension(
                R.dimen.projectRow_marginTop);
        params.setMargins(0, (int) padding, 0, 0);

        containerRow.setLayoutParams(params);

        return containerRow;
    }

    /**
     * Builds the standard request for a full project load: action loadNewProjectsByUser, the
     * user's agency id and email, the app version and the app name. If the package lookup fails,
     * it returns null rather than an empty map.
     */
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> map = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;

            map = new HashMap<String, String>();
            map.put("action", LOAD_NEW_PROJ_BY_USR);
            map.put("cdAgencyId", UserPreference.getAgency(this));
            map.put("username", UserPreference.getEmail(this));
            map.put("version", version);
            map.put("appName", "New Projects");

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }

    // Overload with another parameter that is request action code of LOAD_*
    public Map<String, String> populateRequestParameterMap(String action) {
        // Used by loadDateLastLoad; like the version without arguments, it returns null when the
        // package lookup fails.
        Map<String, String> map = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;

            map = new HashMap<String, String>();
            map.put("action", action);
            map.put("cdAgencyId", UserPreference.getAgency(this));
            map.put("username", UserPreference.getEmail(this));
            map.put("version", version);
            map.put("appName", "New Projects");

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return map;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    /**
     * ViewPager positions start at 0, so position 2 of 5 pages shows "3 of 5".
     */
    @Override
    public void onPageSelected(int position) {
        curPos = position + 1;
        pgIndicatorTV.setText(curPos + " of " + totalPageSize);
    }

    /**
     * Asks before leaving; OK calls System.exit(0), which ends the whole process, including queued
     * downloads and static state.
     */
    @Override
    public void onBackPressed() {
        UIUtil.getAlertDialogBuilder(this).setMessage(R.string.main_exitConfirm)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                System.exit(0);
                            }
                        }).setNeutralButton(getString(R.string.cancel), null)
                .create().show();
    }

    /*
     * Refresh the projects and the communications when online
     */
    @Override
    protected void onRestart() {
        // On return to the screen, re-enables the filters when no download is counted and checks
        // the connection again. When online with a stored login, it also refreshes the project
        // list in the background and fetches new messages.
        super.onRestart();
        if (downloadCount == 0) {
            disableSearchFilter(true);
        }
        checkConnectionStatus(getApplicationContext(), net_state, this);
        String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);

        if (CONN_STATUS && lastLoginDateStr != null) {
            uploadAllProjs();
            loadUpdateCommunications();
            setCountCommunication(countCommunication);
        }
    }

    /*
     * Register the message receivers
     */
    @Override
    public void onResume() {
        // Registers both receivers, the pushed-message one with priority 2. It also refreshes
        // broadcastables when online, hides the stop button when nothing is queued, and redraws
        // after a removal. Finally it clears caches through onTrimMemory(60).
        super.onResume();
        System.out.println("on resume");
       
        String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);

        checkConnectionStatus(getApplicationContext(), net_state, this);

        IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");

        // The condition is online plus either a login or nothing loaded yet; the called method
        // still returns early without a login date.
        if(CONN_STATUS && (lastLoginDateStr != null || broadcastables == null)){
            loadBroadcastableProjectPOs();
        }

        filter.setPriority(2);
        registerReceiver(onNotice, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(localMessageReceiver,new IntentFilter("reminder-notification"));

        checkConnectionStatus(getApplicationContext(), net_state, this);
        if (downloadThreads.size() == 0) {
            btnStopDownload.setVisibility(View.GONE);
        }
        
        if(RemoveProjectsDialog.deleted){
        	projLstVAdapter.notifyDataSetChanged();
        }
        
        
        isInFront = true;
        onTrimMemory(60);
    }

   

	/**
	 * Deletes the app's cache folder with everything in it, then the two WebView databases; any
	 * failure is ignored.
	 */
	public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
        }

    }

    /**
     * Deletes depth first, children before their folder, and returns false at the first child that
     * cannot be deleted, leaving the rest. A plain file skips the loop and is deleted directly, so
     * this works for files and folders alike.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir != null && dir.delete();
    }

    /*
     * Unregister the message receivers
     */
    @Override
    public void onPause() {
        // unregisterReceiver throws for a receiver that is not registered, so this must stay
        // paired with the registration in onResume.
        super.onPause();
        unregisterReceiver(onNotice);
   	 	LocalBroadcastManager.getInstance(this).unregisterReceiver(localMessageReceiver);
        isInFront = false;
    }

    @Override
    public void onDestroy() {
        // Unbinds the drawables of the whole screen and removes the connection receiver that
        // checkConnectionStatus uses.
        super.onDestroy();
        recycleViews(findViewById(R.id.linearLayout_screen));
        CheckInternetConnection.unRegisterBroadCastReceiver(this);
    }

    /**
     * Unbinds the drawables under the view, then asks for garbage collection twice.
     */
    protected void recycleViews(View containerView) {
        UIUtil.unbindDrawables(containerView);
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Called by DisclaimerView once the disclaimer is accepted, starting the same loading as
     * onCreate.
     */
    @Override
    public void loadMainActivity() {
        loadDisplay();
    }

    @Override
    public Integer getAgencyLogo() {
        return R.drawable.npm_rounded_logo;
    }

    public void showVersion(View view) {
        new VersionInfoDialog(this, this).show();
    }

    /**
     * Opens the communication dialog and clears the badge. When no last update date is stored yet
     * but a full response is held, LoadCommunicationAsyncTask first parses the messages from it
     * again and then opens the dialog itself.
     */
    public void showCommunication(View view) {

        System.out.println("showCommunication");
        if (commPref.getComLastUpdateDate() == null && jsonMain != null) {
            System.out.println("commPref.getComLastUpdateDate() == null");
            countCommunication = 0;
            setCountCommunication(countCommunication);
            new LoadCommunicationAsyncTask().execute();
        } else {
            settingPopup.setVisibility(View.INVISIBLE);
            countCommunication = 0;
            setCountCommunication(countCommunication);
            communicationDialog = new CommunicationsDialog(this, this).show();
        }
    }

    /**
     * The remove dialog gets the full project list; onResume checks RemoveProjectsDialog.deleted
     * afterwards.
     */
    public void showRemoveProjsDialog(View view) {
        settingPopup.setVisibility(View.INVISIBLE);
        removeprojDialog = new RemoveProjectsDialog(this,AllProjects);
        removeprojDialog.show();

    }

    /**
     * Opens the database, reads every stored announcement and closes it again on each call; this
     * list is not sorted.
     */
    @Override
    public List<newProjectAnnouncementPO> getListAnnouncements() {
        announceDao.open();
        List<newProjectAnnouncementPO> retLst = announceDao.getAllAnnouncements();
        announceDao.close();
        return retLst;
    }

    /**
     * Returns the live name-to-id map, which each load replaces.
     */
    @Override
    public HashMap<String, String> getListProjectName() {
        return projList;
    }

    @Override
    public List<newProjectNotificationPO> getListNotifications() {
        notiDao.open();
        List<newProjectNotificationPO> retLst = notiDao.getAllNotifications();
        notiDao.close();
        return retLst;
    }

    @Override
    public HashMap<newProjectAnnouncementPO, HashMap<String, String>> getAnnounceHashMap() {
        return announceObjMap;
    }

    @Override
    public HashMap<newProjectNotificationPO, HashMap<String, String>> getNotiHashMap() {
        return notiObjMap;
    }

    @Override
    public List<BroadcastableProjectPO> getBroadcastables() {
        return broadcastables;
    }
    
    /**
     * Returns the floor plans of the unit type whose name equals the unit's type; with several
     * matches the last one wins, and no match gives null.
     */
    private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO, 
    		MarketingCircleNewProjectProfilePO projectPO) {
    	
    	List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
    	List<NewProjectPhotoPO> floorPlansPhotoList = null;
    	
    	for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
    		if (unitTypePO.getName().equals(unitPO.getUnitType())) {
    			floorPlansPhotoList = unitTypePO.getFloorPlans();
    		}
    	}
    	
    	return floorPlansPhotoList;
    }
    
    /**
     * Shows the content again and hides the blurred background when a dialog button is pressed.
     */
    private class CloseDialog implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            findViewById(R.id.linearLayout_content).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageview_blurbg))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * false disables search, the category buttons, the spinners, group-by and list scrolling, and
     * shows the stop button. true enables them, hides the stop button and resets downloadCount to
     * zero. Either way, new project data flagged in isThereNewProjs is redrawn.
     */
    private void disableSearchFilter(boolean flag) { 	
    	searchEditText.setEnabled(flag);
        buttonLocal.setEnabled(flag);
        buttonOversea.setEnabled(flag);
        buttonOtherAgenciesLocal.setEnabled(flag);
        buttonOtherAgenciesOverseas.setEnabled(flag);
        spinner_Display.setClickable(flag);
        spinner_Country.setClickable(flag);
        spinner_PropertyType.setClickable(flag);
        spinner_SortBy.setClickable(flag);
        btnSearch.setEnabled(flag);
        agent_GroupBy.setEnabled(flag);
        if (!flag) {
            btnStopDownload.setVisibility(View.VISIBLE);
        } else {
            btnStopDownload.setVisibility(View.GONE);
            downloadCount = 0;
        }
        if(isThereNewProjs){
            refreshAllPages();
        	
        }
        resultListView.setEnabledScroll(flag);


    }

    /**
     * Starts the head of the queue, which has never been started, since a Thread can only be
     * started once; the screen is kept on from then on.
     */
    private void startDownload() {
        downloadStatus = true;
        downloadThreads.get(0).start();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Drops every queued thread. A removed Thread is not interrupted, so the running worker
     * continues until it next reads downloadStatus, which is cleared here and by the stop button.
     * downloadCount ends at zero through disableSearchFilter(true).
     */
    private void stopDownloading() {
        while (!downloadThreads.isEmpty()) {
            downloadThreads.remove(0);
            downloadCount--;
        }

        disableSearchFilter(true);
        downloadStatus = false;

        refreshAllPages();

    }

    /**
     * Removes the finished head and starts the next queued thread, or re-enables the controls when
     * the queue is empty.
     */
    private void finishDownloadThread() {
        if (!downloadThreads.isEmpty()) {
            downloadThreads.remove(0);
        }
        if (downloadThreads.size() > 0) {
            startDownload();
        } else {
            disableSearchFilter(true);
            downloadStatus = false;
        }
    }

    /**
     * Shows Downloading on the card, counts the download, locks the filters and builds a worker
     * thread for the card's project. The worker is appended to downloadThreads and started at once
     * only when it is the only entry; otherwise finishDownloadThread starts it after the ones
     * before it. The worker requests the project JSON, saves its files and cache entries, and
     * marks the project downloaded only if every file was saved.
     */
    private void downloadIndividualProj(final RelativeLayout projectCard,
            MarketingCircleNewProjectProfilePO project) {
        final ProgressBar progressBarInd = (ProgressBar) projectCard .findViewById(R.id.lv_download_progressbar);
        final TextView progValTV = (TextView) projectCard.findViewById(R.id.lv_progress_value);
        btnStopDownload.setVisibility(View.VISIBLE);
       
        dwnProjId = project.getEncryptedId();
        
        // Created on the calling UI thread, so progress updates posted to it change the card's
        // views on that thread.
        final Handler myHandler = new Handler();
        progValTV.setVisibility(View.VISIBLE);
        progValTV.setText("Downloading...");
        progressBarInd.setVisibility(View.VISIBLE);
        downloadStatus = true;
        downloadCount++;
       
        disableSearchFilter(false);

        // Run in thread to ensure smooth UI experience
        Thread downloadThread = new Thread(

                new Runnable() {

                    // Keep a reference to this runnable for tracking purposes
                    final Runnable thisRun = this;
                    // Copied when the worker is built, which fixes this worker's project even when
                    // dwnProjId changes for a later download.
                    final String projId = dwnProjId;
                    // The thread running this download, and whether any of its files failed
                    volatile Thread ownThread;
                    volatile boolean downloadFailed = false;

                    // Stores the thread running it, for the head-of-queue check at the end, then
                    // requests loadNewProjectsById for this project; loadFromJSONProjInfo handles
                    // the reply.
                    @Override
                    public void run() {
                        ownThread = Thread.currentThread();
                        Map<String, String> parametersMap = new HashMap<String, String>();

                        String version;
                        try {

                            PackageInfo packageInfo = getPackageManager() .getPackageInfo(getPackageName(), 0);
                            version = packageInfo.versionName;

                            parametersMap.put("action", "loadNewProjectsById");
                            parametersMap.put("newProjectId",projId);
                            parametersMap.put("username", UserPreference.getEmail(activity));
                            parametersMap.put("version", version);
                            parametersMap.put("appName", "New Projects");

                            String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
                            System.out .println("@@@@downloadIndividualProj@@@" + url + parametersMap.toString()); 

                            new SimpleRequestResponseTask( activity,url, parametersMap,"newProjectPO", false,
                                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                                                @Override
                                                public void handleResponse(
                                                                JSONObject json)
                                                        throws Exception {                                                      	
                                                        Log.i("downloadtracking","download json");
                                                     
                                                        loadFromJSONProjInfo(json);

                                                    }
                                            }).execute();

                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    // Maps the project JSON, counts its files and starts a thread that saves price
                    // lists, site map, gallery, floor plans and brochures in that order, each
                    // group only while downloadStatus is true. It also saves the JSON twice and
                    // sends five more requests whose answers are cached under the project's id.
                    private void loadFromJSONProjInfo(final JSONObject json) {
                        try {

                            JSONObject projectObj = (JSONObject) json .get("newProjectPO");
                            final MarketingCircleNewProjectProfilePO projectPO = (MarketingCircleNewProjectProfilePO) getJacksonObjMapper().readValue(projectObj.toString(),
                                                    MarketingCircleNewProjectProfilePO.class);

                           
                            final NewProjectPhotoPO sitemapPhotoPO = projectPO.getSiteMap();
                            final List<NewProjectPhotoPO> projectPhotos = projectPO.getPhotos();
                            final List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();                            
                            final List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();

                            final List<NewProjectBrochurePO> lstBrochures = projectPO.getBrochures();
                            final List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();

                         // Initialise map from unit floorplan id to url
                            final Map<String, String> flrPlanMap = new HashMap<String, String>();

                            // Example: two unit types with 2 and 1 floor plans, 4 photos, 1
                            // brochure and 2 price lists give 3 + 3 + 4 + 1 + 2 = 13 files, so
                            // each saved file adds about 7.69 percent.
                            totalProgress = 0.0;
                            totalFileCount = 3;
                            for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
                                for (NewProjectPhotoPO photoPO : unitTypePO.getFloorPlans()) {
                                	flrPlanMap.put(photoPO.getId(), photoPO.getUrl());
                                	totalFileCount++;
                                }
                            }

                            totalFileCount += projectPhotos.size();                         
                            totalFileCount += lstBrochures.size();
                            totalFileCount += pricelists.size();

                            // From here on, redrawn cards show progress for this project.
                            currentDownloadProjId = projId;
                            final int flrPlanMapSize = flrPlanMap.size();
                            final int lstBrochureSize = lstBrochures.size();

                            Runnable saveToDriveRunnable = new Runnable() {
                                @Override
                                public void run() {
                                	Log.i("downloadtracking","start download...");
                                	// Reset again at the start of the file thread, so this
                                	// download counts from 0.
                                	totalProgress = 0.0;
                                
                                	// Each group checks downloadStatus first, so a stop during one
                                	// group skips all the later ones.
                                	if (pricelists.size() > 0 && downloadStatus) {
                                    	downloadPriceListPhoto(activity, projectPO);
                                	}
                                	
                                	if (sitemapPhotoPO != null && downloadStatus) {
                                        downloadSiteMapImage(activity, projectPO, sitemapPhotoPO.getUrl(), 1, 1);
                                	}
                                	
                                	if (projectPhotos.size() > 0 && downloadStatus) {
                                    	downloadGalleryImage(activity, projectPO);
                                	}
                                	
                                	if (flrPlanMapSize > 0 && downloadStatus) {
	                                    downloadFloorPlanBitmap(projectPO, epBlocks);
                                    }  
                                	
                                	if (lstBrochureSize > 0 && downloadStatus) {
	                                    downloadPDF(projectPO);
                                	}
                                                                        

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Acts only if no stop happened and this worker is
                                            // still the head of the queue; after a stop the queue
                                            // is empty and nothing is marked. A failed file leaves
                                            // the project unmarked but still moves the queue on
                                            // and redraws. Success marks the project and runs
                                            // finishDownload.
                                            if (downloadStatus && !downloadThreads.isEmpty() && downloadThreads.get(0) == ownThread) {
                                                currentDownloadProjId = null;
                                                if (downloadFailed) {
                                                    finishDownloadThread();
                                                    refreshAllPages();
                                                } else {
                                                    projInfoPref.setProjInfoDownloadStatus(projectPO.getEncryptedId(),DOWNLOADED);
                                                    finishDownload(thisRun,projectPO);
                                                }

                                            }

                                        }
                                    });
                                }

                            };

                            new Thread(saveToDriveRunnable).start();
                            
                         // Get All Core Team
                            String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
                            Map<String, String> parametersMap = new HashMap<String, String>();
            				parametersMap.put("action",
            						"getAllCoreTeam");
            				parametersMap.put("newProjectId",
            						projectPO.getEncryptedId());
            				parametersMap
            						.put("username", UserPreference.getEmail(activity));
            				
                        // The core team answer is cached under the FLOORPLAN code when it is not
                        // null.
                        new SimpleRequestResponseTask(
            							activity,
            							url,
            							parametersMap,
            							"allDutyMembers",
            							false,
            							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            								@Override
            								public void handleResponse(
            										JSONObject json)
            										throws Exception {
            									if(json != null){
            									JSONCache
            											.saveCoreTeamFileToDrive(
            													activity
            															.getApplicationContext(),
            													activity
            															.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            													json,
            													projectPO.getEncryptedId(),
            													FLOORPLAN);
            									}
            								}
            							}).execute();

                            // The same project response is saved once under the SITEMAP code and
                            // once under the FLR_PLAN code, together with the project's update
                            // date.
                            JSONCache.saveSingleProjFileToDrive(
                                    getApplicationContext(),
                                    getExternalFilesDir(Environment.DIRECTORY_DCIM),
                                    json, projId,projectPO.getDateUpd(),
                                    SITEMAP);

                            
                            JSONCache.saveSingleProjFileToDrive(
                                    getApplicationContext(),
                                    getExternalFilesDir(Environment.DIRECTORY_DCIM),
                                    json, projId,projectPO.getDateUpd(),
                                    FLR_PLAN);
                             // Individual Project Pending Appt
                            
                            Map<String, String> parametersMapClient = new HashMap<String, String>();
            				parametersMapClient.put("action",
            						"loadClientManagement"); 
            				parametersMapClient.put("newProjectId",
            						projectPO.getEncryptedId());
            				parametersMapClient
            						.put("username", UserPreference.getEmail(activity));
            				
                        // Pending appointments are cached under code 4; the queue, duty roster and
                        // full roster requests below use codes 5, 7 and 6.
                        new SimpleRequestResponseTask(
            							activity,
            							url,
            							parametersMapClient,
            							"pendingAppts",
            							false,
            							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            								@Override
            								public void handleResponse(
            										JSONObject json)
            										throws Exception {
            									JSONCache
            											.saveCoreTeamFileToDrive(
            													activity
            															.getApplicationContext(),
            													activity
            															.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            													json,
            													projectPO.getEncryptedId(),
            													4);

            								}
            							}).execute();
           
            				// Individual Project Agent Queue
                          
                            Map<String, String> parametersMapAgent = new HashMap<String, String>();
            				parametersMapAgent.put("action",
            						"getCurrentQueue");
            				parametersMapAgent.put("newProjectId",
            						projectPO.getEncryptedId());
            				parametersMapAgent
            						.put("username", UserPreference.getEmail(activity));
            				
                        new SimpleRequestResponseTask(
            							activity,
            							url,
            							parametersMapAgent,
            							"queueMembers",
            							false,
            							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            								@Override
            								public void handleResponse(
            										JSONObject json)
            										throws Exception {
            									JSONCache
            											.saveCoreTeamFileToDrive(
            													activity
            															.getApplicationContext(),
            													activity
            															.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            													json,
            													projectPO.getEncryptedId(),
            													5);

            								}
            							}).execute();

                            // Load Duty day
                            Map<String, String> parametersMapDutyDay = new HashMap<String, String>();
            				parametersMapDutyDay.put("action",
            						"getDutyRoster");
            				parametersMapDutyDay.put("newProjectId",
            						projectPO.getEncryptedId());
            				parametersMapDutyDay
            						.put("username", UserPreference.getEmail(activity));
                        new SimpleRequestResponseTask(
            							activity,
            							url,
            							parametersMapDutyDay,
            							"dutyRoster",
            							false,
            							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            								@Override
            								public void handleResponse(
            										JSONObject json)
            										throws Exception {
            									JSONCache
            											.saveCoreTeamFileToDrive(
            													activity
            															.getApplicationContext(),
            													activity
            															.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            													json,
            													projectPO.getEncryptedId(),
            													7);
            								}

           
            							}).execute();

                            // Load Duty week
                            Map<String, String> parametersMapDutyWeek = new HashMap<String, String>();
            				parametersMapDutyWeek.put("action",
            						"getFullRoster");
            				parametersMapDutyWeek.put("newProjectId",
            						projectPO.getEncryptedId());
            				parametersMapDutyWeek
            						.put("username", UserPreference.getEmail(activity));
            				new SimpleRequestResponseTask(
            							activity,
            							url,
            							parametersMapDutyWeek,
            							"dutyDays",
            							false,
            							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            								@Override
            								public void handleResponse(
            										JSONObject json)
            										throws Exception {
            									JSONCache
            											.saveCoreTeamFileToDrive(
            													activity
            															.getApplicationContext(),
            													activity
            															.getExternalFilesDir(Environment.DIRECTORY_DCIM),
            													json,
            													projectPO.getEncryptedId(),
            													6);

            								}
            							}).execute();

                            
                        } catch (JSONException e1) {                            
                            e1.printStackTrace();
                        } catch (JsonParseException e) {                           
                            e.printStackTrace();
                        } catch (JsonMappingException e) {                        
                            e.printStackTrace();
                        } catch (IOException e) {                           
                            e.printStackTrace();
                        }
                    }

                    // Mark the project as downloaded and start the next queued download
                    private void finishDownload(Runnable rmRun, MarketingCircleNewProjectProfilePO projectPO) {
                        // Touches the card only while the screen is in front: it shows a toast,
                        // fills the bar and hides the view passed to downloadIndividualProj. In
                        // every case it clears the current id, marks the project downloaded,
                        // starts the next queued download and clears caches.
                        if (isInFront) {
                            Toast.makeText(getBaseContext(), "Task Completed",Toast.LENGTH_LONG).show();
                            progressBarInd.setProgress(100);
                            projectCard.setVisibility(View.GONE);
                        }

                        currentDownloadProjId = null;
                        projInfoPref.setProjInfoDownloadStatus(projectPO.getEncryptedId(),DOWNLOADED);
                        finishDownloadThread();
                        clearCache();
                    }

                    // Saves one brochure to Downloads/pdf/<brochure id>/<brochure name>. Both
                    // parts are checked by canonical path first, so an id or name with .. that
                    // leaves the pdf folder fails with IOException. Spaces in the URL become %20,
                    // and the read timeout is one hour (3600 * 1000 ms). Any exception sets
                    // downloadFailed, and the next brochure is still tried.
                    private void downloadPDFFile(NewProjectBrochurePO brochure) {

                        File pdfRoot = new File( getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf");
                        File fileRoot = new File( getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf"+ File.separator + brochure.getId());
                        String dest_file_path = brochure.getName();
                        try {
                            if (!isWithin(pdfRoot, fileRoot) || !isWithin(fileRoot, new File(fileRoot, dest_file_path))) {
                                throw new IOException("Brochure path outside pdf folder: " + brochure.getId() + "/" + dest_file_path);
                            }
                            String src = brochure.getUrl();
                            src = src.replaceAll(" ", "%20");
                            URL url = new URL(src);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(false);
                            urlConnection.setReadTimeout(3600 * 1000);

                            urlConnection.setRequestProperty("User-Agent",
                                    "Mozilla/5.0 ( compatible ) ");
                            urlConnection.setRequestProperty("Accept", "*/*");

                            urlConnection.connect();
                            int lengthOfFile = urlConnection
                                    .getContentLength();

                            File file = new File(fileRoot, dest_file_path);
                            if (fileRoot.exists()) {
                                // File.delete only removes an empty folder, so a folder already
                                // holding a brochure stays, and mkdirs leaves it in place.
                                fileRoot.delete();
                            }
                            fileRoot.mkdirs();
                            FileOutputStream fileOutput = new FileOutputStream( file);           
                            InputStream inputStream = null;
                            int bufferLength = 0;
                            try {
                            int status = urlConnection.getResponseCode();
                            // FileOutputStream has already created the file, so an HTTP status of
                            // 400 or more deletes it before failing.
                            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                                file.delete();
                                throw new IOException("Brochure request failed with status " + status);
                            } else {
                                inputStream = urlConnection.getInputStream();
                            }
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KB chunks until the stream ends or downloadStatus is
                            // cleared; the progress step is added after the loop in either case.
                            while ((bufferLength = inputStream.read(buffer)) > 0
                                    && downloadStatus) {
                                fileOutput.write(buffer, 0, bufferLength);
                            }

                            totalProgress += 100.0/totalFileCount;
                            Log.i("downloadlast",("totalFileCount/totalProgress "+ totalFileCount +"/"+totalProgress + " > pdf"));                   
                            updateProgress(totalProgress,progressBarInd);
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                fileOutput.close();
                                urlConnection.disconnect();
                            }

                        } catch (MalformedURLException e) {
                            downloadFailed = true;
                            e.printStackTrace();
                        } catch (IOException e) {
                            downloadFailed = true;
                            e.printStackTrace();
                        } catch (Exception e) {
                            downloadFailed = true;
                            e.printStackTrace();
                        }

                    }
                    
            		// Saves each price list image as <photo id>.jpg in the priceList folder; a
            		// failed image sets downloadFailed, and the loop continues.
            		public void downloadPriceListPhoto(Context ctx,
            				MarketingCircleNewProjectProfilePO projectPO) {
            			List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();
            			int imageCount = pricelists.size();

                        for (NewProjectPhotoPO pricePhotoPO :pricelists) {
            				String fname = pricePhotoPO.getId()+"" + ".jpg";
            				try {
                                downloadImages(ctx, projectPO.getEncryptedId(), pricePhotoPO.getUrl(), PRICE_LISTS, imageCount,null, fname);
            				} catch (IOException e) {
            					downloadFailed = true;
            					e.printStackTrace();
            				}
            			}
            		}
            		
        			// Saves the site map as image_0.jpg in the elevation folder. The tracking
        			// record then gets a site map count of 1 after the attempt, whether or not the
        			// save succeeded.
        			public void downloadSiteMapImage(Context ctx,
        					MarketingCircleNewProjectProfilePO projectPO, String src,
        					int image, int imgCount) {
        				String fname =  "image_0" + ".jpg";
        				try {
        					downloadImages(activity,projectPO.getEncryptedId(), src, SITE_MAP_IMAGE, imgCount,null, fname);
        				} catch (IOException e) {
        					downloadFailed = true;
        					e.printStackTrace();
        				}
        				TrackProjInfoPO  trackP = new StoredProjPreference(ctx).getTrackProj(projectPO.getEncryptedId());
        				trackP.setEncryptedProjectId(projectPO.getEncryptedId());
        				trackP.setSite_map_count(1);
        				
        				StoredProjPreference stPref = new StoredProjPreference(ctx);
        				stPref.updateTrackProj(projectPO.getEncryptedId(), trackP);
        				
        						}
        			
            		// Saves every floor plan of every unit type as <photo id>.jpg in a folder
            		// named by the photo's type; each failure sets downloadFailed, and the rest
            		// continue.
            		public void downloadFloorPlanBitmap(
            				MarketingCircleNewProjectProfilePO projectPO, List<NewProjectElevationPlanBlockPO> epBlocks) {
            			List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO
            					.getEpUnitTypes();
            			for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
            				List<NewProjectPhotoPO> floorPlans = unitTypePO.getFloorPlans();
            				List<Bitmap> list = new ArrayList<Bitmap>();
            					for (NewProjectPhotoPO photoPO : floorPlans) {
            						try {
            							String fname = photoPO.getId()+"" + ".jpg";
            							
            							downloadImages(activity, projectPO.getEncryptedId(), photoPO
            									.getUrl(), FLR_PLAN, 1, photoPO
            									.getType(), fname);
            							
            						} catch (IOException e) {
            							downloadFailed = true;
            							e.printStackTrace();
            						}
            					}
            				}
            			}
            		
            		// Saves the brochures one after another on the file thread.
            		public void downloadPDF(
            				MarketingCircleNewProjectProfilePO projectPO) {
            			List<NewProjectBrochurePO> lstBrochures = projectPO.getBrochures();
        				for(int i=0;i<lstBrochures.size();i++){
                    		downloadPDFFile(lstBrochures.get(i));
                    	}
            			
            		}

                    // Saves the gallery as image_0.jpg to image_<n-1>.jpg in the images folder,
                    // then records n as the project's image count. These names do not clash with
                    // the site map's image_0.jpg, which lives in the elevation folder.
                    public void downloadGalleryImage(Context ctx, MarketingCircleNewProjectProfilePO projectPO) {

                        List<NewProjectPhotoPO> projectPhotos = projectPO .getPhotos();
                        Bitmap objBitmapOverlay[] = new Bitmap[projectPhotos.size()];
                        List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();                 
                        int imgCount = projectPhotos.size();
                        for (int i = 0; i < imgCount; i++) {
                            String src = projectPhotos.get(i).getUrl();
                            int position = i + 1;
                            String fname = "image_" + i + ".jpg";
                            try {
                                downloadImages(ctx, projectPO.getEncryptedId(), src, PROJ_IMAGE,imgCount, null, fname);
                            } catch (IOException e) {
                                downloadFailed = true;
                                e.printStackTrace();
                            }
                        }
                       

                        TrackProjInfoPO trackP = new StoredProjPreference(ctx).getTrackProj(projId);
                        trackP.setImg_count(imgCount);
                        trackP.setEncryptedProjectId(projectPO.getEncryptedId());

                        StoredProjPreference stPref = new StoredProjPreference(ctx);
                        stPref.updateTrackProj(projId, trackP);

                    }

                    // Custom method to update progress
                    private void updateProgress(final double progress, final ProgressBar progressBarInd) {
                        // Posts to the UI thread through myHandler; a progress of 7.69 rounds to
                        // 8, which sets the bar to 8 and is formatted into the progress text.
                        myHandler.post(new Runnable() {
                            public void run() {
                                progressBarInd.setProgress((int) Math.round(progress));
                                int progressInt = (int) Math.round(progress);
                                String progressVal = String.format(getResources().getString(R.string.download_progress_value),progressInt );
                                progValTV.setText(progressVal);
                                Log.i("progressVal/R.string.val",progressVal + "/"+ getResources().getString( R.string.download_progress_value));
                            }
                        });
                    }

                    // Save an image into the project folder of the given type
                    // and advance the progress
                    private void downloadImages(Context ctx, String projId,
                            String src, int type, int imgCount, String unitType,
                            String fname) throws IOException {
                        // Picks the folder from the type code; for example, FLR_PLAN with unitType
                        // A1 gives DCIM/projs/<projId>/A1. A canonical path check requires the
                        // folder to lie inside DCIM/projs and the file inside the folder, so a
                        // unitType of ../x fails with IOException. The image is then loaded
                        // synchronously, saved, and the progress advanced. A null image fails with
                        // IOException, which callers record in downloadFailed.
                        File fileDir = ctx
                                .getExternalFilesDir(Environment.DIRECTORY_DCIM);
                        File path = null;
                        switch (type) {
                        case PROJ_IMAGE:
                            path = new File(fileDir +"/projs"
                                            + File.separator + projId
                                            + File.separator + IMAGES);
                            break;
                        case FLR_PLAN:
                            path = new File(fileDir +"/projs"
                                    + File.separator + projId
                                    + File.separator + unitType);
                            break;
                        case SITE_MAP_IMAGE:
                            path = new File(fileDir + "/projs"
                                    + File.separator + projId
                                    + File.separator + SITE_MAP);
                            break;
                        case PRICE_LISTS:
                            path = new File(fileDir + "/projs"
                                    + File.separator + projId
                                    + File.separator + PRICELISTS);
                            break;
                        }

                        if (path != null && (!isWithin(new File(fileDir + "/projs"), path)
                                || !isWithin(path, new File(path, fname)))) {
                            throw new IOException("Image path outside project folder: " + path + "/" + fname);
                        }

                        src = src.replaceAll(" ", "%20");
                        
                        Bitmap bitmap = imgLoader.loadImageSync(src);
                        if (bitmap == null) {
                            throw new IOException("Unable to load image: " + src);
                        }
                        JSONCache.saveSingleImageFile(activity, bitmap, path, fname);
                        
                        // update progress bar
                        totalProgress += 100.0/totalFileCount;
                        updateProgress(totalProgress,progressBarInd);
                    }

                    // Whether the target lies inside the base folder
                    private boolean isWithin(File base, File target) throws IOException {
                        // Appends a separator before comparing, so /data/projs2/a does not count
                        // as inside /data/projs; canonical paths resolve . and .. first.
                        String basePath = base.getCanonicalPath() + File.separator;
                        return target.getCanonicalPath().startsWith(basePath);
                    }
                });

        // A queue of one means nothing else is running, so this worker starts now; with a longer
        // queue it waits for finishDownloadThread.
        downloadThreads.add(downloadThread);
        if (downloadThreads.size() == 1) {
            startDownload();
        }
    }
    
    /**
     * Requests garbage collection and finalization, then deletes the cache folder and WebView
     * databases through trimCache.
     */
    public void clearCache(){
    	System.gc();
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
		trimCache(this);
		
    }
    
    /**
     * Narrows displayProjs by the current choices and shows the result sorted. For place L it
     * filters by release type and property type, for O by country and property type; "All" as
     * display type or "0" as country or property type skips that test. The result becomes
     * searchProj, so a later text search looks only through it. Any exception is logged and ends
     * the update.
     */
    public void filterproject( String displayType, String countryType,String propertyType, String sortType) {
        try {
            if (place != null&&displayType!=null&&countryType!=null&&displayProjs!=null&&sortType!=null) {
                searchProj.clear();
                if (place.equalsIgnoreCase("L")) {

                    // No test at all: every project of the category is kept.
                    if (displayType.equalsIgnoreCase("All") && propertyType.equalsIgnoreCase("0"))

                    {
                        filteredProj.clear();
                        filteredProj.addAll(displayProjs);
                    }

                    else if (displayType.equalsIgnoreCase("All")&& !propertyType.equalsIgnoreCase("0"))
                    {

                        // Property type only: a project matches when any entry of its property
                        // type list equals the chosen name, ignoring case.
                        for (MarketingCircleNewProjectProfilePO po : displayProjs)
                        {
                            for (int i = 0; i < po.getPropertyTypeClassification().size(); i++)
                            {
                                if (po.getPropertyTypeClassification().get(i).equalsIgnoreCase(propertyType))
                                {
                                    filteredProj.add(po);
                                }
                            }
                        }

                    } else if (propertyType.equalsIgnoreCase("0")&& !displayType.equalsIgnoreCase("All") ) {

                        // Release type only: the project's release type is compared with the code,
                        // such as "C".
                        for (MarketingCircleNewProjectProfilePO po : displayProjs) {
                            if (po.getReleaseType().equalsIgnoreCase(displayType))
                            {
                                filteredProj.add(po);
                            }
                        }
                        for (MarketingCircleNewProjectProfilePO po : displayProjs)
                        {

                        }

                    }

                    else
                    {
                        // Both tests: the release type and one of the property type entries must
                        // match.
                        for (MarketingCircleNewProjectProfilePO po : displayProjs)
                        {
                            for (int i = 0; i < po.getPropertyTypeClassification().size(); i++)
                            {
                                if (po.getReleaseType().equalsIgnoreCase(displayType)&& po.getPropertyTypeClassification().get(i).equalsIgnoreCase(propertyType))
                                {
                                    filteredProj.add(po);
                                }

                            }
                        }

                    }
                 

                }

                else if (place.equalsIgnoreCase("O"))
                {

                    // Overseas with no country or property type chosen: the category is kept
                    // whole.
                    if (countryType.equalsIgnoreCase("0") && propertyType.equalsIgnoreCase("0")) {
                        filteredProj.clear();
                        filteredProj.addAll(displayProjs);

                    }

                    else if (countryType.equalsIgnoreCase("0") && !propertyType.equalsIgnoreCase("0"))
                    {
                        for (MarketingCircleNewProjectProfilePO po : displayProjs) {
                            for (int i = 0; i < po.getPropertyTypeClassification().size(); i++) {
                                if (po.getPropertyTypeClassification().get(i).equalsIgnoreCase(propertyType))
                                {
                                	filteredProj.add(po);
								}
                                
                            }
                        }

                    } else if (propertyType.equalsIgnoreCase("0")&& !countryType.equalsIgnoreCase("0")) {
                        // Country only: the project's country must equal the chosen country's
                        // name, ignoring case.
                        for (MarketingCircleNewProjectProfilePO po : displayProjs) {

                            if (po.getCountry().equalsIgnoreCase(countryType))
                            {
                                filteredProj.add(po);
                            }
                        }

                    } else {
                        for (MarketingCircleNewProjectProfilePO po : displayProjs) {
                            for (int i = 0; i < po.getPropertyTypeClassification().size(); i++) {
                              
                                if (po.getCountry().equalsIgnoreCase(countryType)&& po.getPropertyTypeClassification().get(i).equalsIgnoreCase(propertyType))
                                {
                                	 filteredProj.add(po);
                                    
                                }
                            }

                        }

                    }

                }
                // sortedProj is empty here because the last call cleared it, so it becomes a copy
                // of the matches to sort.
                sortedProj.addAll(filteredProj);

                if (sortType.equalsIgnoreCase("Featured Project"))
                {
                    // Featured orders by usage count from low to high, and a count that is not an
                    // integer counts as 0. With counts "5", "2" and "x" the order is x (0), 2, 5.
                    Collections.sort(sortedProj, new Comparator<MarketingCircleNewProjectProfilePO>() {
                        @Override
                        public int compare(MarketingCircleNewProjectProfilePO po1, MarketingCircleNewProjectProfilePO po2) {
                            // a project without a numeric usage count (e.g. a new launch) counts as 0
                            int poInt1 = StringUtil.isInteger(po1.getUsageCount()) ? Integer.parseInt(po1.getUsageCount()) : 0;
                            int poInt2 = StringUtil.isInteger(po2.getUsageCount()) ? Integer.parseInt(po2.getUsageCount()) : 0;
                            
                            return  poInt1 - poInt2;
                        }
                    });
                }

                // The comparator's flag is false for the label's own direction and true for the
                // reversed label.
                if (sortType.equalsIgnoreCase("Developer (a to z)"))
                    Collections.sort(sortedProj,
                            new MarketingCircleNewProjectProfilePOSortByDeveloperComparator(
                                    false));

                if (sortType.equalsIgnoreCase("Developer (z to a)"))
                    Collections.sort(sortedProj,
                            new MarketingCircleNewProjectProfilePOSortByDeveloperComparator(
                                    true));

                if (sortType.equalsIgnoreCase("T.O.P Date (new to old)"))
                    Collections.sort(sortedProj,
                            new MarketingCircleNewProjectProfilePOSortByTopDateComparator(
                                    false));

                if (sortType.equalsIgnoreCase("T.O.P Date (old to new)"))
                    Collections.sort(sortedProj,
                            new MarketingCircleNewProjectProfilePOSortByTopDateComparator(
                                    true));

                List<MarketingCircleNewProjectProfilePO> emptyFieldProjects = new ArrayList<MarketingCircleNewProjectProfilePO>();
                List<MarketingCircleNewProjectProfilePO> fullFieldProjects = new ArrayList<MarketingCircleNewProjectProfilePO>();

                // District and tenure sorts put projects missing the field at the end in either
                // direction. An empty or "0" district, or an empty tenure, goes to
                // emptyFieldProjects in its current order, and only the rest are sorted.
                if (sortType.equalsIgnoreCase("District (1 to 28)")|| sortType.equalsIgnoreCase("District (28 to 1)")) {
                    for (int i = 0; i < sortedProj.size(); i++) {
                        MarketingCircleNewProjectProfilePO tempPO = sortedProj
                                .get(i);
                        if (tempPO.getDistrict().equalsIgnoreCase("")||tempPO.getDistrict().equalsIgnoreCase("0")) {
                            emptyFieldProjects.add(tempPO);
                        } else {
                            fullFieldProjects.add(tempPO);
                        }

                    }
                }

                else if (sortType.equalsIgnoreCase("Tenure (Freehold to Leasehold)")|| sortType.equalsIgnoreCase("Tenure (Leasehold to Freehold)")) {
                    for (int i = 0; i < sortedProj.size(); i++) {
                        MarketingCircleNewProjectProfilePO tempPO = sortedProj.get(i);
                        if (StringUtil.isNullOrEmpty(tempPO.getTenure())) {
                            emptyFieldProjects.add(tempPO);
                        } else {
                            fullFieldProjects.add(tempPO);
                        }
                    }

                }

                if (sortType.equalsIgnoreCase("District (1 to 28)")) {
                    Collections.sort(fullFieldProjects, new MarketingCircleNewProjectProfilePOSortByDistrictComparator( false));
                    sortedProj.clear();
                    sortedProj.addAll(fullFieldProjects);
                    sortedProj.addAll(emptyFieldProjects);
                }

                if (sortType.equalsIgnoreCase("District (28 to 1)")) {
                    Collections.sort(fullFieldProjects, new MarketingCircleNewProjectProfilePOSortByDistrictComparator(true));
                    sortedProj.clear();
                    sortedProj.addAll(fullFieldProjects);
                    sortedProj.addAll(emptyFieldProjects);
                }
                
                if (sortType.equalsIgnoreCase("Tenure (Freehold to Leasehold)")) {
                    Collections.sort(fullFieldProjects, new MarketingCircleNewProjectProfilePOSortByTenureComparator( false));
                    sortedProj.clear();
                    sortedProj.addAll(fullFieldProjects);
                    sortedProj.addAll(emptyFieldProjects);
                }
                
                if (sortType.equalsIgnoreCase("Tenure (Leasehold to Freehold)")) {
                    Collections.sort(fullFieldProjects, new MarketingCircleNewProjectProfilePOSortByTenureComparator( true));
                    sortedProj.clear();
                    sortedProj.addAll(fullFieldProjects);
                    sortedProj.addAll(emptyFieldProjects);
                }

                // The sorted result becomes the base of text search.
                searchProj.addAll(sortedProj);

                // showprojects copies a non-empty list into showProjs, which is why the two
                // scratch lists can be cleared right after.
                showprojects(sortedProj);
                sortedProj.clear();
                filteredProj.clear();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts loadListViewProjects for the given list to the UI thread from a new thread.
     */
    private void loadBothProjectData(final List<MarketingCircleNewProjectProfilePO> allProjects) {
        Thread t = new Thread() {
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {

                        loadListViewProjects(allProjects);

                    }
                });

            }
        };
        t.start(); // spawn thread
    }

    /**
     * An empty list is redrawn at once. A non-empty one is copied into showProjs and redrawn from
     * a new thread that posts to the UI thread, where the count is also updated and
     * onTrimMemory(30) clears the caches.
     */
    public void showprojects(List<MarketingCircleNewProjectProfilePO> projects) {
        if (projects.size() == 0 || projects == null) {
            showProjs = new ArrayList<MarketingCircleNewProjectProfilePO>(); // a list still to be shown is shown empty too
            loadListViewProjects(projects);
            populateNumProjectTextView(projects);
        } else {
            showProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
            showProjs.addAll(projects);
            Thread t = new Thread() {
                public void run() {
                    try {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // This already runs on the UI thread, so runOnUiThread executes
                                // the list load at once, before the count is updated.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        loadListViewProjects(showProjs);
                                    }
                                });
                                populateNumProjectTextView(showProjs);
                                onTrimMemory(30);
                            }

                        });
                        // The thread sleeps 300 ms after posting and then ends.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start(); // spawn thread
        }

    }
    
	/**
	 * Splits the projects of allProjs into the four category lists; the argument is only checked
	 * for null and counted in the log. The four branches cover every pair of local flag and
	 * own-agency match, so each project lands in exactly one list. The local list is shown by
	 * default and becomes the search base. If a category was chosen before, its button is clicked
	 * again to restore that category and its filters.
	 */
	public void categorizeProjects(List<MarketingCircleNewProjectProfilePO> allprojs){
		if(allprojs!=null){
			displayProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
		LocalProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
		OverseaProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
		OtherLocalProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();
		OtherOverseaProjs = new ArrayList<MarketingCircleNewProjectProfilePO>();

		String ownagencyname = UserPreference.getAgencyName(activity);
		System.out.println("ownagencyname" + ownagencyname);
		System.out.println("Total proj" + allprojs.size());
		for (int i = 0; i < allProjs.size(); i++) {
			MarketingCircleNewProjectProfilePO p = allProjs.get(i);
			if (p.getIsLocal() && p.getAgency().equalsIgnoreCase(ownagencyname)) {
				LocalProjs.add(p);

			} else if (!p.getIsLocal() && p.getAgency().equalsIgnoreCase(ownagencyname)) {
				OverseaProjs.add(p);

			} else if (p.getIsLocal() && !p.getAgency().equalsIgnoreCase(ownagencyname)) {
				OtherLocalProjs.add(p);

			} else if (!p.getIsLocal()
					&& !p.getAgency().equalsIgnoreCase(ownagencyname)) {
				OtherOverseaProjs.add(p);

			}
		}
		displayProjs.clear();
		displayProjs.addAll(LocalProjs);
		searchProj.clear(); // a search looks through the list shown, until a filter runs
		searchProj.addAll(displayProjs);
		showprojects(displayProjs);
		if (categoryButton != null) categoryButton.performClick();
		}

	}

    /**
     * With no text, shows searchProj as it is. Otherwise it shows the projects of searchProj whose
     * name, developer, agency or address contains the text, all lowercased in the device locale;
     * typing "view" keeps a project named Park View. When resumeDownload is true and allProjs is
     * empty, an empty search first sleeps in 500 ms steps until the flag clears.
     */
    public void searchProjects() {

        txtLength = searchEditText.length();

        sorted_List.clear();

        if (txtLength == 0) {

            if(resumeDownload == true && allProjs.size() == 0){
            	Log.i("loopingtest","dummy task start..."+ allProjs.size() + ">>"+resumeDownload);
            while(resumeDownload == true){
            	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            Log.i("loopingtest","dummy task end..."+ allProjs.size() + ">>"+resumeDownload);
            }
            showprojects(searchProj);
        } else if (txtLength > 0) {

            String charText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
            for (final MarketingCircleNewProjectProfilePO po : searchProj) {

                if ((po.getProjectName().toLowerCase(Locale.getDefault()).contains(charText))
                        || (po.getDeveloper().toLowerCase(Locale.getDefault()).contains(charText))
                        || (po.getAgency().toLowerCase(Locale.getDefault()).contains(charText))
                        || (po.getAddress().toLowerCase(Locale.getDefault()).contains(charText))) {
                    sorted_List.add(po);
                }

            }

            showprojects(sorted_List);
        }

    }
    
    
    @Override
    void setViews() {

    }

    /**
     * Creates a new adapter that shares the download queue and sends a card's download request to
     * downloadIndividualProj, attaches it, and hides the keyboard whenever the list's scroll state
     * changes.
     */
    private void loadListViewProjects(List<MarketingCircleNewProjectProfilePO> allProjects) {
    	System.out.println("loadListViewProjects");
         projLstVAdapter = new NPMProjectSelectionAdapter(this, allProjects, downloadThreads,
                 new NPMProjectSelectionAdapter.StartDownloadInterface() {
                     @Override
                     public void startDownloadThread(MarketingCircleNewProjectProfilePO project, RelativeLayout projectCard) {
                         downloadIndividualProj(projectCard, project);
                     }
                 });
         projLstVAdapter.notifyDataSetChanged();
 		resultListView.setAdapter(projLstVAdapter);
         projLstVAdapter.splitProjects();

        resultListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById( R.id.project_searchbar) .getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

        });
                  
    }

    // Load Communication listviews
    public class LoadCommunicationAsyncTask extends
            AsyncTask<Void, Void, Void> {
        /**
         * Shows a placeholder dialog and a progress dialog, parses the announcements and
         * notifications of jsonMain again in the background with isFirst true, then closes both
         * and opens the real communication dialog.
         */
        ProgressDialog progressDialog;

        CommunicationsDialog tempdialog = new CommunicationsDialog(
                activity, activity);

        @Override
        public void onPreExecute() {
            // a new dialog is shown when loading ends, so no open one is refreshed from the background
            communicationDialog = null;
            tempdialog.show();
            progressDialog = ProgressDialog.show(activity,
                    "Retrieving communications...",
                    "This may take for awhile....", false);

        }

        @Override
        protected Void doInBackground(Void... params) {
            loadAnnounceFromJSON(jsonMain, true);
            loadNotiFromJSON(jsonMain, true);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            tempdialog.dismissDialog();
            progressDialog.dismiss();
            settingPopup.setVisibility(View.INVISIBLE);
            communicationDialog = new CommunicationsDialog(
                    activity, activity).show();

        }
    }

    /**
     * Opens the project screen for one project, with the progress dialog shown around the call.
     */
    public class LoadDisplayAsyncTask extends AsyncTask<Void, Void, Void> {
        private MarketingCircleNewProjectProfilePO po;

        public LoadDisplayAsyncTask(MarketingCircleNewProjectProfilePO po) {
            this.po = po;
        }

        @Override
        public void onPreExecute() {

            activity.showProgressDialog();
            Log.i("clickProjCard", "showDialog...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i("encryptProjId", po.getEncryptedId());
            Intent intent = new Intent(getApplicationContext(),
                    ProjectInformationMainActivity.class);
            intent.putExtra("encryptedProjectId", po.getEncryptedId());
            startActivity(intent);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.i("clickProjCard", "hide Dialog...");
            activity.hideProgressDialog();

        }
    }

    /**
     * Builds the paged card layout for pList between showing and hiding the progress dialog.
     */
    public class LoadDisplayProjectsAsyncTask extends AsyncTask<Void, Void, Void> {
        private List<MarketingCircleNewProjectProfilePO> pList;

        public LoadDisplayProjectsAsyncTask(List<MarketingCircleNewProjectProfilePO> pList) {
            this.pList = pList;
        }

        @Override
        public void onPreExecute() {

            activity.showProgressDialog();
            Log.i("clickProjCard", "showDialog...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadDisplay(pList);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.i("clickProjCard", "hide Dialog...");
            activity.hideProgressDialog();
        }

    }
   
    /**
     * Reports every fling as handled.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
            return true;
        }
    }

    /*
     * Load the agency logo in the background
     */
    private class RetrieveAgencyLogoDrawableAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fetches the logo from an address built from the agency id between the prefix and suffix
         * in Constants, and stores it in the static AGENCY_LOGO_DRAWABLE.
         */
        private Context ctx;

        public RetrieveAgencyLogoDrawableAsyncTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = Constants.AGENCY_LOGO_PREFIX + UserPreference.getAgency(ctx) + Constants.AGENCY_LOGO_SUFIX;
            AGENCY_LOGO_DRAWABLE = ImageUtil.getBitmapDrawableFromURL(activity, url);
            return null;
        }
    }

    /**
     * Runs searchProjects on the UI thread after an empty background step, between showing and
     * hiding the progress dialog.
     */
    public class SearchProjectsAsync extends AsyncTask<Void, Void, Void> {
        private HashMap<String, String> initProj;
        private String p;

        public SearchProjectsAsync(HashMap<String, String> intiProj, String p) {
            initProj = initProj;
            this.p = p;
        }

        @Override
        protected void onPreExecute() {
            activity.showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            searchProjects();
            activity.hideProgressDialog();
        }
    }

    /*
     * Update for every Download Project Interface
     */
    public interface UpdateProgressDownloadCallBack {
        /**
         * Reports a download's progress as a whole number.
         */
        public void updateProgressDownload(int progress);
    }

    /**
     * Clears the static pages list and rebuilds the paged layout and the count from displayProjs
     * in the background.
     */
    public class showProjectsAsync extends
            AsyncTask<Void, Void, Void> {
        private Context context;

        public showProjectsAsync(Context c) {
            this.context = this.context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(!pages.isEmpty()){pages.clear();}
            loadDisplay(displayProjs);
            populateNumProjectTextView(displayProjs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
