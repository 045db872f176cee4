package sg.eldaza.lpi.activity;

import static sg.eldaza.lpi.AppFlow.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.Spinner;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.component.LoginDialog;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.preference.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class I3ExploreTest {
	static void p(String s) { System.out.println("I3X " + s); }
	static void pause() { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); try { Thread.sleep(50); } catch (Exception e) {} } }
	static int progress() { int n = 0; for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) n++; return n; }

	@Test
	public void a_preload() throws Exception {
		MainActivity m = start();
		LoginDialog d = loginDialog();
		p("login dialog " + d);
		d.onBackPressed(); pause();
		p("login dialog after back " + loginDialog());
		android.widget.EditText s = (android.widget.EditText) m.findViewById(R.id.project_searchbar);
		try { s.setText("a"); pause(); p("typed ok " + shown(m)); } catch (Throwable t) { p("type threw " + t); }
		try { s.setText(""); pause(); p("cleared ok " + shown(m)); } catch (Throwable t) { p("clear threw " + t); }
		try { m.findViewById(R.id.Overseas_btn).performClick(); pause(); p("btn ok"); } catch (Throwable t) { p("btn threw " + t); }
		try { m.findViewById(R.id.agent_groupBy).performClick(); pause(); p("grp ok"); } catch (Throwable t) { p("grp threw " + t); }
	}

	@Test
	public void b_failures() throws Exception {
		MainActivity m = start();
		submitLogin("", ""); pause(); p("empty: " + lastAlert() + " progress " + progress());
		submitLogin("zed@nowhere.example", "x"); pause(); p("unknown: " + lastAlert() + " progress " + progress());
		submitLogin(EMAIL, PASSWORD); pause(); p("unpaid: " + lastAlert() + " progress " + progress());
		LoginDialog d = submitLogin(EMAIL, "wrong");
		d.findViewById(R.id.textView_login).performClick(); pause(); p("double wrong: " + lastAlert() + " progress " + progress());
		submitLogin(EMAIL, "wrong"); pause(); p("third wrong: " + lastAlert() + " progress " + progress());
		android.app.AlertDialog a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		p("buttons " + a.getButton(-1).getText() + " / " + a.getButton(-2).getText());
		a.getButton(-1).performClick(); pause(); p("reset: " + lastAlert() + " progress " + progress());
		d.findViewById(R.id.textView_forgetPassword).performClick(); pause();
		a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		p("forgot prompt: " + lastAlert());
		a.getButton(-1).performClick(); pause(); p("forgot: " + lastAlert() + " progress " + progress());
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		MainActivity m2 = login(m, EMAIL, PASSWORD);
		p("logged in " + shown(m2) + " progress " + progress());
	}

	@Test
	public void c_first() throws Exception {
		MainActivity m = start();
		StandInServer.PAID_FOR_TESTS.add("dave@eldaza.example");
		submitLogin("dave@eldaza.example", "dave123"); pause();
		p("dave: " + lastAlert() + " started " + shadowOf(m).peekNextStartedActivity() + " user " + UserPreference.getEmail(m));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		MainActivity m2 = follow(m); p("dave list " + shown(m2));
	}

	@Test
	public void d_hourly() throws Exception {
		MainActivity m = loggedIn();
		pause();
		UserPO u = new UserPreference(m).getUser();
		u.setLastLoginDate(sg.eldaza.lpi.common.DateUtil.convert(new java.util.Date(System.currentTimeMillis() - 7200000), "yyyy-MM-dd HH:mm:ss"));
		new UserPreference(m).updateUser(u);
		StandInServer.PAID_FOR_TESTS.remove(EMAIL);
		MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		pause();
		p("relaunch: dialog " + loginDialog() + " list " + shown(m2) + " alert " + lastAlert());
		if (loginDialog() != null) {
			StandInServer.PAID_FOR_TESTS.add("bob@harbour.example");
			submitLogin("bob@harbour.example", "bob123");
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextStarted(m2)).setup();
			MainActivity m3 = c.get(); pause();
			p("bob list " + shown(m3));
			m3.findViewById(R.id.OtherAgenciesOverseas_btn).performClick(); pause();
			p("bob other overseas " + shown(m3));
			c.pause().stop().restart().start().resume(); pause(); pause();
			p("bob after restart " + shown(m3));
			m3.findViewById(R.id.OtherAgenciesOverseas_btn).performClick(); pause();
			p("bob other overseas after restart " + shown(m3));
		}
	}
}
