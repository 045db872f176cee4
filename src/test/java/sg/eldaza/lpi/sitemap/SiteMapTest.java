package sg.eldaza.lpi.sitemap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

@RunWith(RobolectricTestRunner.class)
public class SiteMapTest {

	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
	}

	static View marker(ViewGroup c, String name) {
		for (int i = 0; i < c.getChildCount(); i++) {
			Object t = c.getChildAt(i).getTag();
			if (t instanceof NewProjectSiteMapPoiPO && name.equals(((NewProjectSiteMapPoiPO) t).getName())) return c.getChildAt(i);
		}
		throw new AssertionError("no marker " + name);
	}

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
		settle();
		View v = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		AppFlow.touch(v.findViewById(R.id.textView_siteMap));
		Intent next = AppFlow.nextStarted(p);
		System.out.println("NEXT " + next + " " + next.getExtras());
		final SiteMapEditorActivity s = Robolectric.buildActivity(SiteMapEditorActivity.class, next).setup().visible().get();
		final ImageView img = (ImageView) s.findViewById(R.id.imageView_photo);
		AppFlow.waitFor(() -> img.getDrawable() != null);
		settle();
		System.out.println("IMG " + img.getDrawable() + " " + img.getWidth() + "x" + img.getHeight() + " " + img.getImageMatrix());
		((Switch) s.findViewById(R.id.switch_touchPoint)).setChecked(true);
		final ViewGroup c = (ViewGroup) s.findViewById(R.id.relativeLayout_poiContainer);
		AppFlow.waitFor(() -> c.getChildCount() > 0);
		settle();
		for (int i = 0; i < c.getChildCount(); i++) {
			View m = c.getChildAt(i);
			System.out.println("CHILD " + m.getTag() + " " + m.getLayoutParams().width + "x" + m.getLayoutParams().height + " at " + m.getX() + "," + m.getY() + " size " + m.getWidth() + "x" + m.getHeight() + " vis " + m.getVisibility());
		}
		System.out.println("ALERT " + AppFlow.lastAlert());
		// photo point
		View pool = marker(c, "Pool");
		AppFlow.touch(pool);
		settle();
		for (int i = 0; i < c.getChildCount(); i++) System.out.println("VIS " + i + " " + c.getChildAt(i).getVisibility());
		View photoPopup = ((sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO) pool.getTag()).getPopupMenu();
		AppFlow.touch(photoPopup.findViewById(R.id.textView_photo));
		Intent gal = AppFlow.nextStarted(s);
		System.out.println("GAL " + gal + " photos " + sg.eldaza.lpi.activity.PhotoGalleryActivity.photos.length);
		// elevation point
		View b10 = marker(c, "Block 10, stack 01");
		AppFlow.touch(b10);
		settle();
		System.out.println("IMGM " + img.getImageMatrix() + " marker " + b10.getX() + "," + b10.getY());
		View ep = ((sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO) b10.getTag()).getPopupMenu();
		System.out.println("EP vis " + ep.getVisibility() + " title " + ((TextView) ep.findViewById(R.id.textView_block)).getText());
		ViewGroup units = (ViewGroup) ep.findViewById(R.id.relativeLayout_units);
		AppFlow.waitFor(() -> units.getChildCount() > 0);
		ViewGroup col = (ViewGroup) units.getChildAt(0);
		System.out.println("COLS " + units.getChildCount() + " rows " + col.getChildCount());
		AppFlow.touch(col.getChildAt(0).findViewById(R.id.linearLayout_unitInfo));
		settle();
		View up = s.findViewById(R.id.relativeLayout_updatePopup);
		System.out.println("UP vis " + up.getVisibility() + " unit " + ((TextView) up.findViewById(R.id.textView_unit)).getText() + " blk " + ((TextView) up.findViewById(R.id.textView_block)).getText());
		ListView lv = (ListView) s.findViewById(R.id.listview_emailClient);
		AppFlow.waitFor(() -> lv.getAdapter() != null);
		System.out.println("CLIENTS " + lv.getAdapter().getCount());
		AppFlow.touch(up.findViewById(R.id.textView_emailFloorPlan));
		settle();
		View row = lv.getAdapter().getView(0, null, lv);
		AppFlow.touch(row);
		Intent mail = AppFlow.nextStarted(s);
		Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("MAIL " + inner.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + inner.getStringExtra(Intent.EXTRA_HTML_TEXT));
		System.out.println("ALERT " + AppFlow.lastAlert());
	}
}
