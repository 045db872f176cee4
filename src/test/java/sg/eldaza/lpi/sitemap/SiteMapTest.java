/*
 * Robolectric tests drive the site map and its points of interest through the screens a user
 * passes, from login to a unit's floor-plan mail. Most tests first call editor, which downloads a
 * project, opens it, switches to the elevation plan tab, touches its site-map button and builds
 * the editor activity from the intent that button started; siteMapTab reaches the same map through
 * the site-map tab instead. pointsOn then switches the points on and waits for the markers. column
 * touches an elevation point's marker and returns a stack column, open touches a unit cell and
 * reads the unit popup, and reserve and mailFirstClient act on that popup. Markers are found by
 * the point object in their view tag, and settle is called after waits so that zooms and other
 * posted work finish before anything is measured.
 */
package sg.eldaza.lpi.sitemap;

import static org.junit.Assert.*;
import static sg.eldaza.lpi.AppFlow.text;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPO;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;
import sg.eldaza.lpi.fragment.SiteMapFragment;

/** The site map (SiteMapEditorActivity from the elevation plan's button, and the site-map tab) with its points of interest. */
@RunWith(RobolectricTestRunner.class)
public class SiteMapTest {

	/** Each point's marker sits on its point of the image through zoom and pan; a photo point's popup drags and opens its photos. */
	@Test
	public void pointsFollowZoomAndPanAndPhotoPointShowsPhotos() throws Exception {
		// False keeps the cached site-map image, so the map loads from the download.
		SiteMapEditorActivity s = editor(AppFlow.loggedIn(), "The Aurelia", false);
		ViewGroup points = pointsOn(s.getWindow().getDecorView());
		ImageView map = (ImageView) s.findViewById(R.id.imageView_photo);
		View block8 = marker(points, "Block 8");
		assertEquals(s.getResources().getDimensionPixelSize(R.dimen.siteMap_markerSize), block8.getWidth());
		assertOnPoint(map, block8);
		// The scale of the image as first fitted; touching a marker zooms relative to it, so a fit
		// of 0.5 should become 0.875 after the touch.
		float fit = scale(map);
		AppFlow.touch(block8);
		settle();
		assertEquals(1.75f * fit, scale(map), 0.001f);
		assertEquals(View.VISIBLE, popup(block8).getVisibility());
		assertOnPoint(map, block8);
		float x = block8.getX();
		long t = SystemClock.uptimeMillis();
		// A one-finger drag on the map from x 150 to x 110 at y 150, with every event sharing one
		// down time, which is a pan of 40 px to the left.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_MOVE, 110}, {MotionEvent.ACTION_UP, 110}}) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 150, 0));
		}
		// The marker moves by exactly the pan, so it ends 40 px left of where it was, within half
		// a pixel.
		assertEquals(x - 40, block8.getX(), 0.5f);
		assertOnPoint(map, block8);

