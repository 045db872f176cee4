/*
 * Shows one project's information screen, with module fragments swapped into a content area under
 * a sliding side menu of tabs. onCreate reads the project id from the launching intent, wires the
 * menu and calls checkLogin, which logs in again through LoginAsyncTask when needed and then runs
 * OffLineProjectLoadAsyncTask. That task reads the cached project JSON from app storage and hands
 * it to loadFromJSON. loadFromJSON maps it into the static projectPO, saves the elevation plan to
 * local tables on a worker thread, shows the first fragment and applies per-tab access rights.
 * Background refresh tasks then fetch newer data from the server into the same cache for the next
 * load. Tab callbacks from BoucingTabDelegate drive fragment switching, and broadcast receivers
 * registered in onResume refresh the current fragment on server pushes.
 */
package sg.eldaza.lpi.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.slidingmenu.lib.SlidingMenuActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.NotificationSoundUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.BoucingTabDelegate;
import sg.eldaza.lpi.component.BouncingTabView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.dao.ElevationPlanBlockDao;
import sg.eldaza.lpi.dao.ElevationPlanUnitDao;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.fragment.AgentManagementFragment;
import sg.eldaza.lpi.fragment.BaseFragment;
import sg.eldaza.lpi.fragment.ClientManagementFragment;
import sg.eldaza.lpi.fragment.CoreTeamFragment;
import sg.eldaza.lpi.fragment.DutyRosterFragment;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;
import sg.eldaza.lpi.fragment.ManagementViewFragment;
import sg.eldaza.lpi.fragment.PhotoGalleryFragment;
import sg.eldaza.lpi.fragment.ProjectDetailsFragment;
import sg.eldaza.lpi.fragment.SiteMapFragment;
import sg.eldaza.lpi.fragment.StatusViewFragment;
import sg.eldaza.lpi.fragment.SummaryFragment;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.LoginAsyncTask;

/**
 * Acts as the BoucingTabDelegate for the menu tabs, so their turnOn, turnOff, stateWillChange and
 * spinner callbacks land here; the static fields below are read by fragments and other screens, so
 * opening another project overwrites them for everyone.
 */
public class ProjectInformationMainActivity extends SlidingMenuActivity implements BoucingTabDelegate {
	public static String USER_ROLE;
	public static String projName;
	public static String encryptedProjectId;
	public static NewProjectElevationPlanUnitPricePO selectedPriceTypePO = new NewProjectElevationPlanUnitPricePO();
	public static List<View> cellLayoutList = new ArrayList<View>();
	
	public static RelativeLayout unitsContainer;
	/**
	 * Re-entry guard for the menu and home buttons: it is cleared and set back inside the same
	 * UI-thread runnable, and a press arriving while it is false is ignored.
	 */
	private static boolean menuBtnPressState = true;

	/**
	 * Set in saveElevationPlanToLocalDB to the first price type, or to the last one whose default
	 * indicator is "1"; it stays null when the project has no price types.
	 */
	public static NewProjectPriceTypePO defaultPriceTypeId = null;
	/**
	 * Set true by onNotice when a push carries npm "yes"; nothing in this class sets it back to
	 * false.
	 */
	public static boolean elevationPlanUpdated = false;
	
	public static HashMap<String, HashMap<String, String>> allProjMap;
	public static MarketingCircleNewProjectProfilePO projectPO;
	/**
	 * Gates both background refresh tasks; this class only reads it, so refreshes happen only when
	 * other code has set it true.
	 */
	public static boolean SYNC_STATUS;
	/**
	 * Null means a normal launch that opens project details; any non-null extra opens the
	 * elevation plan directly and skips currency setup and access control in loadFromJSON.
	 */
	public static String isFromNotification;
	public static List<NewProjectPriceTypePO> priceTypes;
	/**
	 * Filled from the loaded project on the worker thread started by loadFromJSON, so fragments
	 * may see the previous project's list until that thread has run.
	 */
	public static List<NewProjectPriceTypePO> priceType;
	RelativeLayout mainContainer;
	int GLOBAL_TOUCH_POSITION_X = 0;
	int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
	private ObjectMapper mapper;
	private ImageView menuImage;
	public MarketingCircleNewProjectProfilePO projectPOAct = null;
	public NewProjectAppointmentPO currentApptAct = null;
	public String currentBlkAct = null;
	private ImageView homeImage;
	public HashMap<String, View> downloads;
	public boolean summaryFlag = true;
	public boolean downloadFlag = true;
	public boolean isLoading = false;
	private BouncingTabView clientTab;
	private BouncingTabView projectTab;
	private BouncingTabView elevationTab;
	private BouncingTabView summaryTab;
	private BouncingTabView projectTeamTab;
	private BouncingTabView agentTab;
	private BouncingTabView dutyTab;
	private BouncingTabView statusViewTab;
	private BouncingTabView mgtTab;
	private boolean loadQueue = false;
	private BaseFragment currentFragment = null;
	/**
	 * Gives the anonymous runnables and inner task classes a short handle to this activity.
	 */
	private ProjectInformationMainActivity activity = this;
	private ProgressDialog progressDialog;
	private Drawable[] splashArray;
	private boolean initLoad = true;
	/**
	 * Starts at 3, the module number that refreshSubContainer maps to project details.
	 */
	public int currentModule = 3;
	/**
	 * The dateUpd of the loaded project, sent as the dateLoad parameter of both refresh requests.
	 */
	public String dataLastLoadProjInfo;
	public List<View> pdfViewList;
	private ElevationPlanBlockDao blockdb;
	private ElevationPlanUnitDao unitdb;
	public MarketingCircleNewProjectProfilePO projectPOSum;
	
