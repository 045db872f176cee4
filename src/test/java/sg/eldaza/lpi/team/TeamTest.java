package sg.eldaza.lpi.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sg.eldaza.lpi.AppFlow.touch;
import static sg.eldaza.lpi.AppFlow.waitFor;
import static sg.eldaza.lpi.AppFlow.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBroadcastReceiver;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.C2DMReceiver;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.fragment.AgentManagementFragment;
import sg.eldaza.lpi.fragment.CoreTeamFragment;
import sg.eldaza.lpi.fragment.DutyRosterFragment;
import sg.eldaza.lpi.fragment.ManagementViewFragment;
import sg.eldaza.lpi.wheel.widget.WheelView;

/** The sales-team tabs of The Aurelia (alice, full access): agent queue, duty roster, core team, management view. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

	@Test
	public void agentManagementQueuesMovesAndShowsTheServedClient() throws Exception {
		ProjectInformationMainActivity p = aurelia();
		View v = tab(p, R.id.bouncingtab_agentMgt, AgentManagementFragment.class).getView();
		expect("[1. Daniel Koh] [Alice Tan] [Evelyn Sim]", () -> lists(v));
		// An agent ready to queue serves no client: no "view client" on that row.
		assertEquals(View.GONE, row(v, R.id.listView_readyToQueueAgents, "Alice Tan").findViewById(R.id.textView_viewClient).getVisibility());
		touch(v.findViewById(R.id.textView_openAll));
		touch(row(v, R.id.listView_readyToQueueAgents, "Alice Tan").findViewById(R.id.textView_addToQueue));
		expect("[1. Daniel Koh, 2. Alice Tan] [] [Evelyn Sim]", () -> lists(v));
		assertAlert("Agent sucessfully added back to queue");
		touch(v.findViewById(R.id.linearlayout_queueAgentName));
		expect("[2. Alice Tan, 1. Daniel Koh] [] [Evelyn Sim]", () -> lists(v));
		((EditText) v.findViewById(R.id.editText_searchAgent)).setText("dan");
		touch(v.findViewById(R.id.textView_searchAgent));
		expect("[1. Daniel Koh] [] []", () -> lists(v));
		((EditText) v.findViewById(R.id.editText_searchAgent)).setText("");
		expect("[1. Daniel Koh, 2. Alice Tan] [] [Evelyn Sim]", () -> lists(v));

		// Queue management: Daniel goes to position 2; back on agent management the queue is the server's.
		touch(v.findViewById(R.id.textView_manageQueue));
		View q = current(p, DutyRosterFragment.class).getView();
		expect("[1. Daniel Koh, 2. Alice Tan]", () -> dayRows(q).toString());
		touch(dayRow(q, "Daniel Koh"));
		touch(positionLabel(q, "Position 2"));
		expect("[1. Alice Tan, 2. Daniel Koh]", () -> dayRows(q).toString());
		touch(q.findViewById(R.id.textview_back));
		View a = current(p, AgentManagementFragment.class).getView();
		expect("[1. Alice Tan, 2. Daniel Koh] [] [Evelyn Sim]", () -> lists(a));

		touch(a.findViewById(R.id.textView_openAll));
		touch(row(a, R.id.listView_queueAgents, "Daniel Koh").findViewById(R.id.textView_removeFromQueue));
		expect("[1. Alice Tan] [Daniel Koh] [Evelyn Sim]", () -> lists(a));
		assertAlert("Agent successfully removed from queue");

		// Alice's other device queues Daniel again; the server's refresh push reloads the lists.
		AppFlow.otherDevice(AppFlow.EMAIL, "addAgentToQueue", "agent", "{\"id\":\"M3\"}");
		push();
		expect("[1. Alice Tan, 2. Daniel Koh] [] [Evelyn Sim]", () -> lists(a));

		touch(row(a, R.id.listView_othersAgents, "Evelyn Sim").findViewById(R.id.textView_viewClient));
		waitFor(() -> a.findViewById(R.id.relativeLayout_statusContent).getVisibility() == View.VISIBLE);
		assertEquals("Mei Ling Chua", text(a, R.id.textView_statusClientName));
	}

	@Test
	public void dutyRosterStartsAndStopsTheDayAndAddsAnOffDutyAgent() throws Exception {
		ProjectInformationMainActivity p = aurelia();
		View v = tab(p, R.id.bouncingtab_dutyRoster, DutyRosterFragment.class).getView();
		expect("[1. Daniel Koh, 2. Alice Tan, 3. Evelyn Sim, 4. Carol Ng]", () -> dayRows(v).toString());
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager_pages);
		assertEquals(pager.getAdapter().getCount(), ((ViewGroup) v.findViewById(R.id.linearLayout_pageIndicator)).getChildCount());
		CheckBox all = (CheckBox) v.findViewById(R.id.checkBox_checkAll);
		for (boolean present : all.isChecked() ? new boolean[] {false, true} : new boolean[] {true, false, true}) {
			all.performClick();
			for (View r : dayRowViews(v)) assertEquals(present, ((CheckBox) r.findViewById(R.id.checkBox_dutyCheckbox)).isChecked());
		}
		// Daniel absent: the shuffles put him last; a group shuffle takes one of each group (Carol's: Daniel, Evelyn;
		// no leader: Alice, Carol) a round, so Evelyn comes first or second.
		dayRow(v, "Daniel Koh").findViewById(R.id.checkBox_dutyCheckbox).performClick();
		touch(v.findViewById(R.id.textView_shuffle));
		waitFor(() -> progressGone() && dayRows(v).get(3).equals("4. Daniel Koh"));
		touch(v.findViewById(R.id.textView_groupShuffle));
		waitFor(() -> progressGone() && dayRows(v).get(3).equals("4. Daniel Koh"));
		assertTrue(dayRows(v).toString(), dayRows(v).subList(0, 2).toString().contains("Evelyn Sim"));
		// Alice to the front, then start: the present agents queue in the order shown.
		touch(dayRow(v, "Alice Tan"));
		touch(positionLabel(v, "Position 1"));
		waitFor(() -> dayRows(v).get(0).equals("1. Alice Tan"));
		List<String> order = dayRows(v);
		touch(v.findViewById(R.id.textView_start));
		waitFor(() -> v.findViewById(R.id.textView_stop).getVisibility() == View.VISIBLE && v.findViewById(R.id.textView_start).getVisibility() == View.GONE);
		// The week tab at once, while the refresh that the start sent is under way: one grid, and no dialog left up.
		Thread.sleep(200);
		touch(v.findViewById(R.id.textView_secondTab));
		ViewGroup agents = (ViewGroup) v.findViewById(R.id.linearlayout_agentNameLabel);
		waitFor(() -> agents.getChildCount() > 0 && progressGone());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (int i = 0; i < agents.getChildCount(); i++) assertTrue(names.add(text(agents.getChildAt(i), R.id.textView_agentName)));

		// The present agents queue in the order started; the next visit shows the started day; the week counts the agents on duty.
		View team = tab(p, R.id.bouncingtab_agentMgt, AgentManagementFragment.class).getView();
		expect("[" + order.get(0) + ", " + order.get(1) + ", " + order.get(2) + "] [] [Evelyn Sim]", () -> lists(team));
		View d = tab(p, R.id.bouncingtab_dutyRoster, DutyRosterFragment.class).getView();
		waitFor(() -> dayRows(d).size() == 4);
		assertEquals(View.VISIBLE, d.findViewById(R.id.textView_stop).getVisibility());
		touch(d.findViewById(R.id.textView_secondTab));
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.linearlayout_totalCell)).getChildCount() > 0);
		List<String> totals = new ArrayList<String>();
		ViewGroup cells = (ViewGroup) d.findViewById(R.id.linearlayout_totalCell);
		for (int i = 0; i < cells.getChildCount(); i++) totals.add(text(cells.getChildAt(i), R.id.textView_duty));
		assertEquals("[3, 2, 4, 2, 4, 3, 1]", totals.toString());
		touch(d.findViewById(R.id.textView_firstTab));
		touch(d.findViewById(R.id.textView_stop));
		clickOk();
		waitFor(() -> d.findViewById(R.id.textView_start).getVisibility() == View.VISIBLE);

		touch(d.findViewById(R.id.textView_addClient));
		ListView offDuty = (ListView) d.findViewById(R.id.listview_addClient);
		waitFor(() -> offDuty.getChildCount() == 1);
		assertEquals("Farid Rahman", text((ViewGroup) offDuty.getChildAt(0), R.id.textView_name));
		touch(offDuty.getChildAt(0));
		clickOk();
		waitFor(() -> dayRows(d).size() == 5 && offDuty.getAdapter().getCount() == 0);
		// Alice's other device starts the day; the refresh push shows it here.
		AppFlow.otherDevice(AppFlow.EMAIL, "updateDutyStatus", "status", "S", "dutyDay", "{\"dutyMembers\":[{\"id\":\"M6\",\"attendance\":\"Yes\",\"duty\":\"Yes\"}]}");
		push();
		waitFor(() -> d.findViewById(R.id.textView_stop).getVisibility() == View.VISIBLE && dayRows(d).toString().equals("[1. Farid Rahman]"));

		// Core team: Farid is now on duty today; the refresh asks the server again.
		View c = tab(p, R.id.bouncingtab_projectTeam, CoreTeamFragment.class).getView();
		waitFor(() -> dayRows(c).size() == 5);
		assertEquals(((ViewPager) c.findViewById(R.id.viewpager_pages)).getAdapter().getCount(), ((ViewGroup) c.findViewById(R.id.linearLayout_pageIndicator)).getChildCount());
		assertEquals(View.VISIBLE, dayRow(c, "Farid Rahman").findViewById(R.id.imgV_on_duty).getVisibility());
		touch(c.findViewById(R.id.imageView_refresh));
		waitFor(() -> dayRows(c).size() == 5);
		// A waiting walk-in is cancelled on the other device: the push updates the unattended badge, which stays so.
		TextView badge = (TextView) p.findViewById(R.id.textView_menuUnattendedCount);
		int waiting = Integer.parseInt(badge.getText().toString());
		AppFlow.otherDevice(AppFlow.EMAIL, "updateAppointmentStatus", "apptId", "AP4", "status", "C");
		push();
		waitFor(() -> badge.getText().toString().equals(String.valueOf(waiting - 1)));
		tab(p, R.id.bouncingtab_agentMgt, AgentManagementFragment.class);
		tab(p, R.id.bouncingtab_projectTeam, CoreTeamFragment.class);
		waitFor(TeamTest::progressGone);
		assertEquals(String.valueOf(waiting - 1), badge.getText().toString());
	}

	@Test
	public void managementViewCountsADateRangeAndFiltersSoldUnits() throws Exception {
		ProjectInformationMainActivity p = aurelia();
		View v = tab(p, R.id.bouncingtab_mgtView, ManagementViewFragment.class).getView();
		waitFor(() -> "0".equals(text(v, R.id.textView_sold)));
		// Three units sell today at 900 million each on Alice's other device: the push brings 2.7 billion sold.
		for (String unit : new String[] {"B11-04-01", "B11-04-02", "B11-03-02"}) AppFlow.otherDevice(AppFlow.EMAIL, "updateUnitInformation", "unitId", unit, "unitAvailability", "S", "price", "900000000");
		push();
		touch(v.findViewById(R.id.relativelayout_soldUnitTab));
		waitFor(() -> "3".equals(text(v, R.id.textView_numUnitsSold)));
		assertEquals("$900,000,000 $900,000,000 $900,000,000 3 $2,700,000,000", soldTotals(v));
		touch(v.findViewById(R.id.relativelayout_clientsTab));

		// From 31 May, the month turned to February: the day wheel offers February's 28 days.
		pickDate(v, R.id.editText_fromDate, 31, 4, 2025);
		touch(v.findViewById(R.id.editText_fromDate));
		((WheelView) v.findViewById(R.id.selectionMonth)).setCurrentItem(1);
		WheelView day = (WheelView) v.findViewById(R.id.selectionDay);
		day.setCurrentItem(30);
		assertEquals(27, day.getCurrentItem());
		touch(v.findViewById(R.id.textView_done));
		waitFor(TeamTest::progressGone);
		pickDate(v, R.id.editText_fromDate, 24, 4, 2025);
		pickDate(v, R.id.editText_toDate, 1, 5, 2025);
		assertEquals("24-May-2025 - 1-Jun-2025", text(v, R.id.editText_fromDate) + " - " + text(v, R.id.editText_toDate));
		waitFor(() -> "1".equals(text(v, R.id.textView_sold)));
		assertEquals("2 1 1 0 0 0 0 1 0", figures(v));
		expect("[Tom Baker, Raj Kumar]", () -> names(v, R.id.listView_allAppt, R.id.textView_name));
		touch(v.findViewById(R.id.linearlayout_acName));
		touch(v.findViewById(R.id.linearlayout_acName));
		expect("[Raj Kumar, Tom Baker]", () -> names(v, R.id.listView_allAppt, R.id.textView_name));
		touch(v.findViewById(R.id.textView_allStatuses));
		ListView statuses = (ListView) v.findViewById(R.id.listview_filterStatus);
		for (int i = 0; i < statuses.getCount(); i++) {
			if ("Sold".equals(((Map<?, ?>) statuses.getItemAtPosition(i)).get("status"))) statuses.performItemClick(null, i, i);
		}
		expect("[Tom Baker]", () -> names(v, R.id.listView_allAppt, R.id.textView_name));
		((EditText) v.findViewById(R.id.editText_search)).setText("raj");
		touch(v.findViewById(R.id.textView_search));
		expect("[Raj Kumar]", () -> names(v, R.id.listView_allAppt, R.id.textView_name));
		touch(rowViews(v, R.id.listView_allAppt).get(0).findViewById(R.id.textView_status));
		assertEquals("Raj Kumar", text(v, R.id.textView_statusClientName));
		v.findViewById(R.id.checkBox_groupByAgents).performClick();
		expect("[Alice Tan, Carol Ng, Daniel Koh, Evelyn Sim, Farid Rahman]", () -> names(v, R.id.listView_allAppt, R.id.textView_name));

		// Raj Kumar buys on Alice's other device; the refresh push recounts.
		AppFlow.otherDevice(AppFlow.EMAIL, "updateAppointmentStatus", "apptId", "AP3", "status", "S");
		push();
		waitFor(() -> "2".equals(text(v, R.id.textView_sold)));

		touch(v.findViewById(R.id.relativelayout_soldUnitTab));
		assertEquals("$1,820,000 $1,275,000 $1,460,000 3 $4,380,000", soldTotals(v));
		EditText block = (EditText) v.findViewById(R.id.editText_filterBlock);
		block.setText("10");
		waitFor(() -> "1".equals(text(v, R.id.textView_numUnitsSold)));
		assertEquals("$1,275,000 $1,275,000 $1,275,000 1 $1,275,000", soldTotals(v));
		// A reload of the same range keeps the typed filter.
		touch(v.findViewById(R.id.imageView_refresh));
		waitFor(() -> progressGone());
		assertEquals("$1,275,000 $1,275,000 $1,275,000 1 $1,275,000", soldTotals(v));

		// The day arrows move to a single day: 23 May has nothing, 24 May one sale.
		touch(v.findViewById(R.id.imageView_redLeftArrow));
		waitFor(() -> "0".equals(text(v, R.id.textView_sold)) && "23-May-2025".equals(text(v, R.id.editText_toDate)));
		touch(v.findViewById(R.id.imageView_redRightArrow));
		waitFor(() -> "1".equals(text(v, R.id.textView_sold)) && "24-May-2025".equals(text(v, R.id.editText_toDate)));
		assertEquals("1 0 1 0 0 0 0 1 0", figures(v));
	}

	/** A refresh push for The Aurelia reaches the device: the C2DM receiver hands it to the push service, as the system does. */
	static void push() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new C2DMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("projectId", "NPaurelia01"));
		Intent service = null, next;
		while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) service = next;
		C2DMReceiver s = Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1).get();
		waitFor(() -> Shadows.shadowOf(s).isStoppedBySelf());
	}

	// ---- steps ----

	static ProjectInformationMainActivity aurelia() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		waitFor(() -> AppFlow.shown(main).contains("The Aurelia"));
		((ListView) main.findViewById(R.id.listView_result)).setSelection(AppFlow.shown(main).indexOf("The Aurelia"));
		AppFlow.download(main, "The Aurelia");
		ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.mainController.pause().stop();
		waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		return p;
	}

	/** Opens the menu and touches the tab, then waits for its screen. */
	static <T extends Fragment> T tab(ProjectInformationMainActivity p, int tabId, Class<T> screen) {
		Fragment before = p.getFragmentManager().findFragmentById(R.id.fragment_content);
		AppFlow.openMenu(p);
		touch(p.getMenuView().findViewById(tabId));
		waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != before);
		return current(p, screen);
	}

	static <T extends Fragment> T current(ProjectInformationMainActivity p, Class<T> screen) {
		waitFor(() -> screen.isInstance(p.getFragmentManager().findFragmentById(R.id.fragment_content))
				&& p.getFragmentManager().findFragmentById(R.id.fragment_content).getView() != null);
		return screen.cast(p.getFragmentManager().findFragmentById(R.id.fragment_content));
	}

	/** Sets the three wheels of the date popup of a date field, as a person turns them, and touches Done. */
	static void pickDate(View v, int field, int day, int month, int year) {
		touch(v.findViewById(field));
		((WheelView) v.findViewById(R.id.selectionYear)).setCurrentItem(year - 2012);
		((WheelView) v.findViewById(R.id.selectionMonth)).setCurrentItem(month);
		((WheelView) v.findViewById(R.id.selectionDay)).setCurrentItem(day - 1);
		touch(v.findViewById(R.id.textView_done));
		waitFor(TeamTest::progressGone);
	}

	static void clickOk() {
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// ---- what the screen shows ----

	/** Invites, core, other, co-broke, walk-ins, pending, now serving, sold, not interested. */
	static String figures(View v) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.textView_totalInvites, R.id.textView_totalCoreInvites, R.id.textView_totalNonCoreInvites, R.id.textView_totalCoBrokeInvites,
				R.id.textView_totalWalkIn, R.id.textView_pending, R.id.textView_nowServing, R.id.textView_sold, R.id.textView_notInterested}) {
			s.append(s.length() == 0 ? "" : " ").append(text(v, id));
		}
		return s.toString();
	}

	/** Highest, lowest, average, count and value of the sold units shown. */
	static String soldTotals(View v) {
		return text(v, R.id.textView_highestPriceSold) + " " + text(v, R.id.textView_lowestPriceSold) + " " + text(v, R.id.textView_avgPriceSold) + " "
				+ text(v, R.id.textView_numUnitsSold) + " " + text(v, R.id.textView_valueUnitsSold);
	}

	static boolean progressGone() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) return false;
		}
		return true;
	}

	/** Fails unless an alert with this message has been shown. */
	static void assertAlert(String message) {
		List<String> shown = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) shown.add(String.valueOf(((ShadowAlertDialog) Shadow.extract(d)).getMessage()));
		}
		assertTrue("alerts shown: " + shown, shown.contains(message));
	}

	/** Waits until the screen shows what is wanted; fails telling what it shows. */
	static void expect(String want, Supplier<String> shown) {
		try {
			waitFor(() -> want.equals(shown.get()));
		} catch (AssertionError e) {
			assertEquals(AppFlow.lastAlert(), want, shown.get());
		}
	}

	/** Agent management's queue, ready-to-queue and now-serving lists. */
	static String lists(View v) {
		return rows(v, R.id.listView_queueAgents) + " " + rows(v, R.id.listView_readyToQueueAgents) + " " + rows(v, R.id.listView_othersAgents);
	}

	/** The agent names of a list's rows, as shown when scrolled to. */
	static String rows(View v, int list) {
		return names(v, list, R.id.textView_agentName);
	}

	static String names(View v, int list, int field) {
		ShadowLooper.idleMainLooper();
		List<String> names = new ArrayList<String>();
		for (View r : rowViews(v, list)) names.add(text(r, field));
		return names.toString();
	}

	static List<View> rowViews(View v, int list) {
		ListView l = (ListView) v.findViewById(list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) rows.add(l.getAdapter().getView(i, null, l));
		return rows;
	}

	static View row(View v, int list, String name) {
		for (View r : rowViews(v, list)) {
			if (text(r, R.id.textView_agentName).endsWith(name)) return r;
		}
		throw new AssertionError("no row " + name + " in " + rows(v, list));
	}

	/** The numbered agent rows of the paged roster (duty roster, queue, core team), page by page. */
	static List<String> dayRows(View v) {
		TreeMap<Integer, String> rows = new TreeMap<Integer, String>();
		for (View r : dayRowViews(v)) {
			String idx = r.findViewById(R.id.textView_agentIdx) == null ? text(r, R.id.textView_agentName) : text(r, R.id.textView_agentIdx) + text(r, R.id.textView_agentName);
			rows.put(Integer.valueOf(idx.substring(0, idx.indexOf('.'))), idx);
		}
		return new ArrayList<String>(rows.values());
	}

	static View dayRow(View v, String name) {
		for (View r : dayRowViews(v)) {
			if (text(r, R.id.textView_agentName).endsWith(name)) return r;
		}
		throw new AssertionError("no row " + name + " in " + dayRows(v));
	}

	/** Swipes through the pages and collects the rows each shows. */
	static List<View> dayRowViews(View v) {
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager_pages);
		List<View> rows = new ArrayList<View>();
		for (int page = 0; pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			collect(pager, rows);
		}
		return rows;
	}

	/** Page, column, row: the rows of each page in the pager. */
	private static void collect(ViewPager pager, List<View> rows) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			for (int c = 0; c < page.getChildCount(); c++) {
				ViewGroup column = (ViewGroup) page.getChildAt(c);
				for (int r = 0; r < column.getChildCount(); r++) {
					if (!rows.contains(column.getChildAt(r))) rows.add(column.getChildAt(r));
				}
			}
		}
	}

	/** The quick-insert label of the open reorder popup. */
	static View positionLabel(View v, String label) {
		ListView l = (ListView) v.findViewById(R.id.listview_position);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < l.getChildCount(); i++) {
			if (label.equals(text(l.getChildAt(i), R.id.textView_label))) return l.getChildAt(i).findViewById(R.id.textView_label);
		}
		throw new AssertionError("no " + label);
	}
}