		View pool = marker(points, "Pool");
		AppFlow.touch(pool);
		settle();
		View photos = popup(pool);
		assertEquals(View.VISIBLE, photos.getVisibility());
		// The long click starts the popup's drag; the drag events below are dispatched by hand to
		// the points container, with the popup as their local state.
		photos.performLongClick();
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
			points.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(150).setY(120).setLocalState(photos).build());
		}
		assertEquals(View.VISIBLE, photos.getVisibility());
		// After the drop at x 150 the popup is centred there: a popup 200 px wide lands at x 50.
		// The width is halved in integer arithmetic.
		assertEquals(150 - photos.getWidth() / 2, photos.getX(), 0.5f);
		AppFlow.touch(photos.findViewById(R.id.textView_photo));
		assertEquals(PhotoGalleryActivity.class.getName(), AppFlow.nextStarted(s).getComponent().getClassName());
		// The pool point carries a single photo, so the gallery receives exactly one.
		assertEquals(1, PhotoGalleryActivity.photos.length);
		((Switch) s.findViewById(R.id.switch_touchPoint)).setChecked(false);
		// Switching the points off removes every marker and popup from the container.
		assertEquals(0, points.getChildCount());
	}

	/** An elevation point shows its block narrowed to its stack; a unit there is reserved, gets a remark and its floor plan is mailed. */
	@Test
	public void elevationPointUpdatesUnitAndMailsItsFloorPlan() throws Exception {
		SiteMapEditorActivity s = editor(AppFlow.loggedIn(), "The Aurelia", false);
		ViewGroup column = column(pointsOn(s.getWindow().getDecorView()), "Block 10, stack 01", 1);
		// Three cells, one per floor; they run from the top floor, so cell 0 is #03-01.
		assertEquals(3, column.getChildCount());
		View unit = s.findViewById(R.id.relativeLayout_updatePopup);
		assertEquals("#03-01 Available", open(column.getChildAt(0), unit));
		reserve(unit);
		// The special types, closed with Done, open again with one touch.
		View marks = s.findViewById(R.id.linearlayout_specialIndPopup);
		// Counts answered saves before the special-type popup is used; the two Done touches below
		// should add exactly two.
		int saved = java.util.Collections.frequency(StandInServer.ANSWERED, "updateUnitInformation");
		AppFlow.touch(unit.findViewById(R.id.textView_markSpecialTypes));
		AppFlow.touch(s.findViewById(R.id.textView_doneSpecialIndPopup));
		// After Done closed the popup, a single touch must open it again, not merely toggle some
		// hidden state.
		AppFlow.touch(unit.findViewById(R.id.textView_markSpecialTypes));
		assertEquals(View.VISIBLE, marks.getVisibility());
		AppFlow.touch(s.findViewById(R.id.textView_doneSpecialIndPopup));
		AppFlow.waitFor(() -> java.util.Collections.frequency(StandInServer.ANSWERED, "updateUnitInformation") == saved + 2);

		AppFlow.touch(unit.findViewById(R.id.textView_viewRemarks));
		View remarks = s.findViewById(R.id.relativeLayout_viewRemarksContent);
		assertEquals(View.VISIBLE, remarks.getVisibility());
		((EditText) remarks.findViewById(R.id.editText_addRemark)).setText("Asked about the pool view");
		AppFlow.touch(remarks.findViewById(R.id.textView_addRemarks));
		ViewGroup list = (ViewGroup) remarks.findViewById(R.id.linearlayout_remarks);
		// The remark is added only after the server answers, hence the wait.
		AppFlow.waitFor(() -> list.getChildCount() == 1);
		assertEquals("Asked about the pool view", text(list.getChildAt(0), R.id.textView_remarks));
		AppFlow.touch(remarks.findViewById(R.id.textView_close));

		Intent mail = mailFirstClient(s, unit, 6);
		assertEquals("Floor Plans for Block 10, Unit #03-01 of Project 'The Aurelia'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail links the floor plan of the unit's type.
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href='http://static.assets.example/np/aurelia/fp_B1.png'>"));
	}

	/** Without the cached site map the server's copy shows; a unit whose type has no floor plans still gets its mail. */
	@Test
	public void missingCachedMapAndUnitWithoutFloorPlans() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		// The click is repeated on every retry until the list shows the project, because
		// performClick returns true once a listener exists.
		AppFlow.waitFor(() -> main.findViewById(R.id.OtherAgenciesLocal_btn).performClick() && AppFlow.shown(main).contains("Marina Quay Residences"));
		// True deletes the cached site-map image, so the screen must fetch the server's copy.
		SiteMapEditorActivity s = editor(main, "Marina Quay Residences", true);
		ViewGroup column = column(pointsOn(s.getWindow().getDecorView()), "Quay Tower", 2);
		View unit = s.findViewById(R.id.relativeLayout_updatePopup);
		assertEquals("#11-01 Available", open(column.getChildAt(0), unit));
		// Touching the unit popup itself closes it; reopening must show the same unit.
		AppFlow.touch(unit);
		assertEquals("#11-01 Available", open(column.getChildAt(0), unit));
		// Reopening must not add the unit's special type a second time.
		assertEquals(1, ((ViewGroup) s.findViewById(R.id.linearlayout_specialType)).getChildCount()); // Sea view, once
		Intent mail = mailFirstClient(s, unit, 1);
		assertEquals("Floor Plans for Block Quay Tower, Unit #11-01 of Project 'Marina Quay Residences'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// A type with no floor plans gives a mail with no links at all.
		assertFalse(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href"));
	}

	/** A view-only user (Evelyn, core team) on a landscape tablet: the lowest floor of a point's plan takes a touch where it shows, and offers no Reserve or Mark Sold. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void viewOnlyUserOpensTheLowestFloor() throws Exception {
		MainActivity start = AppFlow.start();
		// The account is marked as paid before login, since the login reads that state.
		StandInServer.PAID_FOR_TESTS.add("evelyn@eldaza.example");
		SiteMapEditorActivity s = editor(AppFlow.login(start, "evelyn@eldaza.example", "evelyn123"), "The Aurelia", false);
		ViewGroup column = column(pointsOn(s.getWindow().getDecorView()), "Block 10, stack 01", 1);
		View unit = s.findViewById(R.id.relativeLayout_updatePopup);
		// Cell 2 of three is the lowest floor, #01-01; it is touched at its position on screen
		// rather than through the view.
		AppFlow.touchWhereShown(column.getChildAt(2).findViewById(R.id.linearLayout_unitInfo));
		AppFlow.waitFor(() -> unit.getVisibility() == View.VISIBLE);
		assertEquals("#01-01 Available", text(unit, R.id.textView_unit) + " " + text(unit, R.id.textView_statusAvailability));
		assertEquals(View.GONE, unit.findViewById(R.id.textView_markReserved).getVisibility());
		assertEquals(View.GONE, unit.findViewById(R.id.textView_markSold).getVisibility());
	}

	/** The site-map tab (module 13): the same map and points, prices in the default price type, a unit's update shows when it is opened again. */
	@Test
	public void siteMapTab() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		tab(p, R.id.bouncingtab_siteMap);
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof SiteMapFragment);
		View f = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		ImageView map = (ImageView) f.findViewById(R.id.imageView_photo);
		AppFlow.waitFor(() -> map.getDrawable() != null);
		ViewGroup points = pointsOn(f);
		assertOnPoint(map, marker(points, "Block 10, stack 01"));
		View cell = column(points, "Block 10, stack 01", 1).getChildAt(1);
		// The price is shown in the default price type, with its currency prefix and thousands
		// separators.
		assertEquals("S$ 1,830,000", text(cell, R.id.textView_price));
		View unit = f.findViewById(R.id.relativeLayout_updatePopup);
		assertEquals("#02-01 Available", open(cell, unit));
		reserve(unit);
		// Touching the popup hides it, so the next open rereads the unit and must show the
		// reservation.
		AppFlow.touch(unit);
		assertEquals(View.GONE, unit.getVisibility());
		assertEquals("#02-01 Reserved", open(cell, unit));
		// The activity hosting the fragment is the one that starts the chooser.
		Intent mail = mailFirstClient(p, unit, 6);
		assertEquals("Floor Plans for Block 10, Unit #02-01 of Project 'The Aurelia'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// ---- steps ----

	/** Downloads and opens the project, goes to its elevation plan and opens the site map from its button. */
	static SiteMapEditorActivity editor(MainActivity main, String project, boolean dropCachedMap) throws Exception {
		String id = AppFlow.download(main, project);
		// The assertion fails if the cached image was never there to delete.
		if (dropCachedMap) assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id + "/elevation/image_0.jpg").delete());
		ProjectInformationMainActivity p = AppFlow.open(main, project);
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		tab(p, R.id.bouncingtab_elevationPlan);
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof ElevationPlanFragment);
		settle();
		AppFlow.touch(p.getFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.textView_siteMap));
		// The activity is built from the intent the elevation plan started and is made visible, so
		// its views are laid out with real sizes that the width and position checks read.
		SiteMapEditorActivity s = Robolectric.buildActivity(SiteMapEditorActivity.class, AppFlow.nextStarted(p)).setup().visible().get();
		ImageView map = (ImageView) s.findViewById(R.id.imageView_photo);
		AppFlow.waitFor(() -> map.getDrawable() != null);
		settle();
		return s;
	}

	/**
	 * Unlike the wait in editor, this only touches the tab; callers wait for the expected fragment
	 * themselves.
	 */
	static void tab(ProjectInformationMainActivity p, int id) {
		AppFlow.openMenu(p);
		AppFlow.touch(p.getMenuView().findViewById(id));
	}

	/** Switches the points on and returns their container once the markers are placed. */
	static ViewGroup pointsOn(View screen) throws Exception {
		((Switch) screen.findViewById(R.id.switch_touchPoint)).setChecked(true);
		ViewGroup points = (ViewGroup) screen.findViewById(R.id.relativeLayout_poiContainer);
		// Markers are added once the point data has loaded, so the container starts out empty.
		AppFlow.waitFor(() -> points.getChildCount() > 0);
		settle();
		int markers = 0;
		for (int i = 0; i < points.getChildCount(); i++) if (points.getChildAt(i).getTag() instanceof NewProjectSiteMapPoiPO) markers++;
		// Only markers carry a point object as their tag; every marker has one popup, so they make
		// up exactly half of the children.
		assertEquals(points.getChildCount() / 2, markers); // one popup each
		return points;
	}

	/** Touches an elevation point, checks its plan's stack columns and returns the first (its cells run from the top floor). */
	static ViewGroup column(ViewGroup points, String name, int columns) {
		View m = marker(points, name);
		AppFlow.touch(m);
		// The plan's stack columns live inside the popup of the touched marker.
		ViewGroup units = (ViewGroup) popup(m).findViewById(R.id.relativeLayout_units);
		AppFlow.waitFor(() -> units.getChildCount() > 0);
		assertEquals(columns, units.getChildCount());
		return (ViewGroup) units.getChildAt(0);
	}

	/** Touches the cell and returns "unit status" as the unit popup shows them. */
	static String open(View cell, View unit) {
		AppFlow.touch(cell.findViewById(R.id.linearLayout_unitInfo));
		// The unit popup appears only after the cell's data is filled in, so it is awaited before
		// reading its text.
		AppFlow.waitFor(() -> unit.getVisibility() == View.VISIBLE);
		return text(unit, R.id.textView_unit) + " " + text(unit, R.id.textView_statusAvailability);
	}

	static void reserve(View unit) {
		AppFlow.touch(unit.findViewById(R.id.textView_markReserved));
		// Reserving asks for confirmation; the positive button confirms it, and the status text
		// changes only afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppFlow.waitFor(() -> "Reserved".equals(text(unit, R.id.textView_statusAvailability)));
	}

	/** Opens the client chooser of the unit popup, touches its first client and returns the mail the chooser offers. */
	static Intent mailFirstClient(Activity host, View unit, int clients) {
		AppFlow.touch(unit.findViewById(R.id.textView_emailFloorPlan));
		ListView list = (ListView) unit.findViewById(R.id.listview_emailClient);
		// The client list is filled in asynchronously; both a present adapter and the expected
		// count are needed before touching it.
		AppFlow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == clients);
		AppFlow.touch(list.getAdapter().getView(0, null, list));
		Intent chooser = AppFlow.nextStarted(host);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The started intent is a chooser, and the mail itself is the intent carried inside it.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static View marker(ViewGroup points, String name) {
		for (int i = 0; i < points.getChildCount(); i++) {
			Object t = points.getChildAt(i).getTag();
			if (t instanceof NewProjectSiteMapPoiPO && name.equals(((NewProjectSiteMapPoiPO) t).getName())) return points.getChildAt(i);
		}
		// A missing name fails the test here rather than with a null later.
		throw new AssertionError("no marker " + name);
	}

	static View popup(View marker) {
		// The popup is reached through the marker's tag, which must therefore also be a popup
		// point object.
		return ((NewProjectSiteMapPoiPopupPO) marker.getTag()).getPopupMenu();
	}

	/** The marker is centred on its point of the image as drawn now (the image and the markers share their origin). */
	static void assertOnPoint(ImageView map, View marker) {
		NewProjectSiteMapPoiPO poi = (NewProjectSiteMapPoiPO) marker.getTag();
		// The point's stored coordinates are strings in image pixels.
		float[] pt = {Float.parseFloat(poi.getX()), Float.parseFloat(poi.getY())};
		// Maps image pixels to view pixels: with a scale of 2 and a shift of 10 px, the point
		// (100, 50) maps to (210, 100), so a marker 40 px wide must sit at x 190.
		map.getImageMatrix().mapPoints(pt);
		assertEquals(pt[0], marker.getX() + marker.getWidth() / 2f, 1f);
		assertEquals(pt[1], marker.getY() + marker.getHeight() / 2f, 1f);
	}

	static float scale(ImageView map) {
		float[] v = new float[9];
		map.getImageMatrix().getValues(v);
		// Only the x scale is read.
		return v[Matrix.MSCALE_X];
	}

	static void settle() throws Exception {
		// Ten rounds of 100 ms looper time, about one second of simulated clock, each with a short
		// real sleep so that background threads can post their results.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
