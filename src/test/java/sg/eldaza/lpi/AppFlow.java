package sg.eldaza.lpi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.component.LoginDialog;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.UserPreference;

/**
 * Test steps through the app's own UI, as a person goes: start the stand-in backend and the app,
 * agree to the disclaimer, log in through the LoginDialog, and wait for the project list.
 */
public final class AppFlow {

	public static final String EMAIL = "alice@eldaza.example", PASSWORD = "alice123";

	private AppFlow() {
	}

	/** Starts the backend with fresh data, grants what a device grants at install, launches MainActivity and agrees to the disclaimer. */
	public static MainActivity start() throws Exception {
		StandInServer.stop();
		StandInServer.PAID_FOR_TESTS.clear();
		StandInServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE,
				permission.ACCESS_WIFI_STATE, permission.WAKE_LOCK, Manifest.permission.C2D_MESSAGE, Manifest.permission.MAPS_RECEIVE);
		// As on a device with SDK 29+: the device id is for privileged apps only (Robolectric would hand it out).
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// A device's storage is mounted (Robolectric starts with it removed).
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = startController.get();
		View disclaimer = a.findViewById(R.id.relativelayout_disclaimerContainer);
		if (disclaimer.getVisibility() == View.VISIBLE) {
			touch(a.findViewById(R.id.textView_close));
		}
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The app from its start, logged in as the paid test user, showing the project list. */
	public static MainActivity loggedIn() throws Exception {
		StandInServer.PAID_FOR_TESTS.clear();
		MainActivity a = start();
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		return login(a, EMAIL, PASSWORD);
	}

	/** Fills in and sends the showing LoginDialog, then follows the MainActivity it starts until the list shows. */
	public static MainActivity login(MainActivity a, String email, String password) {
		submitLogin(email, password);
		return follow(a);
	}

	/** Types the credentials into the LoginDialog on screen and touches "Login". */
	public static LoginDialog submitLogin(String email, String password) {
		LoginDialog d = loginDialog();
		assertNotNull("no login dialog", d);
		((EditText) d.findViewById(R.id.editText_username)).setText(email);
		((EditText) d.findViewById(R.id.editText_password)).setText(password);
		d.findViewById(R.id.textView_login).performClick();
		return d;
	}

