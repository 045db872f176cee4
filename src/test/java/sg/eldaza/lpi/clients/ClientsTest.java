package sg.eldaza.lpi.clients;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

	static void settle(int n) throws Exception {
		for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
	}

	static Fragment tab(ProjectInformationMainActivity p, int tab) throws Exception {
		if (!p.isMenuShowing()) AppFlow.touch(p.findViewById(R.id.imageview_menu));
		settle(2);
		AppFlow.touch(p.getMenuView().findViewById(tab));
		settle(15);
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(10);
		System.out.println("BADGE " + ((TextView) p.findViewById(R.id.textView_menuUnattendedCount)).getText());
		Fragment f = tab(p, R.id.bouncingtab_clientMgt);
		System.out.println("FRAG " + f + " alert " + AppFlow.lastAlert());
		View v = f.getView();
		for (int id : new int[] {R.id.listView_allClients, R.id.listView_pendingAppts, R.id.listView_pendingFollowUps}) {
			ListView l = (ListView) v.findViewById(id);
			System.out.println("LIST " + l.getCount() + " children " + l.getChildCount());
			for (int i = 0; i < l.getChildCount(); i++) System.out.println("  " + ((TextView) l.getChildAt(i).findViewById(R.id.textView_name)).getText());
		}
		f = tab(p, R.id.bouncingtab_statusView);
		System.out.println("FRAG " + f + " alert " + AppFlow.lastAlert());
		v = f.getView();
		System.out.println("NAME " + ((TextView) v.findViewById(R.id.textView_clientName)).getText());
		ListView l = (ListView) v.findViewById(R.id.listView_unattendedClientAgents);
		System.out.println("UNATT " + l.getCount());
		l = (ListView) v.findViewById(R.id.listView_queueAgents);
		System.out.println("QUEUE " + l.getCount());
	}
}
