/*
 * Robolectric tests of the client screens inside ProjectInformationMainActivity, run in a
 * landscape 1280 by 800 dp configuration for a logged-in user who opens a project. open logs in,
 * downloads and opens the project, keeping its activity in p, then tab switches fragments through
 * the menu. The other helpers read lists, scroll to rows, type searches, pick status filters and
 * choose statuses in the popup. ThreadedFilter shadows Filter so filtering runs on a worker thread
 * and publishes later on the main looper, which lets tests check that lists change only when
 * results are published. Many steps wait with AppFlow.waitFor because loads and saves finish in
 * the background.
 */
package sg.eldaza.lpi.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;
import static sg.eldaza.lpi.AppFlow.text;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.comparator.AppointmentClientPOSortByNameComparator;
import sg.eldaza.lpi.comparator.AppointmentPOSortByApptDateComparator;
import sg.eldaza.lpi.comparator.ClientPOSortByNameComparator;
import sg.eldaza.lpi.comparator.MemberPOSortByNameComparator;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;

/**
 * Clients: client management (tab 5), the status view (tab 8), an appointment's status,
 * a client's information and remarks, and the unattended badge, each from the app's start against
 * the stand-in (alice, project director of The Aurelia).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = ClientsTest.ThreadedFilter.class)
public class ClientsTest {

	/** Filters as on a device: performFiltering on the filter thread, publishResults later on the UI thread. */
	@Implements(Filter.class)
	public static class ThreadedFilter {
		/**
		 * Robolectric injects the Filter instance being shadowed.
		 */
		@RealObject
		private Filter real;

		/**
		 * Takes over Filter.filter and runs the framework's own code through the reflector, so the
		 * work goes through the filter's own threads.
		 */
		@Implementation
		protected void filter(CharSequence constraint, Filter.FilterListener listener) {
			reflector(FilterReflector.class, real).filter(constraint, listener);
		}
	}

	@ForType(Filter.class)
	interface FilterReflector {
		@Direct
		void filter(CharSequence constraint, Filter.FilterListener listener);
	}

	/**
	 * The open project's activity, set by open and read by tab, screen and the tests.
	 */
	private ProjectInformationMainActivity p;

	/** Logs in, downloads and opens The Aurelia, and opens the tab; returns the tab's view. */
	private View open(int tab) throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		p = AppFlow.open(main, "The Aurelia");
		return tab(tab);
	}

	/** Opens the menu and touches the tab; returns the view of the screen it brings. */
	private View tab(int tab) {
		// Waits for a first fragment, then keeps it so the wait below sees the switch to a new
		// one.
		AppFlow.waitFor(() -> screen() != null);
		Fragment before = screen();
		AppFlow.openMenu(p);
		AppFlow.touch(p.getMenuView().findViewById(tab));
		// Done once a different fragment holds the content and its view has been created.
		AppFlow.waitFor(() -> screen() != before && screen().getView() != null);
		return screen().getView();
	}

	private Fragment screen() {
		// The fragment shown in the content area, or null before one is added.
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private static ListView list(View v, int id, int count) {
		ListView l = (ListView) v.findViewById(id);
		// Waits for an adapter and an exact row count, since lists are filled after loads finish.
		AppFlow.waitFor(() -> l.getAdapter() != null && l.getCount() == count);
		return l;
	}

	/** The row of the list whose view `id` shows the text, scrolled into sight. */
	private static View row(ListView l, int id, String text) {
		for (int i = 0; i < l.getCount(); i++) {
			// Scrolls position i into sight and lays it out, then maps the adapter position to its
			// on-screen child by subtracting the first visible position; a position not laid out
			// gives null and is skipped.
			l.setSelection(i);
			ShadowLooper.idleMainLooper();
			View r = l.getChildAt(i - l.getFirstVisiblePosition());
			if (r != null && text.contentEquals(text(r, id))) return r;
		}
		// Fails if no row shows the text.
		throw new AssertionError("no row " + text);
	}

	/** The names the list's rows show, in order. */
	private static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		// Builds a row view for every adapter position with no view to reuse, so rows off screen
		// count too; names are joined by commas without spaces.
		for (int i = 0; i < l.getCount(); i++) b.append(i == 0 ? "" : ",").append(text(l.getAdapter().getView(i, null, l), R.id.textView_name));
		return b.toString();
	}

	private static void search(View v, String keyword) {
		((EditText) v.findViewById(R.id.editText_search)).setText(keyword);
		// After typing, the search is started by touching the search view.
		AppFlow.touch(v.findViewById(R.id.textView_search));
	}

	/** Chooses the entry at this position of the all-clients filter (0 all, 1 invites, 3 sold). */
	private static void filter(View v, int position) {
		// Opens the status list, idles so its rows exist, then clicks the row at the position.
		AppFlow.touch(v.findViewById(R.id.textView_allStatuses));
		ShadowLooper.idleMainLooper();
		ListView statuses = (ListView) v.findViewById(R.id.listview_filterStatus);
		statuses.performItemClick(statuses.getChildAt(position), position, 0);
	}

	/** Taps the status radio with this label in the status popup, then "Update". */
	private static void chooseStatus(View v, String statusName) {
		View popup = v.findViewById(R.id.relativeLayout_statusContent);
		// The popup must be open before a status is chosen.
		assertEquals(View.VISIBLE, popup.getVisibility());
		ViewGroup states = (ViewGroup) popup.findViewById(R.id.radioGroup_status);
		for (int i = 0; i < states.getChildCount(); i++) {
			// Every radio whose label matches is clicked.
			if (statusName.contentEquals(((TextView) states.getChildAt(i)).getText())) states.getChildAt(i).performClick();
		}
		AppFlow.touch(popup.findViewById(R.id.textView_updateStatus));
	}

	@Test
	public void clientManagementListsFilterSortAndEmail() throws Exception {
		View v = open(R.id.bouncingtab_clientMgt);
		// Once loaded there are six clients in all, three pending appointments and one pending
		// follow-up.
		ListView all = list(v, R.id.listView_allClients, 6), pending = list(v, R.id.listView_pendingAppts, 3);
		list(v, R.id.listView_pendingFollowUps, 1);
		assertEquals("Jason Wong,Mei Ling Chua,Raj Kumar,Sarah Lim,Tom Baker,Ahmad Yusof", names(all));
		assertEquals("Raj Kumar", text(list(v, R.id.listView_pendingFollowUps, 1).getChildAt(0), R.id.textView_name));
		// Mei Ling is being served (her other appointment was cancelled): her name is red.
		assertEquals(p.getResources().getColor(R.color.red), ((TextView) row(all, R.id.textView_name, "Mei Ling Chua").findViewById(R.id.textView_name)).getCurrentTextColor());

		// Search: the list changes only on the UI thread, when the filter publishes.
		search(v, "RAJ");
		// Sleeping without idling the main looper lets the worker thread finish filtering while
		// publishResults stays queued, so the adapter still counts six.
		Thread.sleep(300);
		assertEquals(6, all.getAdapter().getCount());
		// Once the result is published on the main looper, one row is left.
		AppFlow.waitFor(() -> all.getCount() == 1);
		assertEquals("Raj Kumar", names(all));
		((EditText) v.findViewById(R.id.editText_search)).setText("");
		// Clearing the text restores all six, without touching the search view.
		AppFlow.waitFor(() -> all.getCount() == 6);

		// Status filter "Sold": Tom, with his appointment and his remark.
		filter(v, 3);
		// Only one client is sold, and the row shows that client's status and remark.
		AppFlow.waitFor(() -> all.getCount() == 1);
		View tom = row(all, R.id.textView_name, "Tom Baker");
		assertEquals("Sold", text(tom, R.id.textView_status));
		assertEquals("Paid the option fee", text(tom, R.id.textView_remark));
		filter(v, 0);
		AppFlow.waitFor(() -> all.getCount() == 6);

		// Name sorts: up, then down.
		AppFlow.touch(v.findViewById(R.id.linearlayout_clientName));
		assertEquals("Ahmad Yusof,Jason Wong,Mei Ling Chua,Raj Kumar,Sarah Lim,Tom Baker", names(all));
		AppFlow.touch(v.findViewById(R.id.linearlayout_clientName));
		assertEquals("Tom Baker,Sarah Lim,Raj Kumar,Mei Ling Chua,Jason Wong,Ahmad Yusof", names(all));
		// The pending appointments sort by client name under their own header.
		AppFlow.touch(v.findViewById(R.id.linearlayout_paName));
		assertEquals("Ahmad Yusof,Jason Wong,Sarah Lim", names(pending));
		// A row that showed Jason's remark now shows Ahmad, who has none.
		ShadowLooper.idleMainLooper();
		assertEquals("", text(pending.getChildAt(0), R.id.textView_remark));
		assertEquals("Prefers a high floor", text(pending.getChildAt(1), R.id.textView_remark));
		// The date header sorts the pending appointments by date.
		AppFlow.touch(v.findViewById(R.id.linearlayout_paDate));
		assertEquals("Sarah Lim,Ahmad Yusof,Jason Wong", names(pending));

		// Open all: every client's appointments and every appointment's client.
		AppFlow.touch(v.findViewById(R.id.textView_openAll));
		// Idles so the expanded rows are laid out before their detail views are read.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pending.getChildCount(); i++) {
			assertEquals(View.VISIBLE, pending.getChildAt(i).findViewById(R.id.linearlayout_clientDetails).getVisibility());
		}
		View jason = row(all, R.id.textView_name, "Jason Wong");
		// Clients show their appointments too.
		assertEquals(View.VISIBLE, jason.findViewById(R.id.linearlayout_apptDetails).getVisibility());

		// Email a client: the mail app gets Jason's address.
		AppFlow.touch(jason.findViewById(R.id.textView_emailClient));
		// The started activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND mail intent.
		Intent mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("jason.wong@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject joins the project name and the client name.
		assertEquals("Mail in Regards to Project 'The Aurelia':Jason Wong", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void statusViewServesAWalkInAndClosesTheCase() throws Exception {
		View v = open(R.id.bouncingtab_statusView);
		// The unattended count in the menu follows the waiting list.
		TextView badge = (TextView) p.findViewById(R.id.textView_menuUnattendedCount);
		// At first two clients wait, one agent is queued and no client is being served.
		ListView waiting = list(v, R.id.listView_unattendedClientAgents, 2);
		ListView queue = list(v, R.id.listView_queueAgents, 1);
		assertEquals("1. Daniel Koh", text(queue.getChildAt(0), R.id.textView_agentName));
		assertEquals("", text(v, R.id.textView_clientName));
		assertEquals("2", badge.getText().toString());

		// Search over a walk-in who gave no email.
		search(v, "sarah");
		Thread.sleep(300);
		// As in client management, the list changes only when the filter publishes on the main
		// looper.
		assertEquals(2, waiting.getAdapter().getCount());
		AppFlow.waitFor(() -> waiting.getCount() == 1);
		((EditText) v.findViewById(R.id.editText_search)).setText("");
		AppFlow.waitFor(() -> waiting.getCount() == 2);

		// Serving asks for confirmation; OK starts serving that client.
		AppFlow.touch(row(waiting, R.id.textView_name, "Sarah Lim").findViewById(R.id.textView_serve));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The served client's details fill in after the server replies.
		AppFlow.waitFor(() -> "Sarah Lim".contentEquals(((TextView) v.findViewById(R.id.textView_clientName)).getText()));
		assertEquals("Walk-In", text(v, R.id.textView_clientType));
		assertEquals("Mobile", text(v, R.id.textView_preferredContact));
		// The client leaves the waiting list and the badge drops with it.
		assertEquals(1, waiting.getCount());
		assertEquals("1", badge.getText().toString());

		// Close the case as sold: the screen no longer shows Sarah.
		AppFlow.touch(v.findViewById(R.id.textView_closeCase));
		// Closing a case shows the update-info link and four statuses to choose from.
		assertEquals(View.VISIBLE, v.findViewById(R.id.textView_updateClientInfo).getVisibility());
		assertEquals(4, ((ViewGroup) v.findViewById(R.id.radioGroup_status)).getChildCount());
		chooseStatus(v, "Sold");
		// The case is closed once its close link hides; the client fields and the status popup are
		// then cleared.
		AppFlow.waitFor(() -> v.findViewById(R.id.textView_closeCase).getVisibility() != View.VISIBLE);
		assertEquals("", text(v, R.id.textView_clientName));
		assertEquals(View.GONE, v.findViewById(R.id.relativeLayout_statusContent).getVisibility());

		// The next load of client management shows the sale.
		View cm = tab(R.id.bouncingtab_clientMgt);
		ListView all = list(cm, R.id.listView_allClients, 6);
		// Waits for the reload, seen once the client shows as served by the logged-in agent.
		AppFlow.waitFor(() -> "Served By: Alice Tan".equals(text(row(all, R.id.textView_name, "Sarah Lim"), R.id.textView_servedBy)));
		View sarah = row(all, R.id.textView_name, "Sarah Lim");
		assertEquals("Sold", text(sarah, R.id.textView_status));
		// A sold client shows a lock.
		assertEquals(View.VISIBLE, sarah.findViewById(R.id.imageView_lock).getVisibility());
		// That client's appointment is no longer pending: three became two.
		list(cm, R.id.listView_pendingAppts, 2);
	}

	@Test
	public void appointmentStatusFromTheClientList() throws Exception {
		View v = open(R.id.bouncingtab_clientMgt);
		ListView all = list(v, R.id.listView_allClients, 6), pending = list(v, R.id.listView_pendingAppts, 3);
		// A sold appointment is locked: its status opens nothing.
		row(all, R.id.textView_name, "Tom Baker").performClick();
		AppFlow.touch(row(all, R.id.textView_name, "Tom Baker").findViewById(R.id.textView_status));
		assertEquals(View.GONE, v.findViewById(R.id.relativeLayout_statusContent).getVisibility());

		AppFlow.touch(row(pending, R.id.textView_name, "Jason Wong").findViewById(R.id.textView_status));
		// A pending appointment offers two statuses and no update-info link.
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.radioGroup_status)).getChildCount());
		assertEquals(View.GONE, v.findViewById(R.id.textView_updateClientInfo).getVisibility());
		chooseStatus(v, "Now Serving");
		// The appointment leaves the pending list once its status is saved.
		AppFlow.waitFor(() -> pending.getCount() == 2);
		assertEquals(View.GONE, v.findViewById(R.id.relativeLayout_statusContent).getVisibility());
		assertEquals("Now Serving", text(row(all, R.id.textView_name, "Jason Wong"), R.id.textView_status));

		// One client at a time: the server refuses a second one and the popup stays.
		AppFlow.touch(row(pending, R.id.textView_name, "Sarah Lim").findViewById(R.id.textView_status));
		chooseStatus(v, "Now Serving");
		// The refusal is an alert naming the client already being served.
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("You are already serving Jason Wong"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.relativeLayout_statusContent).getVisibility());
		// Nothing changed: two appointments still pending and the badge still at 2.
		assertEquals(2, pending.getCount());
		assertEquals("2", ((TextView) p.findViewById(R.id.textView_menuUnattendedCount)).getText().toString());
	}

	@Test
	public void clientInformationWithTheAddressLookUp() throws Exception {
		View v = open(R.id.bouncingtab_clientMgt);
		ListView all = list(v, R.id.listView_allClients, 6);
		// The update-info link opens the form, filled with the client's stored details.
		AppFlow.touch(row(all, R.id.textView_name, "Jason Wong").findViewById(R.id.textView_updateInfo));
		View form = v.findViewById(R.id.relativeLayout_addApptContent);
		assertEquals(View.VISIBLE, form.getVisibility());
		assertEquals(p.getString(R.string.clientManagement_updateClientInfo), text(form, R.id.textView_addNewApptTitle));
		EditText name = (EditText) form.findViewById(R.id.editText_name), email = (EditText) form.findViewById(R.id.editText_email);
		assertEquals("Jason Wong", name.getText().toString());
		assertEquals("98765432", text(form, R.id.editText_mobile));
		// The address is looked up and filled in after the form opens.
		AppFlow.waitFor(() -> "8 Orchard Turn, Aurelia Tower".equals(text(form, R.id.textView_address)));

		name.setText("");
		AppFlow.touch(form.findViewById(R.id.textView_update));
		// An empty name is reported at once, without waiting for the server.
		assertTrue(AppFlow.lastAlert().endsWith(p.getString(R.string.clientManagement_addClientNameNotEntered)));
		name.setText("Jason Wong");
		email.setText("jason@");
		AppFlow.touch(form.findViewById(R.id.textView_update));
		// An incomplete email is rejected the same way.
		assertTrue(AppFlow.lastAlert().endsWith(p.getString(R.string.clientManagement_addClientEmailNotValid)));

		// The server refuses another client's email: the list keeps Jason's.
		email.setText("meiling@mail.example");
		AppFlow.touch(form.findViewById(R.id.textView_update));
		// The server refuses an email another client already has.
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("Mei Ling Chua already has the email"));
		AppFlow.touch(form.findViewById(R.id.textView_cancelAppt));
		assertEquals(View.GONE, form.getVisibility());
		// Cancelling keeps the stored email in the list.
		assertEquals("jason.wong@mail.example", text(row(all, R.id.textView_name, "Jason Wong"), R.id.textView_email));

		// Saved while the list is filtered by invite type: the full list shows the saved email too.
		filter(v, 1);
		// Position 1 filters by invite, leaving fewer than six clients.
		AppFlow.waitFor(() -> all.getCount() < 6);
		AppFlow.touch(row(all, R.id.textView_name, "Jason Wong").findViewById(R.id.textView_updateInfo));
		email.setText("jason.w@mail.example");
		((EditText) form.findViewById(R.id.editText_unit)).setText("#06-12");
		// The filtered adapter is kept so the wait can see the save replace it.
		Object filtered = all.getAdapter();
		AppFlow.touch(form.findViewById(R.id.textView_update));
		AppFlow.waitFor(() -> form.getVisibility() == View.GONE && all.getAdapter() != filtered);
		filter(v, 0);
		AppFlow.waitFor(() -> all.getCount() == 6);
		// After clearing the filter, the full list shows the saved email too.
		assertEquals("jason.w@mail.example", text(row(all, R.id.textView_name, "Jason Wong"), R.id.textView_email));

		// A stored mobile with a country code (10 digits) is still required when mobile is preferred.
		AppFlow.touch(row(all, R.id.textView_name, "Ahmad Yusof").findViewById(R.id.textView_updateInfo));
		// The stored mobile is shown as stored, with its country code.
		assertEquals("6593456781", text(form, R.id.editText_mobile));
		((EditText) form.findViewById(R.id.editText_mobile)).setText("");
		AppFlow.touch(form.findViewById(R.id.textView_update));
		assertTrue(AppFlow.lastAlert().endsWith(p.getString(R.string.clientManagement_addClientMobileNotEntered)));
		// The form stays open after the alert.
		assertEquals(View.VISIBLE, form.getVisibility());

		// The next load shows what the server kept.
		AppFlow.touch(form.findViewById(R.id.textView_cancelAppt));
		// The current adapter is kept so the wait can see Refresh replace it.
		Object before = all.getAdapter();
		AppFlow.touch(v.findViewById(R.id.imageView_refresh));
		AppFlow.waitFor(() -> all.getAdapter() != before);
		assertEquals("jason.w@mail.example", text(row(all, R.id.textView_name, "Jason Wong"), R.id.textView_email));
		// The mobile cleared only in the form stays as stored.
		assertEquals("6593456781", text(row(all, R.id.textView_name, "Ahmad Yusof"), R.id.textView_mobile));
	}

	@Test
	public void clientRemarks() throws Exception {
		View v = open(R.id.bouncingtab_clientMgt);
		ListView all = list(v, R.id.listView_allClients, 6);
		AppFlow.touch(row(all, R.id.textView_name, "Jason Wong").findViewById(R.id.textView_viewRemarks));
		View popup = v.findViewById(R.id.relativeLayout_viewRemarksContent);
		AppFlow.waitFor(() -> popup.getVisibility() == View.VISIBLE);
		// Opening the remarks popup hides the client content.
		assertEquals(View.GONE, v.findViewById(R.id.relativelayout_content).getVisibility());
		assertEquals("Remarks on Jason Wong", text(popup, R.id.textView_remarkTitle));
		ViewGroup remarks = (ViewGroup) popup.findViewById(R.id.linearlayout_remarks);
		// One remark is stored for the client.
		assertEquals(1, remarks.getChildCount());

		((EditText) popup.findViewById(R.id.editText_addRemark)).setText("Called back about Block 10");
		AppFlow.touch(popup.findViewById(R.id.textView_addRemarks));
		// The new remark is listed first, signed with the logged-in agent's name, ahead of the
		// older one.
		AppFlow.waitFor(() -> remarks.getChildCount() == 2);
		assertEquals("Called back about Block 10", text(remarks.getChildAt(0), R.id.textView_remarks));
		assertEquals("Alice Tan", text(remarks.getChildAt(0), R.id.textView_name));
		assertEquals("Prefers a high floor", text(remarks.getChildAt(1), R.id.textView_remarks));

		// Adding with an empty field raises an alert and adds nothing.
		AppFlow.touch(popup.findViewById(R.id.textView_addRemarks));
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("Please enter a remark."));
		assertEquals(2, remarks.getChildCount());
		AppFlow.touch(popup.findViewById(R.id.textView_close));
		// Closing the popup shows the client content again.
		assertEquals(View.VISIBLE, v.findViewById(R.id.relativelayout_content).getVisibility());
		assertEquals(View.GONE, popup.getVisibility());
	}

	/** The sorts' comparators: a consistent order (antisymmetric) when names or dates are missing. */
	@Test
	public void comparatorsOrderMissingNamesAndDatesLast() {
		NewProjectClientPO named = new NewProjectClientPO(), unnamed = new NewProjectClientPO(), unnamed2 = new NewProjectClientPO();
		named.setName("Amy");
		// In both directions, two clients without names compare equal, and a named client comes
		// before an unnamed one whichever side each is on.
		for (boolean desc : new boolean[] {false, true}) {
			ClientPOSortByNameComparator c = new ClientPOSortByNameComparator(desc);
			assertEquals(0, c.compare(unnamed, unnamed2));
			assertTrue(c.compare(named, unnamed) < 0 && c.compare(unnamed, named) > 0);
		}
		NewProjectMemberPO m1 = new NewProjectMemberPO(), m2 = new NewProjectMemberPO();
		// Members without names compare equal too.
		assertEquals(0, new MemberPOSortByNameComparator(true).compare(m1, m2));
		NewProjectAppointmentPO a1 = new NewProjectAppointmentPO(), a2 = new NewProjectAppointmentPO(), a3 = new NewProjectAppointmentPO();
		a1.setClient(unnamed);
		a2.setClient(unnamed2);
		a1.setDateAppointment("");
		a2.setDateAppointment("");
		// Appointments whose clients have no names, and whose dates are empty, compare equal by
		// name and by date.
		assertEquals(0, new AppointmentClientPOSortByNameComparator(false).compare(a1, a2));
		assertEquals(0, new AppointmentPOSortByApptDateComparator(true).compare(a1, a2));
		a3.setDateAppointment("07 Jun 2025 14:00");
		a1.setDateAppointment("31 May 2025 11:00");
		java.util.List<NewProjectAppointmentPO> l = Arrays.asList(a2, a3, a1);
		// Ascending by date puts a1 before a3, and a2, whose date is empty, last.
		Collections.sort(l, new AppointmentPOSortByApptDateComparator(false));
		assertEquals(Arrays.asList(a1, a3, a2), l);
	}
}