	private List<CurrencyConverter> currencyList;

	private TextView net_state;

	/**
	 * TRIM_MEMORY_RUNNING_CRITICAL is lower than every background trim level, so clear also runs
	 * whenever the app is trimmed in the background.
	 */
	@Override
	public void onTrimMemory(int level) {

        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            clear();
        }
    }

	/**
	 * The launching intent must carry extras, since getExtras() is dereferenced directly;
	 * encryptedProjectId and isFromNotification are read before any view work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		encryptedProjectId = this.getIntent().getExtras().getString("encryptedProjectId");
		
		isFromNotification = this.getIntent().getExtras().getString("isFromNotification");
		Log.e("encryptedProjectId", encryptedProjectId);
		
		Log.i("clickProjCard", "on create projInfoAct...");
		// The content view is only an empty container; fragments are placed into its
		// fragment_content area later, and the menu layout becomes the view revealed behind it.
		setContentView(R.layout.empty_container);
		// set the Behind View
		setBehindContentView(R.layout.menu);
		pdfViewList = new ArrayList<View>();

		blockdb = new ElevationPlanBlockDao(this);
		unitdb = new ElevationPlanUnitDao(this);

		// Called from onCreate, which already runs on the UI thread, so this runnable executes at
		// once and every tab field is assigned before checkLogin starts loading.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				int windowScreenWidth = wm.getDefaultDisplay().getWidth();
				int menuWidth = (int) (getResources().getDimension(R.dimen.menu_width));
				// The behind offset is how much of the content stays visible when the menu is
				// open, so the menu shows exactly menu_width; for a 1280 px screen and a 300 px
				// menu the offset is 980.
				setBehindOffset(windowScreenWidth - menuWidth);
				// Scale 0.5 makes the menu scroll at half the speed of the content as it slides.
				setBehindScrollScale(0.5F);

				menuImage = (ImageView) findViewById(R.id.imageview_menu);
				menuImage.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						new Thread(new Runnable() {
							public void run() {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										// The flag is cleared before toggle() and restored after
										// it, so only one toggle runs per pass even if doAction
										// fires again quickly.
										if (menuBtnPressState == true) {
											menuImage.setEnabled(false);
											menuBtnPressState = false;
											toggle();
											menuImage.setEnabled(true);
											menuBtnPressState = true;
										}
									}
								});
							}
						}).start();
					}
				});

				// The home button lives in the menu layout, so it is looked up through getMenuView
				// rather than the activity's content.
				homeImage = (ImageView) getMenuView().findViewById(R.id.imageview_home);
				homeImage.setOnTouchListener(new View.OnTouchListener() {

					private Drawable drawableOriginal;
					private Drawable backgroundOriginal;

					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						// Read now: the framework recycles the event once this returns.
						final int action = event.getAction() & MotionEvent.ACTION_MASK;
						new Thread(new Runnable() {
							@Override
							public void run() {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Touches on the home button count only while the menu is
										// open and no other press is being handled.
										if (isMenuShowing() && menuBtnPressState == true) {

											menuBtnPressState = false;

											// The first touch caches the button's own image so
											// that UP and CANCEL can restore it after the pressed
											// look.
											if (drawableOriginal == null) {
												drawableOriginal = ((ImageView) v).getDrawable();
											}

											switch (action) {

											case MotionEvent.ACTION_DOWN:
												backgroundOriginal = v.getBackground();
												((ImageView) v).setBackgroundResource(R.drawable.lpi_main_s);
												break;

											// Releasing the button starts FakeLoadingAsyncTask,
											// which shows the spinner and then calls goBackHome to
											// leave the screen.
											case MotionEvent.ACTION_UP:

												// Async load and then perform
												// the goBackHome intent
												new FakeLoadingAsyncTask(getApplicationContext()).execute();
												((ImageView) v).setImageDrawable(drawableOriginal);
												v.setBackgroundDrawable(backgroundOriginal);
												break;

											case MotionEvent.ACTION_CANCEL:
												((ImageView) v).setImageDrawable(drawableOriginal);
												v.setBackgroundDrawable(backgroundOriginal);
												break;
											}

											menuBtnPressState = true;
										}
									}
								});
							}
						}).start();
						// Returning true consumes the whole gesture, which keeps the later UP and
						// CANCEL events coming to this listener.
						return true;
					}
				});

				projectTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_projectInfo);
				elevationTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_elevationPlan);
				// A normal launch highlights the project tab, a notification launch the elevation
				// tab; initLoad is true here so turnOn restyles the tab although the menu is not
				// showing yet.
				if (isFromNotification == null) {
					projectTab.selected = true;
					initLoad = true;
					turnOn(projectTab, projectTab.getOnClickImageRes());	
				} else {
					elevationTab.selected = true;
					turnOn(elevationTab, elevationTab.getOnClickImageRes());
				}
				clientTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_clientMgt);
				agentTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_agentMgt);
				dutyTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_dutyRoster);
				statusViewTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_statusView);
				mgtTab = (BouncingTabView) getMenuView().findViewById(R.id.bouncingtab_mgtView);
				
				summaryTab = (BouncingTabView) getMenuView().findViewById(
						R.id.bouncingtab_summary);
				projectTeamTab = (BouncingTabView) getMenuView().findViewById(
						R.id.bouncingtab_projectTeam);

			}
		});

		// Runs after the menu wiring above, because the load path calls implementAccessControl on
		// these tab fields.
		checkLogin();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Requests garbage collection and finalization, then empties the app cache; it runs from
	 * onStop and on critical memory trims.
	 */
	private void clear() {
		System.gc();
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		trimCache(getApplicationContext());
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		clear();
	}
	
	/**
	 * Deletes the whole cache directory, including the directory itself, then two WebView database
	 * files; any exception is swallowed so cache cleanup never breaks the caller.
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
	 * Deletes depth-first and stops at the first failure: for cache/a/f it removes f, then a, then
	 * cache; a plain file skips the loop and is deleted directly, and a null argument returns
	 * true.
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

		// The directory is now empty so delete it
		return dir == null || dir.delete();
	}

	/**
	 * Reads numUnattendedClients from the project response: 3 shows the menu badge with "3", while
	 * 0 or a negative count hides it; a missing key is logged and the badge is left unchanged.
	 */
	public void updateUnattendedClientNumber(JSONObject json) {
		try {
			int count = json.getInt("numUnattendedClients");
			TextView tv = (TextView) this.findViewById(R.id.textView_menuUnattendedCount);
			if (count > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(count + "");
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
	}

	/**
	 * Forces a fresh login when none is stored or the last one is over an hour old; with a last
	 * login at 10:00, a check at 11:05 logs in again, while one at 10:59 loads at once.
	 */
	private void checkLogin() {

		String lastLoginDateStr = UserPreference.getUserLastLoginDate(this);
		if (lastLoginDateStr != null) {

			Date lastLoginDate = DateUtil.convert(lastLoginDateStr, "yyyy-MM-dd HH:mm:ss");
			Date lastLoginPlusHour = DateUtil.addHour(lastLoginDate, 1);

			Date curDate = new Date();

			if (lastLoginPlusHour.before(curDate)) {
				Log.e("Login verify", "**** IS 1 hour later.. need to login ******");
				LoginAsyncTask request = new LoginAsyncTask(this, new LoginAsyncTask.LoginSuccessInterface() {
					@Override
					public void checkLoginSuccess(boolean isLogin) {
						// The project is loaded whatever isLogin reports, so the cached data still
						// shows when the login fails.
						loadProject();
					}
				});
				request.execute();
			} else {
				Log.e("Login verify", "### IS within 1 hour ####");
				loadProject();
			}
		} else {
			Log.e("Login verify", "**** no last login.. need to login ******");
			LoginAsyncTask request = new LoginAsyncTask(this, new LoginAsyncTask.LoginSuccessInterface() {
				@Override
				public void checkLoginSuccess(boolean isLogin) {
					loadProject();
				}
			});
			request.execute();
		}
	}

	/**
	 * Expects the project under the key newProjectPO; a missing key is only logged, while a
	 * Jackson failure shows an alert and leaves projectPO unchanged.
	 */
	private void loadFromJSON(JSONObject json) {
		Log.i("getCacheDir", getCacheDir().toString());

		try {
			JSONObject projectObj = (JSONObject) json.get("newProjectPO");

			try {
				// The shared mapper ignores unknown properties, so extra fields in the server JSON
				// do not fail the mapping.
				projectPO = getJacksonObjMapper().readValue(projectObj.toString(),
						MarketingCircleNewProjectProfilePO.class);

				Log.i("projectPO", projectPO.getProjectName());

				USER_ROLE = projectPO.getUserRole();

				projName = projectPO.getProjectName();

				projectPOAct = projectPO;
				dataLastLoadProjInfo = projectPO.getDateUpd();

				// The database save runs off the UI thread, so the price-type statics it sets may
				// not be ready when the first fragment is created.
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveElevationPlanToLocalDB(projectPO);
					}
				}).start();

				if (isFromNotification == null) {
					Log.i("sequences", "after runnable saveEle...");

					// Marks the currency whose short name equals the project's base currency; the
					// match is case-sensitive, and if none matches, no currency is selected.
					currencyList = Constants.getCurrencyConverter();
					for (CurrencyConverter cc : currencyList) {
						cc.setSelectedCurrency(cc.getCurrencyShortName().equals(projectPO.getBaseCurrency()));
					}
					// loadFromJSON is reached from onPostExecute on the UI thread, so this runs at
					// once, before the access control below.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showProjectDetailsFragment();
						}
					});

					// Access control runs only on the normal path; after a notification launch the
					// tabs keep their layout visibility.
					this.implementAccessControl();
					updateUnattendedClientNumber(json);
				} else {
					// The notification path opens the elevation plan without a slide animation and
					// records it as currentFragment so push refreshes reach it.
					ElevationPlanFragment newFragment = new ElevationPlanFragment();						
					currentFragment = newFragment;					
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_content, newFragment);
					transaction.addToBackStack(null);					
					transaction.commit();					
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				UIUtil.getAlertDialogWithoutTitle(activity, "Unable to load project data.").show();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				UIUtil.getAlertDialogWithoutTitle(activity, "Unable to load project data.").show();
			} catch (IOException e) {
				e.printStackTrace();
				UIUtil.getAlertDialogWithoutTitle(activity, "Unable to load project data.").show();
			}

		} catch (JSONException e) {
			Log.e("JSONError", e.toString());
		}
	}
	
	
	// Check if got any downloaded project json in the sdcard
		// YES: grab the last load date and projid --> download project if anything new (AKA Background BG Service)
		// NO: show dialog: Connect to network.
		private void loadProject() {
			new OffLineProjectLoadAsyncTask(encryptedProjectId, true)
					.execute();
		}
		
		/**
		 * Posts loadNewProjectsById with the app's version name and, when the response holds
		 * newProjectPO, writes it to the cache as file kind 2; network work must stay off the UI
		 * thread, hence the worker thread.
		 */
		private void updateElevationBackgroundTask() {
			if(SYNC_STATUS == true){
				System.out.println("updateElevationBackgroundTask");
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						try {
							PackageInfo packageInfo = getPackageManager().getPackageInfo(
									getPackageName(), 0);
							String version = packageInfo.versionName;
							String url = "https://www.project-server.example/mobile/ipad/loadNewProject.mobile4";
							Map<String, String> parametersMap = new HashMap<String, String>();
							parametersMap.put("action", "loadNewProjectsById");
							parametersMap.put("newProjectId", encryptedProjectId);
		
							parametersMap.put("username", UserPreference.getEmail(activity));
							parametersMap.put("dateLoad", dataLastLoadProjInfo);
							parametersMap.put("version", version);
							parametersMap.put("appName", "New Projects");
		
							try {
								JSONObject json = JSONHTTPPoster.doPost(activity, url, parametersMap);
								// A response without newProjectPO raises JSONException, caught
								// below, so nothing is written in that case.
								JSONObject projectObj = (JSONObject) json.get("newProjectPO");
		
								if (projectObj != null) {
									JSONCache.saveSingleProjFileToDrive(getApplicationContext(),
											getExternalFilesDir(Environment.DIRECTORY_DCIM), json,
											encryptedProjectId, projectObj.optString("dateUpd"), 2);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
					}
				}).start();
			}
		}
	
	/**
	 * Posts loadNewProjectsDetailsById and writes the result as file kind 1, the kind
	 * OffLineProjectLoadAsyncTask reads, so the next opening of this project shows the fetched
	 * data.
	 */
	private void updateProjDetBackgroundTask() {
		if(SYNC_STATUS == true){
			new Thread(new Runnable() {
				public void run() {
					String url = "https://www.project-server.example/mobile/ipad/loadNewProject.mobile4";
					Map<String, String> parametersMap = new HashMap<String, String>();
					parametersMap.put("action", "loadNewProjectsDetailsById");
					parametersMap.put("newProjectId", encryptedProjectId);
					parametersMap.put("username", UserPreference.getEmail(activity));
					parametersMap.put("dateLoad", dataLastLoadProjInfo);

					try {
						JSONObject json = JSONHTTPPoster.doPost(activity, url, parametersMap);
						JSONObject projectObj = (JSONObject) json.get("newProjectPO");

						if (projectObj != null) {
							JSONCache.saveSingleProjFileToDrive(getApplicationContext(),
									getExternalFilesDir(Environment.DIRECTORY_DCIM), json, encryptedProjectId,
									projectObj.optString("dateUpd"), 1);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	/**
	 * Reads the cached project JSON for encProjId off the UI thread, then parses and loads it on
	 * the UI thread; with no cache it tells the user and closes the screen.
	 */
	public class OffLineProjectLoadAsyncTask extends AsyncTask<Void, Void, Void> {

		private String encProjId;
		private boolean showProgress;
		private String jStr;

		public OffLineProjectLoadAsyncTask(String encProjId, boolean showProgress) {
			this.encProjId = encProjId;
			this.showProgress = showProgress;
		}

		@Override
		public void onPreExecute() {
			if (showProgress) {
				activity.showProgressDialog();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// File kind 1 here matches what updateProjDetBackgroundTask writes.
			jStr = JSONCache.readSingleProjFileFromDrive(getApplicationContext(),
					getExternalFilesDir(Environment.DIRECTORY_DCIM), encProjId, 1);
			return null;
		}

		@Override
		public void onPostExecute(Void reuslt) {

			Log.i("projID/jStr", encryptedProjectId + "/" + jStr);
			// A null or empty read means no cached copy exists, which leads to the dialog below.
			if (!StringUtil.isNullOrEmpty(jStr)) {

				try {
					JSONObject jsonFromFile = new JSONObject(jStr);
					loadFromJSON(jsonFromFile);
					Log.i("offlineLoad", "Done!");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				/***** construct dialog *******/
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("No downloaded data!")
						.setMessage(
								"No offline cached content to display for this project. " + "Please connect to the network to proceed.")
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Without cached data there is nothing to display, so closing the
								// dialog also finishes the activity.
								activity.finish();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			// Hidden only after loadFromJSON returns, so the spinner covers the parse and the
			// first fragment transaction.
			if (showProgress) {
				activity.hideProgressDialog();
			}
			// The details refresh is started whether or not a cached copy was found; it only does
			// anything while SYNC_STATUS is true.
			updateProjDetBackgroundTask();
		}
	}

	/**
	 * Replaces this project's stored blocks and units by deleting them before inserting, so
	 * repeated loads leave no duplicates; each unit is stamped with its block name, block id and
	 * project id before insertion.
	 */
	private void saveElevationPlanToLocalDB(MarketingCircleNewProjectProfilePO projectPO) {
		List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();
		blockdb.open();
		unitdb.open();
		blockdb.deleteBlockByProjectId(projectPO.getEncryptedId());
		unitdb.deleteUnitByProjectId(projectPO.getEncryptedId());
		NewProjectElevationPlanBlockPO blockPO;
		NewProjectElevationPlanUnitPO unitPO;
		if (epBlocks != null) {
			for (Iterator it = epBlocks.iterator(); it.hasNext();) {
				blockPO = ((NewProjectElevationPlanBlockPO) it.next());
				blockdb.addBlock(blockPO);
				List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();

				if (units != null) {
					for (Iterator u = units.iterator(); u.hasNext();) {
						unitPO = ((NewProjectElevationPlanUnitPO) u.next());
						unitPO.setBlock(blockPO.getName());
						unitPO.setBlockId(blockPO.getId());
						unitPO.setProjectId(projectPO.getEncryptedId());
						unitdb.addUnit(unitPO);
					}
				}
			}
		}
		// The project must supply a non-null price type list, and each entry a non-null default
		// indicator.
		priceType = projectPO.getPriceTypes();
		if (priceType.size() > 0) {
			defaultPriceTypeId = priceType.get(0);
		}
		// Every entry marked "1" overrides the choice, so the last one wins: with indicators "0",
		// "1", "1" the third entry becomes the default.
		for (int i = 0; i < priceType.size(); i++) {
			if (priceType.get(i).getDefaultDisplayInd().equals("1")) {
				defaultPriceTypeId = priceType.get(i);
			}
		}
		// Both tables are closed only after all inserts and the price-type choice are done.
		blockdb.close();
		unitdb.close();
	}

	/**
	 * Each tab shows only if the project grants its menu access; when showroom management is null
	 * or empty, all five showroom tabs and their heading image are hidden whatever the grants.
	 */
	private void implementAccessControl() {
		projectTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_PROJECT_DETAILS) ? View.VISIBLE : View.GONE);
		elevationTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN) ? View.VISIBLE : View.GONE);
		summaryTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_SUMMARY) ? View.VISIBLE : View.GONE);
		projectTeamTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_PROJECT_TEAM) ? View.VISIBLE : View.GONE);

		if (StringUtil.isNullOrEmpty(projectPO.getShowroomMgmt())) {
			clientTab.setVisibility(View.GONE);
			agentTab.setVisibility(View.GONE);
			dutyTab.setVisibility(View.GONE);
			statusViewTab.setVisibility(View.GONE);
			mgtTab.setVisibility(View.GONE);
			findViewById(R.id.imageview_showRoomMgt).setVisibility(View.GONE);
		} else {
			clientTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_CLIENT_MGT) ? View.VISIBLE : View.GONE);
			agentTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_AGENT_MGT) ? View.VISIBLE : View.GONE);
			dutyTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_DUTY_ROSTER) ? View.VISIBLE : View.GONE);
			statusViewTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_STATUS_VIEW) ? View.VISIBLE : View.GONE);
			mgtTab.setVisibility(projectPO.hasMenuControl(MarketingCircleNewProjectProfilePO.ACCESS_MGT_VIEW) ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Maps a module number to a fragment: 3 details, 4 elevation plan, 5 clients, 6 agents, 7 duty
	 * roster, 8 status, 9 management, 11 summary, 12 core team, 13 site map, 99 photo gallery; any
	 * other number updates currentModule but leaves the screen unchanged.
	 */
	public void refreshSubContainer(int currentMode) {
		Fragment newFragment = null;

		currentModule = currentMode;

		if (currentMode == 3) {
			newFragment = new ProjectDetailsFragment();
			// Opening project details also starts a details refresh so the cache stays current.
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateProjDetBackgroundTask();
				}
			}).start();
		} else if (currentMode == 4) {
			newFragment = new ElevationPlanFragment();
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateElevationBackgroundTask();
				}
			}).start();
		} else if (currentMode == 5) {
			newFragment = new ClientManagementFragment();
		} else if (currentMode == 6) {
			newFragment = new AgentManagementFragment();
		} else if (currentMode == 7) {
			// Opened from its tab, the duty roster gets loadQueue false; it is true only when
			// opened through startLoadQueueFragment or backToAgentFragment.
			this.setLoadQueue(false);
			newFragment = new DutyRosterFragment();
		} else if (currentMode == 8) {
			newFragment = new StatusViewFragment();
		} else if (currentMode == 9) {
			newFragment = new ManagementViewFragment();
		} else if (currentMode == 11) {
			newFragment = new SummaryFragment();
		} else if (currentMode == 12) {
			newFragment = new CoreTeamFragment();
		} else if(currentMode == 99){
			newFragment = new PhotoGalleryFragment();
		}else if(currentMode == 13){
			newFragment = new SiteMapFragment();
		}

		if (newFragment != null) {
			// The cast requires every mapped fragment to extend BaseFragment, which push refreshes
			// rely on through currentFragment.
			currentFragment = (BaseFragment) newFragment;
			// The elevation plan is swapped in without the slide animation that every other module
			// uses.
			if (currentMode != 4) {
				startFragment(newFragment, R.animator.animation_slide_in_right, R.animator.animation_slide_out_left);
			} else {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_content, newFragment);
				transaction.addToBackStack(null);					
				transaction.commit();	
			}
			// The tab's spinner (BouncingTabView.moveOut) closes here; a module shows its own while it loads.
			hideProgressDialog();
			
			if (currentMode == 1){
				net_state = (TextView)newFragment.getView().findViewById(R.id.textView_offline_mode);
				CheckInternetConnection.checkConnectionStatus(getApplicationContext(), net_state, this);
			}
			
		}
	}

	/**
	 * Opens the duty roster with loadQueue set true, sliding in from the right.
	 */
	public void startLoadQueueFragment() {
		Fragment newFragment = new DutyRosterFragment();
		this.setLoadQueue(true);
		if (newFragment != null) {
			currentFragment = (BaseFragment) newFragment;
			startFragment(newFragment, R.animator.animation_slide_in_right, R.animator.animation_slide_out_left);
		}
	}

	/**
	 * Returns to agent management with the slide reversed and loadQueue set true.
	 */
	public void backToAgentFragment() {
		Fragment newFragment = new AgentManagementFragment();
		this.setLoadQueue(true);
		if (newFragment != null) {
			currentFragment = (BaseFragment) newFragment;
			startFragment(newFragment, R.animator.animation_slide_in_left, R.animator.animation_slide_out_right);
		}
	}

	/**
	 * Each switch replaces the content and is added to the back stack, but onBackPressed leaves
	 * the screen instead of popping it.
	 */
	private void startFragment(Fragment newFragment, int enter, int exit) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit);
		transaction.replace(R.id.fragment_content, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	
	/**
	 * Returns from the photo gallery to the elevation plan, sliding the way back navigation does.
	 */
	public void closePhotoGallery() {
		startFragment(new ElevationPlanFragment(), R.animator.animation_slide_in_left, R.animator.animation_slide_out_right);
	}

	private void showProjectDetailsFragment() {
		ProjectDetailsFragment newFragment = new ProjectDetailsFragment();
		currentFragment = newFragment;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, newFragment);
		transaction.addToBackStack(null);					
		transaction.commit();	
	}

	/**
	 * Creates one mapper lazily and reapplies the unknown-property setting on every call.
	 */
	public ObjectMapper getJacksonObjMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	/**
	 * Builds the three request parameters every project call shares; callers add their own extras
	 * to the returned map.
	 */
	public Map<String, String> populateRequestParameterMap(String action) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", action);
		parametersMap.put("newProjectId", encryptedProjectId);
		parametersMap.put("username", UserPreference.getEmail(this));
		return parametersMap;
	}
	
	/**
	 * Shows the spinner, does no background work, and then calls goBackHome, so the spinner covers
	 * the exit from the screen.
	 */
	public class FakeLoadingAsyncTask extends AsyncTask<Void, Void, Void> {

		public FakeLoadingAsyncTask(Context context) {
		}

		@Override
		public void onPreExecute() {
			activity.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		public void fakeWork() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(Void result) {
			goBackHome();
			activity.hideProgressDialog();
		}
	}

	/**
	 * Removes the map fragment from the manager when one is present, then finishes the activity.
	 */
	private void goBackHome() {
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		if (f != null) {
			getFragmentManager().beginTransaction().remove(f).commit();
		}
		finish();
	}


	/**
	 * A two-finger move shifts the content area's left margin to 90 dp in pixels minus the drag;
	 * at density 2 with the start at 0 and the second finger at x 50, diff is -50 and the margin
	 * is 230 px.
	 */
	void handleTouch(MotionEvent m) {
		int pointerCount = m.getPointerCount();

		if (pointerCount == 2) {
			int action = m.getActionMasked();

			switch (action) {
			case MotionEvent.ACTION_MOVE:
				GLOBAL_TOUCH_CURRENT_POSITION_X = (int) m.getX(1);
				int diff = GLOBAL_TOUCH_POSITION_X - GLOBAL_TOUCH_CURRENT_POSITION_X;
				int marginLeft = 90;
				float marginLeftpx = UIUtil.getPxFromDp(getApplicationContext(), marginLeft);
				int newMarginLeft = (int) marginLeftpx - diff;

				RelativeLayout mainContentRL = (RelativeLayout) this.findViewById(R.id.fragment_content);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				params.setMargins(newMarginLeft, 0, 0, 0);
				mainContentRL.setLayoutParams(params);
				mainContentRL.setDrawingCacheEnabled(true);
				String actionString = "Diff " + diff + " current " + GLOBAL_TOUCH_CURRENT_POSITION_X + " prev " + GLOBAL_TOUCH_POSITION_X;
				Log.d("Guesture move: ", actionString);

				break;

			default:
				break;
			}
		} else {
			// Any other pointer count resets both positions to 0.
			GLOBAL_TOUCH_POSITION_X = 0;
			GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
		}
	}

	@Override
	public void turnOn(View view, int onClickImageRes) {
		if (isMenuShowing() || initLoad) {
			float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
			RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			currentParams.setMargins(0, (int) marginTop, 0, 0);
			view.setLayoutParams(currentParams);
			if (onClickImageRes != 0) {
				view.setBackgroundResource(onClickImageRes);
			}
		}
	}

	@Override
	public void turnOff(View view, int originalImageRes) {

		if (isMenuShowing()) {
			float marginTop = getResources().getDimension(R.dimen.menu_marginTop);
			float marginLeft = getResources().getDimension(R.dimen.menu_marginLeft);
			RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			currentParams.setMargins((int) marginLeft, (int) marginTop, 0, 0);
			view.setLayoutParams(currentParams);
			if (originalImageRes != 0) {
				view.setBackgroundResource(originalImageRes);
			}
			activity.showAbove();
		}
	}

	/**
	 * Returns menu_width as getDimension gives it, a pixel value scaled for the display.
	 */
	public float getMenuWidthInDp() {
		return this.getResources().getDimension(R.dimen.menu_width);
	}

	@Override
	public void stateWillChange(View v) {
		if (isMenuShowing() && ((BouncingTabView) v).selected) {
			RelativeLayout parent = (RelativeLayout) v.getParent();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (parent.getChildAt(i).getClass() == BouncingTabView.class) {
					BouncingTabView child = (BouncingTabView) parent.getChildAt(i);
					if (child.getId() != v.getId() && child.selected) {
						child.moveIn();
					}
				}
			}

			int currentMode = Integer.parseInt((String) v.getTag());
			this.refreshSubContainer(currentMode);
		}
	}

	@Override
	public void enableTouches(View v) {
		// do nothing
	}

	@Override
	public void disableTouches(View v) {
		// do nothing
	}

	public MarketingCircleNewProjectProfilePO getProjectPO() {
		return projectPO;
	}

	/**
	 * Writes the static field, so the change is seen by every reader of projectPO.
	 */
	public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
		ProjectInformationMainActivity.projectPO = projectPO;
	}

	/**
	 * Builds a new dialog on each call; any earlier one is dismissed first.
	 */
	public void showProgressDialog() {
		if (progressDialog != null) hideProgressDialog(); // one at a time, so none is left up
		progressDialog = UIUtil.getProgressDialog(this, "Please wait...", "Retrieving data ...");
		progressDialog.show();
	}

	public void showProgressDialog(String title, String content) {
		if (progressDialog != null) hideProgressDialog();
		progressDialog = UIUtil.getProgressDialog(this, title, content);
		progressDialog.show();
	}

	/**
	 * Needs a dialog created by an earlier showProgressDialog call, since the field is
	 * dereferenced directly.
	 */
	public void hideProgressDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean progressDialogIsShowing() {
		return (progressDialog.isShowing());
	}

	/**
	 * Back leaves this screen through goBackHome instead of popping fragment transactions.
	 */
	@Override
	public void onBackPressed() {
		this.goBackHome();
	}

	public Drawable[] getSplashArray() {
		return splashArray;
	}

	public void setSplashArray(Drawable[] splashArray) {
		this.splashArray = splashArray;
	}

	/**
	 * Releases both receivers registered in onResume, so pushes are handled only while this screen
	 * is in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Constants.logHeap();
		unregisterReceiver(onNotice);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
			      localMessageReceiver);
	}

	/**
	 * Reads payload, projectId, sound and npm from an ordered push broadcast; npm "yes" only adds
	 * the elevationPlanUpdated flag, and both branches then act alike: a message cancels the
	 * message notification, aborts the broadcast, shows an alert and refreshes, while a projectId
	 * alone cancels the refresh notification, aborts and refreshes.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			Log.e("msg recevied", "Message Received in Project Main Activity");
			String serverMessage = null, projectId = null, sound = null, npm = null;
			if (intent.getExtras() != null) {
				serverMessage = intent.getExtras().getString("payload");
				projectId = intent.getExtras().getString("projectId");
				sound = intent.getExtras().getString("sound");
				npm = intent.getExtras().getString("npm");
			}

			if(!StringUtil.isNullOrEmpty(serverMessage)){
				Log.e("serverMessage", serverMessage);
			}
			if(!StringUtil.isNullOrEmpty(projectId)){
				Log.e("projectId", projectId);
			}

			if (!StringUtil.isNullOrEmpty(npm) && "yes".equals(npm)) {
				elevationPlanUpdated = true;
				System.out.println("elevationPlanUpdated" + elevationPlanUpdated);
				if (!StringUtil.isNullOrEmpty(serverMessage)) {
					Log.e("msg recevied", "In serverMessage not null");
					String notifId = "sg.eldaza.lpi.message";
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(notifId, 1);
					// abortBroadcast stops the ordered broadcast from reaching lower-priority
					// receivers once this screen has handled it.
					abortBroadcast();
					UIUtil.getAlertDialogWithoutTitle(activity, serverMessage).show();

					// The refresh runs only when a project is loaded, a fragment is showing, and
					// the push names the same project.
					if (projectPO != null && currentFragment != null && projectPO.getEncryptedId().equals(projectId)) {
						currentFragment.refresh();
					}
				} else {
					if (!StringUtil.isNullOrEmpty(projectId)) {
						String notifId = "sg.eldaza.lpi.refresh";
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(notifId, 1);
						abortBroadcast();

						if (projectPO != null && currentFragment != null && projectPO.getEncryptedId().equals(projectId)) {
							currentFragment.refresh();
						}
					}
				}
			} else {

				if (!StringUtil.isNullOrEmpty(serverMessage)) {
					Log.e("msg recevied", "In serverMessage not null");
					String notifId = "sg.eldaza.lpi.message";
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(notifId, 1);
					abortBroadcast();
					UIUtil.getAlertDialogWithoutTitle(activity, serverMessage).show();

					if (projectPO != null && currentFragment != null && projectPO.getEncryptedId().equals(projectId)) {
						currentFragment.refresh();
					}
				} else {
					if (!StringUtil.isNullOrEmpty(projectId)) {
						String notifId = "sg.eldaza.lpi.refresh";
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(notifId, 1);
						abortBroadcast();

						if (projectPO != null && currentFragment != null && projectPO.getEncryptedId().equals(projectId)) {
							currentFragment.refresh();
						}
					}
				}
			}

			// A sound plays only with a shown message, and the literal text "null" counts as no
			// sound.
			if (!StringUtil.isNullOrEmpty(sound) && !"null".equals(sound) && !StringUtil.isNullOrEmpty(serverMessage)) {
				NotificationSoundUtil.playSound(activity, sound);
			}
		}
	};
	
	/**
	 * Handles in-app reminder broadcasts: cancels the reminder notification with id 2, shows the
	 * text in a Reminder alert and plays the reminder sound; an empty message is ignored.
	 */
	private BroadcastReceiver localMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("local notification msg recevied", "Message Received in Project Main Activity");
			
			String message = intent.getStringExtra("localNotificationMsg");

			if (!StringUtil.isNullOrEmpty(message)) {
				Log.e("localNotificationMsg", message);

				String notifId = "sg.eldaza.lpi.localNotification";
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(notifId, 2);
				
				UIUtil.getAlertDialog(activity, "Reminder", message).show();
				NotificationSoundUtil.playSound(activity, "reminder.m4a");

			}
		}
	};

	public boolean isLoadQueue() {
		return loadQueue;
	}

	public void setLoadQueue(boolean loadQueue) {
		this.loadQueue = loadQueue;
	}

	/**
	 * Priority 2 ranks this receiver among the handlers of the ordered broadcast; registering here
	 * and releasing in onPause ties it to the visible screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter mIntentFilter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
		mIntentFilter.setPriority(2);

		registerReceiver(onNotice, mIntentFilter);

		LocalBroadcastManager.getInstance(this).registerReceiver(
			      localMessageReceiver, new IntentFilter("reminder-notification"));
	}

	@Override
	public void showSpinningCircleDialog(boolean flag) {

		if (flag) {
			showProgressDialog();
		} else {
			hideProgressDialog();
		}

	}
	
	/**
	 * Creates a player for the raw reminder sound, plays it once, and releases the player when
	 * playback completes.
	 */
	public class ReminderBackgroundSound extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			MediaPlayer mp = MediaPlayer.create(ProjectInformationMainActivity.this, R.raw.reminder);
			mp.setLooping(false);
			mp.setVolume(100, 100);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
			return null;
		}
	}	
}
