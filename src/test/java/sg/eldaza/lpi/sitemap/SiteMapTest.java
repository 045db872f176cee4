package sg.eldaza.lpi.sitemap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

@RunWith(RobolectricTestRunner.class)
public class SiteMapTest {

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		AppFlow.touch(p.findViewById(R.id.imageview_menu));
		ShadowLooper.idleMainLooper();
		AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan));
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof ElevationPlanFragment);
		for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(Duration.ofMillis(100)); Thread.sleep(20); }
		View v = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		AppFlow.touch(v.findViewById(R.id.textView_siteMap));
		Intent next = AppFlow.nextStarted(p);
		System.out.println("NEXT " + next);
		final SiteMapEditorActivity s = Robolectric.buildActivity(SiteMapEditorActivity.class, next).setup().visible().get();
		final ImageView img = (ImageView) s.findViewById(R.id.imageView_photo);
		AppFlow.waitFor(() -> img.getDrawable() != null);
		System.out.println("IMG " + img.getDrawable() + " " + img.getWidth() + "x" + img.getHeight());
		((Switch) s.findViewById(R.id.switch_touchPoint)).setChecked(true);
		final ViewGroup c = (ViewGroup) s.findViewById(R.id.relativeLayout_poiContainer);
		AppFlow.waitFor(() -> c.getChildCount() > 0);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < c.getChildCount(); i++) {
			View m = c.getChildAt(i);
			System.out.println("CHILD " + m.getTag() + " " + m.getLayoutParams().width + "x" + m.getLayoutParams().height + " at " + m.getX() + "," + m.getY() + " size " + m.getWidth() + "x" + m.getHeight() + " vis " + m.getVisibility());
		}
		System.out.println("ALERT " + AppFlow.lastAlert());
	}
}
