package sg.eldaza.lpi.elevation;

import static org.junit.Assert.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

@RunWith(RobolectricTestRunner.class)
public class ElevationPlanTest {

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		System.out.println("FRAG " + p.getFragmentManager().findFragmentById(R.id.fragment_content));
		AppFlow.touch(p.findViewById(R.id.imageview_menu));
		ShadowLooper.idleMainLooper();
		System.out.println("MENU " + p.isMenuShowing());
		AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan));
		for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
		Fragment f = p.getFragmentManager().findFragmentById(R.id.fragment_content);
		System.out.println("FRAG " + f);
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof ElevationPlanFragment);
		for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
		View v = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		System.out.println("TITLE " + ((TextView) v.findViewById(R.id.textView_blkTitle)).getText());
		System.out.println("A " + ((TextView) v.findViewById(R.id.textView_available)).getText());
		System.out.println("R " + ((TextView) v.findViewById(R.id.textView_interested)).getText());
		System.out.println("S " + ((TextView) v.findViewById(R.id.textView_sold)).getText());
		System.out.println("CELLS " + ProjectInformationMainActivity.cellLayoutList.size());
	}
}