	/** The LoginDialog showing, or null. */
	public static LoginDialog loginDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoginDialog && d.isShowing()) return (LoginDialog) d;
		}
		return null;
	}

	private static ActivityController<MainActivity> startController;

	/** The controller of the MainActivity follow() launched last, to take it through its lifecycle (pause, stop, restart). */
	public static ActivityController<MainActivity> mainController;

	/** Waits for `from` to start an activity and launches it as the app asked, then waits until its project list shows. */
	public static MainActivity follow(Activity from) {
		Intent next = nextStarted(from);
		if (startController != null && startController.get() == from) {
			startController.pause().stop(); // the system moves the starting screen behind the new one
		}
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = mainController.get();
		final ListView list = (ListView) main.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return main;
	}

	/** Waits for the next activity `from` starts and returns its intent. */
	public static Intent nextStarted(Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper and waits briefly in turns until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; last alert: " + lastAlert());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the stored time of the last login two hours back, as if that time had passed. */
	public static void anHourPasses(Context c) {
		UserPO u = new UserPreference(c).getUser();
		u.setLastLoginDate(DateUtil.convert(new java.util.Date(System.currentTimeMillis() - 2 * 3600 * 1000), "yyyy-MM-dd HH:mm:ss"));
		new UserPreference(c).updateUser(u);
	}

	/** The names of the projects the list (listView_result) shows, in its order. */
	public static java.util.List<String> shown(MainActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView_result);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((MarketingCircleNewProjectProfilePO) list.getAdapter().getItem(i)).getProjectName());
		}
		return names;
	}

	/** Waits until the list shows exactly these projects in this order; fails telling what it shows. */
	public static void waitForList(MainActivity a, String... names) {
		java.util.List<String> want = java.util.Arrays.asList(names);
		try {
			waitFor(() -> shown(a).equals(want));
		} catch (AssertionError e) {
			throw new AssertionError("list shows " + shown(a) + ", not " + want + "; last alert: " + lastAlert());
		}
	}

	/** Waits until the list shows exactly these projects in any order (the first display is in the server's order, or sorted). */
	public static void waitForProjects(MainActivity a, String... names) {
		java.util.List<String> want = new java.util.ArrayList<String>(java.util.Arrays.asList(names));
		java.util.Collections.sort(want);
		try {
			waitFor(() -> {
				java.util.List<String> got = shown(a);
				java.util.Collections.sort(got);
				return got.equals(want);
			});
		} catch (AssertionError e) {
			throw new AssertionError("list shows " + shown(a) + ", not " + want + "; last alert: " + lastAlert());
		}
	}

	/** The row of the project list (listView_result) that shows the project with this name. */
	public static View row(MainActivity a, String projectName) {
		final ListView list = (ListView) a.findViewById(R.id.listView_result);
		final View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				if (projectName.equals(((MarketingCircleNewProjectProfilePO) list.getItemAtPosition(i)).getProjectName())) {
					list.setSelection(i); // scrolls the row into view
				}
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = (TextView) list.getChildAt(i).findViewById(R.id.textView_projectTitle);
				if (title != null && projectName.contentEquals(title.getText())) return (row[0] = list.getChildAt(i)) != null;
			}
			return false;
		});
		return row[0];
	}

	/**
	 * Downloads the project for offline use through its row's download control, as a person does, and waits until the
	 * app has marked it downloaded and saved its showroom files. Returns its encrypted id.
	 */
	public static String download(MainActivity a, String projectName) {
		View row = row(a, projectName);
		ListView list = (ListView) a.findViewById(R.id.listView_result);
		final String id = ((MarketingCircleNewProjectProfilePO) list.getItemAtPosition(list.getPositionForView(row))).getEncryptedId();
		row.findViewById(R.id.rl_download_content).performClick();
		final ProjectInfoDownload status = new ProjectInfoDownload(a);
		final File dir = new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id);
		waitFor(() -> {
			if (status.getProjInfoDownloadStatus(id) != 1) return false;
			for (String f : new String[] {"coreTeam.txt", "clientManagement.txt", "agentManagement.txt", "dutyRosterDay.txt", "dutyRosterFull.txt"}) {
				if (!new File(dir, f).exists()) return false;
			}
			return true;
		});
		return id;
	}

	/** Opens the project as a person does (a touch on its row) and starts the screen the app asks for with the app's intent. */
	public static ProjectInformationMainActivity open(MainActivity a, String projectName) {
		touch(row(a, projectName));
		return Robolectric.buildActivity(ProjectInformationMainActivity.class, nextStarted(a)).setup().get();
	}

	/** The text of the last alert shown (title and message), or "". */
	public static String lastAlert() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) return "";
		org.robolectric.shadows.ShadowAlertDialog s = shadowOf(d);
		return s.getTitle() + ": " + s.getMessage();
	}

	/** The text that the TextView with this id under the view shows. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A form for The Aurelia posted to the server from this user's other device; returns the answer, failing on an error. */
	public static String otherDevice(String email, String action, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("action=" + action + "&newProjectId=NPaurelia01&username=" + java.net.URLEncoder.encode(email, "UTF-8"));
		for (int i = 0; i < fields.length; i += 2) form.append('&').append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
		if (answer.contains("\"error\"")) throw new AssertionError(answer);
		return answer;
	}

	/** A finger down and up on the window where the view shows: the window hands the touch to what lies there. */
	public static void touchWhereShown(View v) {
		android.graphics.Matrix toWindow = new android.graphics.Matrix();
		v.transformMatrixToGlobal(toWindow);
		float[] c = {v.getWidth() / 2f, v.getHeight() / 2f};
		toWindow.mapPoints(c);
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
	}

	/** Opens the project screen's menu with its button, unless it shows; the button opens the menu through a thread. */
	public static void openMenu(ProjectInformationMainActivity p) {
		if (p.isMenuShowing()) return;
		touch(p.findViewById(R.id.imageview_menu));
		waitFor(p::isMenuShowing);
	}

	/** A finger down and up on the view (for views that listen on touches). */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
