package sg.eldaza.lpi.team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;

@RunWith(RobolectricTestRunner.class)
public class TeamExploreTest {

	static void settle(int n) throws Exception {
		for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
	}

	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(30);
		for (int tab : new int[] {R.id.bouncingtab_agentMgt, R.id.bouncingtab_dutyRoster, R.id.bouncingtab_projectTeam, R.id.bouncingtab_mgtView}) {
			try {
				if (!p.isMenuShowing()) AppFlow.touch(p.findViewById(R.id.imageview_menu));
				settle(2);
				AppFlow.touch(p.getMenuView().findViewById(tab));
				settle(15);
				Fragment f = p.getFragmentManager().findFragmentById(R.id.fragment_content);
				System.out.println("AFTER " + p.getResources().getResourceEntryName(tab) + " FRAG " + f + " alert=" + AppFlow.lastAlert());
				dump(f.getView(), "");
			} catch (Throwable e) {
				System.out.println("TABFAIL " + p.getResources().getResourceEntryName(tab));
				e.printStackTrace(System.out);
			}
		}
	}
}
