/*
 * Robolectric tests of what the main menu reaches after login: the communications dialog with its
 * announcements, notifications and sending to a team, push messages, reminders, the account
 * pop-up, the version dialog and the agency logo. Each test starts from AppFlow.loggedIn or the
 * login flow, drives views and the activity lifecycle through AppFlow.mainController, and waits
 * with AppFlow.waitFor for work the app does off the UI thread. Pushes take the system's path:
 * C2DMBroadcastReceiver queues a service start, and runPushService runs C2DMReceiver on each
 * queued intent until it stops itself. CommunicationPreference's last update date is read before
 * and after a step to tell that a reload has finished.
 */
package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBroadcastReceiver;

import sg.eldaza.lpi.AlarmReceiver;
import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.C2DMReceiver;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.component.MyApplicationInformationPopUpLayout;
import sg.eldaza.lpi.preference.CommunicationPreference;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The messages of the first load, an announcement sent to the core team, its push and the updates. */
	@Test
	public void readsAndSendsCommunications() throws Exception {
		// Returns the MainActivity shown once AppFlow has gone through login and the first load.
		MainActivity main = AppFlow.loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		TextView badge = (TextView) main.findViewById(R.id.badge_communication);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge holds the unread count as digits; it must equal the rows of both lists once
		// the dialog opens.
		int count = Integer.parseInt(badge.getText().toString());
		Dialog d = openCommunications(main);
		// Opening the dialog hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		ListView announcements = (ListView) d.findViewById(R.id.listView_Announcement);
		ListView notifications = (ListView) d.findViewById(R.id.listView_notification);
		assertEquals(count, announcements.getCount() + notifications.getCount());
		assertEquals(3, announcements.getCount());
		View first = announcements.getChildAt(0);
		assertEquals("Revised price list for Block 8 from 5 June.", text(first, R.id.description));
		// An announcement with no agency shows an empty agency name.
		assertEquals("", text(first, R.id.agency_name));
		// Clicking a row opens the detail view inside the dialog, whose timestamp view then shows
		// that announcement's time.
		announcements.performItemClick(first, 0, 0);
		assertEquals("2025-06-03 08:00:00", text(d.findViewById(R.id.linearlayout_message_detail), R.id.timestamp));
		// a notification row the list recycles (reserved, orange) for a withheld unit (type U) is not left orange
		ListAdapter rows = notifications.getAdapter();
		// Position 1 is built with a null convertView and shows the reserved unit.
		View reserved = rows.getView(1, null, notifications);
		assertEquals("Unit #03-01 of Block 8 is reserved.", text(reserved, R.id.description));
		// Handing the reserved row back as convertView makes the adapter rebind a used view, as a
		// ListView does while scrolling; the colour check below fails if binding keeps the
		// previous colour.
		View withheld = rows.getView(0, reserved, notifications);
		assertEquals("Unit #05-01 of Block 8 is withheld from sale.", text(withheld, R.id.description));
		assertEquals(main.getResources().getColor(R.color.black), ((TextView) withheld.findViewById(R.id.description)).getCurrentTextColor());

		// Opens the compose form inside the same dialog.
		d.findViewById(R.id.btn_new).performClick();
		// Items are chosen by their text through select, so the test does not rest on spinner
		// positions.
		select((Spinner) d.findViewById(R.id.spinner_proj_name), "The Aurelia");
		select((Spinner) d.findViewById(R.id.spinner_audience), "Core team");
		((EditText) d.findViewById(R.id.txt_msg)).setText("Site visit at 3 pm.");
		d.findViewById(R.id.btn_send).performClick();
		// The confirmation alert carries the recipient count the server reports for the project's
		// core team.
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("sent to 2 team members"));

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE"); // the server's push to the team
		push.putExtra("payload", "Site visit at 3 pm.");
		push.putExtra("projectId", "NPaurelia01");
		// The last update date is read before the push so the wait below can tell that the push
		// led to a reload that stored a new date.
		CommunicationPreference dates = new CommunicationPreference(main);
		String loaded = dates.getComLastUpdateDate();
		// The broadcast receiver queues a start of the push service, which runPushService then
		// runs to its end.
		new C2DMBroadcastReceiver().onReceive(app, push);
		runPushService(app);
		// With the activity in front, the pushed text arrives as an alert after a colon, and the
		// reload adds the message to the open list.
		AppFlow.waitFor(() -> AppFlow.lastAlert().equals(": Site visit at 3 pm.") && !loaded.equals(dates.getComLastUpdateDate()));
		assertEquals(4, announcements.getCount());
		// No status-bar notification is posted while the app is in front.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		String pushed = dates.getComLastUpdateDate();
		// Going back from the compose form triggers another reload, seen as a further change of
		// the stored date.
		d.findViewById(R.id.back).performClick();
		AppFlow.waitFor(() -> !pushed.equals(dates.getComLastUpdateDate()));
		d.findViewById(R.id.back_message).performClick();
		ShadowLooper.idleMainLooper();
		// The extra reload does not add the pushed announcement twice, and the newest one is
		// listed first.
		assertEquals(4, announcements.getCount());
		assertEquals("Site visit at 3 pm.", text(announcements.getChildAt(0), R.id.description));
	}

	/** Back on the list while online: a message sent meanwhile counts on the badge, and nothing touches the views off the UI thread. */
	@Test
	public void comingBackCountsTheMessagesSentMeanwhile() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		TextView badge = (TextView) main.findViewById(R.id.badge_communication);
		// Waits for the first load to finish: the badge shows and a last update date is stored.
		AppFlow.waitFor(() -> badge.getVisibility() == View.VISIBLE && new CommunicationPreference(main).getComLastUpdateDate() != null);
		int count = Integer.parseInt(badge.getText().toString());
		// Adds the other account to StandInServer.PAID_FOR_TESTS, as the tests do for their own
		// email before a login, before a request is sent in its name.
		StandInServer.PAID_FOR_TESTS.add("carol@eldaza.example");
		// Another device sends an announcement to the team, so this app learns of it only when it
		// loads again.
		AppFlow.otherDevice("carol@eldaza.example", "broadcastProjectAnnouncementToTeamMembers", "type", "I", "message", "Show flat opens at 10 am.");
		java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		// The default handler is kept so the finally block can put it back for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e)); // on a device, such an exception ends the app
		try {
			// Leaving and coming back through the lifecycle makes the activity reload while
			// online.
			AppFlow.mainController.pause().stop().restart().start().resume();
			// Exactly one more unread message: the one sent from the other device.
			AppFlow.waitFor(() -> badge.getText().toString().equals(String.valueOf(count + 1)));
			// Comparing the list's text rather than its size makes a failure print the exceptions
			// caught.
			assertEquals("[]", thrown.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Push registration, a reminder on the open screen while offline, a refresh push and a reminder in the background. */
	@Test
	public void remindersAndRefreshPush() throws Exception {
		AppFlow.loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		runPushService(app); // the registration the app asked for at start

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Pausing and resuming lets the activity take in the offline state before the alarm
		// arrives.
		AppFlow.mainController.pause().resume();
		// With MainActivity in front, the reminder shows as an alert prefixed with "Reminder: ",
		// even offline.
		new AlarmReceiver().onReceive(app, alarm("Meet Mr Lim at the show flat at 3 pm."));
		AppFlow.waitFor(() -> AppFlow.lastAlert().equals("Reminder: Meet Mr Lim at the show flat at 3 pm."));

		// Moves the activity to the background for the rest of the test.
		AppFlow.mainController.pause().stop();
		Intent refresh = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// A push with a project id and no payload asks for a refresh and posts no notification,
		// even in the background.
		refresh.putExtra("projectId", "NPaurelia01");
		new C2DMBroadcastReceiver().onReceive(app, refresh);
		runPushService(app);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// With the activity stopped, the reminder is posted as a notification with this tag and id
		// 2 instead of an alert.
		new AlarmReceiver().onReceive(app, alarm("Call Mrs Tan back about unit #05-02."));
		Notification n = shadowOf(nm).getNotification("sg.eldaza.lpi.localNotification", 2);
		// Starting MainActivity with the notification's saved content intent does what tapping it
		// would; the new activity then shows the reminder.
		Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		AppFlow.waitFor(() -> AppFlow.lastAlert().equals("Reminder: Call Mrs Tan back about unit #05-02."));
	}

	/** My account (details, agent photo, subscriptions), the version dialog, and the agency logo fetched at start. */
	@Test
	public void showsMyAccountVersionAndAgencyLogo() throws Exception {
		MainActivity.AGENCY_LOGO_DRAWABLE = null; // as in a new process
		MainActivity main = AppFlow.loggedIn();
		// Opens the settings menu, where My Account is listed.
		AppFlow.touch(main.findViewById(R.id.npm_setting));
		main.findViewById(R.id.txt_my_account).performClick();
		// The account layout appears after the details load, so the test waits for it to exist.
		AppFlow.waitFor(() -> main.findViewById(R.id.LinearLayout_AccountInformation) != null);
		ViewGroup info = (ViewGroup) main.findViewById(R.id.LinearLayout_AccountInformation);
		// Children of the account layout are read by position: 1 is the email, 3 the subscription.
		assertEquals("Email: alice@eldaza.example", ((TextView) info.getChildAt(1)).getText().toString());
		// Only the start is fixed; the end date follows from the subscription.
		assertTrue(((TextView) info.getChildAt(3)).getText().toString().startsWith("Subscription: New Projects until "));
		assertEquals(" New Projects  ", ((TextView) ((ViewGroup) main.findViewById(R.id.viewGroup_subscriptionTypes1)).getChildAt(0)).getText().toString());
		ViewGroup manager = (ViewGroup) main.findViewById(R.id.viewGroup_accountManagerDetail);
		assertEquals("Name: Grace Lim", ((TextView) manager.getChildAt(0)).getText().toString());
		View renewal = ((ViewGroup) main.findViewById(R.id.viewGroup_renewalInfo)).getChildAt(0);
		assertEquals("Renew at S$388 a year", text(renewal, R.id.textView_subscriptionTypeAction));
		// At least one package row is added.
		assertTrue(((ViewGroup) main.findViewById(R.id.linearlayout_packageInfo)).getChildCount() > 0);
		final ImageView photo = (ImageView) main.findViewById(R.id.imageview_agentPhoto);
		// The agent photo is loaded in the background and set later.
		AppFlow.waitFor(() -> photo.getDrawable() != null);
		View popup = info;
		while (!(popup instanceof MyApplicationInformationPopUpLayout)) popup = (View) popup.getParent();
		popup.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, popup.getVisibility());

		main.findViewById(R.id.textView_version).performClick();
		// The version dialog is the latest dialog shown after the click.
		Dialog version = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) version.findViewById(R.id.textView_versionName)).getText().toString().contains("1.0"));
		// The logo fetch started with the app sets the static drawable cleared at the start of the
		// test.
		AppFlow.waitFor(() -> MainActivity.AGENCY_LOGO_DRAWABLE != null);
	}

	/** The intent the alarm for a reminder delivers to AlarmReceiver. */
	private static Intent alarm(String message) {
		// The message goes in the "alarm_message" extra, which AlarmReceiver turns into the
		// reminder text.
		return new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class).putExtra("alarm_message", message);
	}

	/** Runs the push service (C2DMReceiver) on each intent the C2DM receiver handed it, as the system does. */
	private static void runPushService(Application app) {
		// Drains the queue of started services: each getNextStartedService call removes one
		// intent, and the loop ends when it returns null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// Builds the service with the queued intent and calls onStartCommand with flags 0 and
			// start id 1.
			final C2DMReceiver s = Robolectric.buildService(C2DMReceiver.class, i).create().startCommand(0, 1).get();
			// The service works off the main thread and stops itself when done, so waiting for
			// that leaves the push fully handled before the next intent or assertion.
			AppFlow.waitFor(() -> shadowOf(s).isStoppedBySelf());
		}
	}

	/** Communications open from the stored messages when the project list could not be loaded (no first-load reply to read). */
	@Test
	public void opensCommunicationsWhenTheListDidNotLoad() throws Exception {
		// AppFlow.start returns the first screen, where the login is entered.
		MainActivity first = AppFlow.start();
		StandInServer.PAID_FOR_TESTS.add(AppFlow.EMAIL);
		AppFlow.submitLogin(AppFlow.EMAIL, AppFlow.PASSWORD);
		// The intent the login screen started is kept to build MainActivity by hand after the
		// server stops.
		Intent next = AppFlow.nextStarted(first);
		// With StandInServer stopped, MainActivity's first load fails and the app shows "Unable To
		// Connect".
		StandInServer.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("Unable To Connect"));
		Dialog d = openCommunications(main);
		// The dialog still opens from what is stored, with no announcements.
		assertEquals(0, ((ListView) d.findViewById(R.id.listView_Announcement)).getCount());
	}

	/** Settings and "Communications": the dialog once it shows. */
	private static Dialog openCommunications(MainActivity main) {
		AppFlow.touch(main.findViewById(R.id.npm_setting));
		main.findViewById(R.id.txt_communication).performClick();
		// Waits until the newest dialog is showing and its content, with the announcement list,
		// has been set.
		AppFlow.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.listView_Announcement) != null;
		});
		// Idles the looper so the lists lay out their rows before callers read them by child
		// index.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the spinner item with this text, as a person does in its drop-down. */
	private static void select(Spinner s, String item) {
		// Sets the selection at every matching item, so with duplicates the last one wins and with
		// no match the spinner keeps its selection.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (item.equals(s.getAdapter().getItem(i))) s.setSelection(i);
		}
		// Delivers the selection listener's call, which runs on the main looper.
		ShadowLooper.idleMainLooper();
	}
}
