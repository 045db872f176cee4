package sg.eldaza.lpi.project;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.fragment.*;

/** The project screen (ProjectInformationMainActivity) from the app's start: open, menu and tabs. */
@RunWith(RobolectricTestRunner.class)
public class ProjectScreenTest {

	/** Runs the main looper with the clock moving (animations) until the condition holds; fails after 20 s. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Fragment shown(ProjectInformationMainActivity p) {
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	static ProjectInformationMainActivity open(MainActivity main, String name) {
		final ProjectInformationMainActivity p = AppFlow.open(main, name);
		await(() -> shown(p) != null && shown(p).getView() != null);
		return p;
	}

	/** Opens the menu with its button and touches the tab; returns the fragment shown after it. */
	static Fragment tab(final ProjectInformationMainActivity p, int tabId, final Class<?> module) {
		AppFlow.touch(p.findViewById(R.id.imageview_menu));
		await(() -> p.isMenuShowing());
		AppFlow.touch(p.getMenuView().findViewById(tabId));
		await(() -> module.isInstance(shown(p)) && shown(p).getView() != null && !p.isMenuShowing());
		return shown(p);
	}

	static int progressShowing() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) n++;
		return n;
	}

	/** J1, J2: a downloaded project opens on its details; every module opens from its tab, and no tab leaves the spinner up. */
	@Test
	public void opensTheProjectAndEachModuleFromItsTab() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		ProjectInformationMainActivity p = open(main, "The Aurelia");
		assertTrue(shown(p) instanceof ProjectDetailsFragment);
		assertEquals("The Aurelia", ProjectInformationMainActivity.projName);
		Object[][] tabs = {{R.id.bouncingtab_elevationPlan, ElevationPlanFragment.class}, {R.id.bouncingtab_summary, SummaryFragment.class},
				{R.id.bouncingtab_projectTeam, CoreTeamFragment.class}, {R.id.bouncingtab_siteMap, SiteMapFragment.class},
				{R.id.bouncingtab_photoGallery, PhotoGalleryFragment.class}, {R.id.bouncingtab_clientMgt, ClientManagementFragment.class},
				{R.id.bouncingtab_agentMgt, AgentManagementFragment.class}, {R.id.bouncingtab_dutyRoster, DutyRosterFragment.class},
				{R.id.bouncingtab_statusView, StatusViewFragment.class}, {R.id.bouncingtab_mgtView, ManagementViewFragment.class},
				{R.id.bouncingtab_projectInfo, ProjectDetailsFragment.class}};
		for (Object[] t : tabs) {
			assertEquals(View.VISIBLE, p.getMenuView().findViewById((Integer) t[0]).getVisibility());
			tab(p, (Integer) t[0], (Class<?>) t[1]);
			final ProjectInformationMainActivity a = p;
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals("spinner left up by " + ((Class<?>) t[1]).getSimpleName(), 0, progressShowing());
		}
	}

	/** J4, J5, J6: the details with their toggles and map, the slideshow and its gallery, the brochures. */
	@Test
	public void showsDetailsSlideshowGalleryAndBrochures() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = open(main, "The Aurelia");
		final View v = shown(p).getView();
		await(() -> text(v, R.id.textView_developer).length() > 0);
		assertEquals("The Aurelia", text(v, R.id.textview_highlightProjectTitle));
		assertEquals("Garden living by the park", text(v, R.id.textView_tagline));
		assertEquals("Aurelia Land Pte Ltd", text(v, R.id.textView_developer));
		assertEquals(View.GONE, v.findViewById(R.id.linearlayout_tenurePeriod).getVisibility());
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.linearlayout_bedroomContainer)).getChildCount());

		// Read more, then the tagline, toggle the description and the features.
		TextView more = (TextView) v.findViewById(R.id.MoreButton), description = (TextView) v.findViewById(R.id.textView_projectDescription);
		more.performClick();
		assertEquals("-Minimize", more.getText().toString());
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());
		assertEquals(View.VISIBLE, v.findViewById(R.id.linearlayout_features).getVisibility());
		v.findViewById(R.id.textView_tagline).performClick();
		assertEquals("+Read More", more.getText().toString());
		assertEquals(5, description.getMaxLines());
		v.findViewById(R.id.tableRow_facilities).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.textView_facilities).getVisibility());
		assertTrue(text(v, R.id.textView_facilities).startsWith(p.getProjectPO().getFacilities().get(0).trim() + "\n"));
		v.findViewById(R.id.buttonvideos).performClick();
		assertEquals("No Videos: Coming soon!", AppFlow.lastAlert());

		// The map: the project's marker, the camera on it at zoom 15.
		GoogleMap map = ((MapFragment) shown(p).getChildFragmentManager().findFragmentById(R.id.mapview)).getMap();
		List<?> markers = (List<?>) field(map, "markers");
		assertEquals(1, markers.size());
		Marker marker = (Marker) markers.get(0);
		assertEquals("The Aurelia", marker.getTitle());
		assertEquals(1.3105, marker.getPosition().latitude, 1e-9);
		assertEquals(103.8261, ((LatLng) field(map, "target")).longitude, 1e-9);
		assertEquals(15f, (Float) field(map, "zoom"), 0f);

		// The slideshow: a thumbnail per photo; a touched thumbnail is shown and highlighted at once.
		final ViewGroup thumbs = (ViewGroup) v.findViewById(R.id.linearlayout_thumbnail);
		assertEquals(3, thumbs.getChildCount());
		ImageView splash = (ImageView) v.findViewById(R.id.imageview_splash);
		await(() -> PhotoGalleryActivity.photos != null);
		long t = System.currentTimeMillis();
		((ViewGroup) thumbs.getChildAt(2)).getChildAt(0).performClick();
		assertTrue("the touch held the screen", System.currentTimeMillis() - t < 250);
		splash.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		assertFalse(thumbs.getChildAt(2).getBackground() instanceof ColorDrawable);
		assertTrue(thumbs.getChildAt(0).getBackground() instanceof ColorDrawable);

		// The gallery opens on the photo shown, with every photo loaded.
		splash.performClick();
		Intent intent = shadowOf(p).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("photoIdx", -1));
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager_photos);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		for (Bitmap b : PhotoGalleryActivity.photos) assertNotNull(b);
		AppFlow.touch(gallery.findViewById(R.id.textView_galleryBack));
		assertTrue(gallery.isFinishing());

		// Brochures: the list, and a name opens its downloaded file in a PDF viewer.
		v.findViewById(R.id.buttonfile).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.linearlayout_pdf);
		assertEquals(2, rows.getChildCount());
		assertEquals("Aurelia brochure.pdf", text(rows.getChildAt(0), R.id.textView_pdfName));
		AppFlow.touch(rows.getChildAt(0).findViewById(R.id.textView_pdfName));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		assertEquals("Aurelia brochure.pdf", pdf.getName());
		assertTrue(pdf.length() > 0);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
