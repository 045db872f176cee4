package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.component.LoginDialog;
import sg.eldaza.lpi.preference.CommunicationPreference;
import sg.eldaza.lpi.preference.UserPreference;

/** Logging in through the LoginDialog against the stand-in: success, the refusals, reset, password mail, prompts and the hourly check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Waits until an alert whose message holds `text` is the latest one and no progress dialog is left showing. */
	static AlertDialog alertSaying(String text) {
		waitFor(() -> lastAlert().contains(text) && !progressShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static boolean progressShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) return true;
		}
		return false;
	}

	@Test
	public void paidUserLogsInAndSeesTheirProjects() throws Exception {
		MainActivity main = loggedIn();
		assertEquals(EMAIL, UserPreference.getEmail(main));
		assertEquals("Eldaza Realty", new UserPreference(main).getUser().getAgencyName());
		assertNotNull(UserPreference.getUserLastLoginDate(main));
		waitForProjects(main, "Lakeside Grove", "The Aurelia");
		waitFor(() -> new CommunicationPreference(main).getComLastUpdateDate() != null); // the second call: dateLastLoad
	}

	@Test
	public void refusedLoginsShowTheServersMessage() throws Exception {
		start();
		submitLogin("", "");
		alertSaying("Please enter your email and password."); // a top-level "Error" without user
		submitLogin("nobody@nowhere.example", "x");
		alertSaying("Invalid email or password.");
		submitLogin(EMAIL, PASSWORD);
		alertSaying("no valid subscription");
		// Two quick taps: no progress dialog is left behind.
		LoginDialog d = submitLogin(EMAIL, "wrong");
		d.findViewById(R.id.textView_login).performClick();
		alertSaying("Invalid email or password.");
		assertNull(UserPreference.getEmail(d.getContext()));
		assertTrue(loginDialog().isShowing());
	}

	@Test
	public void lockedAccountIsResetAndPasswordSent() throws Exception {
		MainActivity m = start();
		for (int i = 0; i < 3; i++) {
			submitLogin(EMAIL, "wrong");
			alertSaying(i < 2 ? "Invalid" : "locked");
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Reset Account
		alertSaying("The account alice@eldaza.example has been reset.");

		loginDialog().findViewById(R.id.textView_forgetPassword).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Retrieve, for the email typed
		alertSaying("Your password has been sent to alice@eldaza.example.");

		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		waitForProjects(login(m, EMAIL, PASSWORD), "Lakeside Grove", "The Aurelia");
	}

	@Test
	public void firstLoginMessageLeadsOn() throws Exception {
		MainActivity m = start();
		StandInServer.PAID_FOR_TESTS.add("dave@eldaza.example");
		submitLogin("dave@eldaza.example", "dave123");
		alertSaying("Welcome to New Projects, Dave Chua.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForProjects(follow(m), "Lakeside Grove", "The Aurelia"); // the message no longer stops the flow
	}

	@Test
	public void olderAppIsOfferedTheUpgrade() throws Exception {
		MainActivity m = start();
		shadowOf(m.getPackageManager()).getInternalMutablePackageInfo(m.getPackageName()).versionName = "0.9";
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		submitLogin(EMAIL, PASSWORD);
		AlertDialog upgrade = alertSaying("New Projects 1.0 is available. Upgrade now?");
		assertEquals("Upgrade", upgrade.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		upgrade.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Not now
		waitForProjects(follow(m), "Lakeside Grove", "The Aurelia");
	}

	@Test
	public void anHourLaterTheAppLogsInAgain() throws Exception {
		MainActivity m = loggedIn();
		anHourPasses(m);
		// Still subscribed: the check logs in again and the projects load.
		String before = UserPreference.getUserLastLoginDate(m);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !before.equals(UserPreference.getUserLastLoginDate(again)));
		waitForProjects(again, "Lakeside Grove", "The Aurelia");

		// The subscription has lapsed: the check refuses and the login dialog asks again.
		anHourPasses(m);
		StandInServer.PAID_FOR_TESTS.remove(EMAIL);
		MainActivity lapsed = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> loginDialog() != null);
		assertTrue(shown(lapsed).isEmpty());

		// Bob logs in on the same device; on return to the app the list is the server's, not the one cached
		// for Alice, whose agency's unpublished Kinta Heights he must not see.
		StandInServer.PAID_FOR_TESTS.add("bob@harbour.example");
		submitLogin("bob@harbour.example", "bob123");
		ActivityController<MainActivity> bob = Robolectric.buildActivity(MainActivity.class, nextStarted(lapsed)).setup();
		waitForList(bob.get(), "Marina Quay Residences");
		bob.get().findViewById(R.id.OtherAgenciesOverseas_btn).performClick();
		waitForList(bob.get(), "Kinta Heights");
		bob.pause().stop().restart().start().resume();
		waitForList(bob.get()); // the server's list, in the category chosen before
		bob.get().findViewById(R.id.OtherAgenciesLocal_btn).performClick();
		waitForList(bob.get(), "Lakeside Grove", "The Aurelia");
	}
}
