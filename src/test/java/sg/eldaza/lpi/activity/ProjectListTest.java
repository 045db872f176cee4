/*
 * Robolectric tests of MainActivity's project list after login, using the AppFlow helpers imported
 * statically: waitForList and waitForProjects wait for the rows shown, row finds one by name, and
 * loggedIn, start and login drive the login flow. The tests press the category buttons, pick sort,
 * display and property-type spinner entries, type in the search bar and use the agency group-by
 * pop-up. They also refresh, cache and open projects and toggle live update, then check the
 * offline label and the exit dialog. StandInServer is stopped, or given accounts, between steps to
 * test loading from the cache and failed loads.
 */
package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.comparator.MarketingCircleNewProjectProfilePOSortByTopDateComparator;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

/** The project list after login: categories, filters and sorts, search, group by agency, cache and refresh, open, exit. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

	@Test
	public void categoriesFilterAndSort() throws Exception {
		MainActivity m = loggedIn();
		waitForProjects(m, "Lakeside Grove", "The Aurelia");
		// Each category button replaces the rows with the names expected for that category.
		m.findViewById(R.id.Overseas_btn).performClick();
		waitForList(m, "Kinta Heights");
		m.findViewById(R.id.OtherAgenciesLocal_btn).performClick();
		waitForList(m, "Marina Quay Residences");
		m.findViewById(R.id.OtherAgenciesOverseas_btn).performClick();
		waitForList(m, "Thames Wharf");
		m.findViewById(R.id.local_btn).performClick(); // Featured: by usage count, a new launch without one counting as none
		waitForList(m, "Lakeside Grove", "The Aurelia");

		Spinner sort = (Spinner) m.findViewById(R.id.spinner_Sort);
		// Each pair holds a sort label and the project it puts first; with two projects, the other
		// one follows.
		String[][] orders = {{"Developer (a to z)", "The Aurelia"}, {"Developer (z to a)", "Lakeside Grove"}, {"T.O.P Date (old to new)", "The Aurelia"},
				{"T.O.P Date (new to old)", "Lakeside Grove"}, {"District (1 to 28)", "The Aurelia"}, {"District (28 to 1)", "Lakeside Grove"},
				{"Tenure (Freehold to Leasehold)", "The Aurelia"}, {"Tenure (Leasehold to Freehold)", "Lakeside Grove"}};
		for (String[] o : orders) {
			// The position is looked up by label, so the check does not rest on the order of the
			// spinner's entries.
			sort.setSelection(((android.widget.ArrayAdapter<String>) sort.getAdapter()).getPosition(o[0]));
			waitForList(m, o[1], o[1].equals("The Aurelia") ? "Lakeside Grove" : "The Aurelia");
		}
		// A project whose T.O.P date is not known yet sorts after the dated ones.
		MarketingCircleNewProjectProfilePO dated = new MarketingCircleNewProjectProfilePO(), undated = new MarketingCircleNewProjectProfilePO();
		dated.setTopDate("2027-12-31");
		undated.setTopDate("");
		List<MarketingCircleNewProjectProfilePO> byTop = new ArrayList<MarketingCircleNewProjectProfilePO>(Arrays.asList(undated, dated));
		// Sorting a list that starts with the undated project must move the dated one ahead of it.
		Collections.sort(byTop, new MarketingCircleNewProjectProfilePOSortByTopDateComparator(false));
		assertEquals(Arrays.asList(dated, undated), byTop);
		((Spinner) m.findViewById(R.id.spinner_display)).setSelection(2); // Upcoming Launches
		waitForList(m, "Lakeside Grove");
		((Spinner) m.findViewById(R.id.spinner_display)).setSelection(1); // New Release
		waitForList(m, "The Aurelia");
		((Spinner) m.findViewById(R.id.spinner_display)).setSelection(0);
		((Spinner) m.findViewById(R.id.spinner_PropertyType)).setSelection(3); // Landed
		waitForList(m, "Lakeside Grove");
		// The count text follows the filters, here one landed project.
		assertEquals("Displaying 1 New Projects", ((TextView) m.findViewById(R.id.linearLayout_numProjects)).getText().toString());
	}

	@Test
	public void searchFindsByNameDeveloperAgencyOrAddress() throws Exception {
		// anHourPasses acts on the logged-in activity; the new MainActivity then starts during the
		// hourly re-login.
		anHourPasses(loggedIn());
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While the hourly check logs in again (nothing loaded yet), typing, a category and group-by must not crash.
		EditText search = (EditText) m.findViewById(R.id.project_searchbar);
		// Typing and clearing start filtering while no projects are loaded.
		search.setText("x");
		search.setText("");
		m.findViewById(R.id.Overseas_btn).performClick();
		m.findViewById(R.id.agent_groupBy).performClick();
		m.findViewById(R.id.agent_cancel).performClick();
		m.findViewById(R.id.local_btn).performClick();
		waitForProjects(m, "Lakeside Grove", "The Aurelia");
		// The match ignores case.
		search.setText("LAKE");
		waitForList(m, "Lakeside Grove");
		// Words that are not in the project name still find it, through the other fields the
		// test's name lists.
		search.setText("aurelia land");
		waitForList(m, "The Aurelia");
		search.setText("harbour"); // only the category shown is searched
		waitForList(m);
		// An address finds its project.
		search.setText("8 aurelia walk");
		waitForList(m, "The Aurelia");
		search.setText("aurelia");
		search.setText("harbour"); // before the first of them showed: it does not show after the empty one
		// Waits until no thread whose class is nested in MainActivity is alive, so any search
		// still running has finished and the list has settled.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(MainActivity.class.getName() + "$")));
		waitForList(m);
		search.setText("");
		// Clearing the search brings back the whole category.
		waitForProjects(m, "Lakeside Grove", "The Aurelia");
	}

	@Test
	public void groupByAgencyShowsThatAgencysProjects() throws Exception {
		MainActivity m = loggedIn();
		m.findViewById(R.id.project_searchbar).performClick(); // closes the pop-ups; one touch on group-by still opens it
		m.findViewById(R.id.agent_groupBy).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.popup_agent_groupby).getVisibility());
		ListView agencies = (ListView) m.findViewById(R.id.listView_agencies);
		// Idles so the agency list builds its rows before they are read and clicked.
		ShadowLooper.idleMainLooper();
		// "All Agencies" comes first, followed by each agency.
		assertEquals(Arrays.asList("All Agencies", "Eldaza Realty", "Harbour Homes"),
				Arrays.asList(agencies.getAdapter().getItem(0), agencies.getAdapter().getItem(1), agencies.getAdapter().getItem(2)));
		// Position 2 is the second agency; its projects replace the list, the group-by label takes
		// the agency's name and the pop-up closes.
		agencies.performItemClick(agencies.getChildAt(2), 2, 0);
		waitForProjects(m, "Marina Quay Residences", "Thames Wharf");
		assertEquals("Harbour Homes", ((TextView) m.findViewById(R.id.agent_groupBy)).getText().toString());
		assertEquals(View.GONE, m.findViewById(R.id.popup_agent_groupby).getVisibility());
		m.findViewById(R.id.agent_groupBy).performClick();
		// Choosing the first entry, All Agencies, lists five projects again.
		agencies.performItemClick(agencies.getChildAt(0), 0, 0);
		waitFor(() -> shown(m).size() == 5);
	}

	@Test
	public void cacheRefreshOpenLiveUpdateOfflineAndExit() throws Exception {
		// Emptying PAID_FOR_TESTS leaves EMAIL, added next, as the only paid account.
		StandInServer.PAID_FOR_TESTS.clear();
		MainActivity m = start();
		// The first load with the storage out: nothing is cached, so Refresh loads from the server.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		m = login(m, EMAIL, PASSWORD);
		// Storage is back before Refresh, so Refresh can write the cache file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m.findViewById(R.id.Overseas_btn).performClick();
		waitForList(m, "Kinta Heights");
		m.findViewById(R.id.imageView_refresh).performClick();
		// Taken right after the click, while the wait dialog is the latest one.
		android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // the refresh's "please wait"
		waitFor(() -> !wait.isShowing());
		waitForList(m, "Kinta Heights"); // the category chosen stays chosen
		// The list is cached as projsInfo.txt in the app's external DCIM directory, and the file
		// may appear after the dialog closes.
		final java.io.File cache = new java.io.File(m.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projsInfo.txt");
		waitFor(() -> cache.exists());

		// Later starts read the cached list, even with the server gone.
		StandInServer.stop();
		// A fresh activity starts on the local category, read here from the cache.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForProjects(again, "Lakeside Grove", "The Aurelia");

		// Open a project: its screen starts with the project's id.
		touch(row(again, "The Aurelia"));
		// Touching a row starts ProjectInformationMainActivity.
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(ProjectInformationMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("NPaurelia01", open.getStringExtra("encryptedProjectId"));

		// Live update: OFF shows while it is off; a tap turns it on.
		again.findViewById(R.id.syncOff).performClick();
		// SYNC_STATUS is static on ProjectInformationMainActivity, so every project screen sees
		// the value set here.
		assertTrue(ProjectInformationMainActivity.SYNC_STATUS);
		assertEquals(View.VISIBLE, again.findViewById(R.id.syncOn).getVisibility());
		again.findViewById(R.id.syncOn).performClick();
		assertEquals(false, ProjectInformationMainActivity.SYNC_STATUS);
		assertEquals(View.VISIBLE, again.findViewById(R.id.syncOff).getVisibility());

		// The offline label follows the connection.
		ConnectivityManager cm = (ConnectivityManager) again.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored afterwards.
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The activity's connectivity receiver reacts to this broadcast; idling the looper
		// delivers it.
		again.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, again.findViewById(R.id.textView_offline_mode).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		again.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, again.findViewById(R.id.textView_offline_mode).getVisibility());

		// Back asks before leaving; OK ends the app.
		again.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit New Projects?", shadowOf(exit).getMessage().toString());
		// A SecurityManager whose checkExit throws turns System.exit into a SecurityException
		// carrying the status, so the JVM keeps running; its empty checkPermission allows
		// everything else.
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Reached only if OK did not call System.exit.
			throw new AssertionError("did not exit");
		} catch (SecurityException e) {
			// OK exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager even when an assertion fails.
			System.setSecurityManager(sm);
		}
	}
}
