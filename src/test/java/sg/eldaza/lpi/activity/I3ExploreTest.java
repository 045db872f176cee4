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
	public void a_probe() throws Exception {
		long t0 = System.currentTimeMillis();
		MainActivity m0 = start();
		p("T start " + (System.currentTimeMillis() - t0));
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		submitLogin(EMAIL, PASSWORD);
		android.content.Intent in = nextStarted(m0);
		p("T login " + (System.currentTimeMillis() - t0));
		MainActivity m = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		p("T built " + (System.currentTimeMillis() - t0));
		waitFor(() -> shown(m).size() > 0);
		p("T list " + (System.currentTimeMillis() - t0));
		pause(); pause();
		p("probe shown " + shown(m));
		android.widget.EditText s = (android.widget.EditText) m.findViewById(R.id.project_searchbar);
		s.setText("lake"); pause(); p("probe lake " + shown(m));
		s.setText(""); pause(); p("probe cleared " + shown(m));
		m.findViewById(R.id.Overseas_btn).performClick(); pause(); p("probe overseas " + shown(m));
		Spinner ps = (Spinner) m.findViewById(R.id.spinner_PropertyType);
		p("probe prop spinner count " + ps.getCount() + " adapter " + ps.getAdapter().getCount());
	}

	@Test
	public void b_probe() throws Exception { a_probe(); }

	@Test
	public void e_upgrade() throws Exception {
		MainActivity m = start();
		shadowOf(m.getPackageManager()).getInternalMutablePackageInfo(m.getPackageName()).versionName = "0.9";
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		submitLogin(EMAIL, PASSWORD);
		waitFor(() -> lastAlert().contains("Upgrade now"));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		android.content.Intent i = nextStarted(m);
		p("upgrade intent " + i + " " + i.getDataString());
	}

	@Test
	public void f_restore() throws Exception {
		StandInServer.PAID_FOR_TESTS.clear();
		MainActivity m0 = start();
		StandInServer.PAID_FOR_TESTS.add(EMAIL);
		submitLogin(EMAIL, PASSWORD);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, nextStarted(m0)).setup();
		MainActivity m = c.get();
		waitFor(() -> shown(m).size() == 2);
		m.findViewById(R.id.agent_groupBy).performClick();
		android.widget.ListView ag = (android.widget.ListView) m.findViewById(R.id.listView_agencies);
		pause(); ag.performItemClick(ag.getChildAt(2), 2, 0); pause();
		p("grouped " + shown(m));
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("grp_List"); f.setAccessible(true);
		p("grp before " + f.get(m));
		c.recreate(); pause();
		p("grp after recreate " + f.get(c.get()) + " shown " + shown(c.get()));
	}
}
