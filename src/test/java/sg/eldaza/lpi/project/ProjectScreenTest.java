package sg.eldaza.lpi.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMBroadcastReceiver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.C2DMReceiver;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.backend.ProjectActions;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.component.CyclicTransitionProjectDetailsPhotoDrawable;
import sg.eldaza.lpi.domain.NewProjectBedroomsPO;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.fragment.*;
import sg.eldaza.lpi.preference.StoredProjPreference;
import sg.eldaza.lpi.preference.UserPreference;

/** The project screen (ProjectInformationMainActivity) from the app's start, on a tablet's screen as the app was made for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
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
		AppFlow.openMenu(p);
		AppFlow.touch(p.getMenuView().findViewById(tabId));
		await(() -> module.isInstance(shown(p)) && shown(p).getView() != null && !p.isMenuShowing());
		return shown(p);
	}

	static int progressShowing() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) n++;
		return n;
	}

	/** A downloaded project opens on its details; every module opens from its tab, and no tab leaves the spinner up. */
	@Test
	public void opensTheProjectAndEachModuleFromItsTab() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		String id = AppFlow.download(main, "The Aurelia");
		final File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id + "/images/image_1.jpg");
		assertTrue(photo.delete()); // a cached photo is gone: the details fetch it again
		ProjectInformationMainActivity p = open(main, "The Aurelia");
		assertTrue(shown(p) instanceof ProjectDetailsFragment);
		await(photo::exists);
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
			try {
				await(() -> progressShowing() == 0);
			} catch (AssertionError e) {
				fail("spinner left up by " + ((Class<?>) t[1]).getSimpleName());
			}
		}
	}

	/** The details with their toggles and map, the slideshow and its gallery, the brochures. */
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
		final ViewGroup bedrooms = (ViewGroup) v.findViewById(R.id.linearlayout_bedroomContainer);
		await(() -> bedrooms.getChildCount() == 1 + p.getProjectPO().getRoomTypes().size()); // a heading, a row per type
		NewProjectBedroomsPO type = p.getProjectPO().getRoomTypes().get(0);
		assertEquals(type.getBedrooms() + "|" + type.getBedroomMinSize() + " - " + type.getBedroomMaxSize() + "|" + type.getBedroomNumberOfUnits(),
				cell(bedrooms.getChildAt(1), 0) + "|" + cell(bedrooms.getChildAt(1), 1) + "|" + cell(bedrooms.getChildAt(1), 2));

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
		final ImageView splash = (ImageView) v.findViewById(R.id.imageview_splash);
		await(() -> splash.getDrawable() instanceof CyclicTransitionProjectDetailsPhotoDrawable);
		p.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE); // the system runs short of memory; the screen stays
		long t = System.currentTimeMillis();
		((ViewGroup) thumbs.getChildAt(2)).getChildAt(0).performClick();
		assertTrue("the touch held the screen", System.currentTimeMillis() - t < 250);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the clock of a device that has been up a while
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

	/** The introduction mail to clients picked from the project's list; the outcome shows when the server answers. */
	@Test
	public void emailsTheIntroductionToClients() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		ProjectInformationMainActivity p = open(main, "The Aurelia");
		View v = shown(p).getView();
		AppFlow.touch(v.findViewById(R.id.textView_email));
		assertEquals(View.GONE, v.findViewById(R.id.relativelayout_content).getVisibility());
		final ListView clients = (ListView) v.findViewById(R.id.listView_clients);
		await(() -> clients.getAdapter() != null);
		assertEquals(6, clients.getAdapter().getCount());
		AppFlow.touch(clients.getAdapter().getView(0, null, clients));
		AppFlow.touch(clients.getAdapter().getView(1, null, clients));
		EditText to = (EditText) v.findViewById(R.id.editText_emailAdd);
		assertEquals("jason.wong@mail.example,meiling@mail.example", to.getText().toString());

		// The list hides and shows with taps on the address; after its own cancel one tap shows it again.
		View list = v.findViewById(R.id.npm_LL_emailClients);
		to.performClick();
		assertEquals(View.GONE, list.getVisibility());
		to.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		list.findViewById(R.id.npm_clients_cancel).performClick();
		assertEquals(View.GONE, list.getVisibility());
		to.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		// No address, or invalid ones (dropped), give a message; the rest is sent, and the server keeps the mail.
		to.setText("");
		AppFlow.touch(v.findViewById(R.id.textView_sendEmail));
		assertEquals("Error: " + p.getString(R.string.projectDetails_emailEmptyError), AppFlow.lastAlert());
		to.setText("jason.wong@mail.example,not-an-address");
		((EditText) v.findViewById(R.id.editText_emailContent)).setText("Have a look at The Aurelia.");
		AppFlow.touch(v.findViewById(R.id.textView_sendEmail));
		assertEquals("Error: " + p.getString(R.string.projectDetails_emailFormatError), AppFlow.lastAlert());
		assertEquals("jason.wong@mail.example", to.getText().toString());
		int sent = ProjectActions.OUTBOX.size();
		ShadowToast.reset();
		AppFlow.touch(v.findViewById(R.id.textView_sendEmail));
		assertEquals(View.VISIBLE, v.findViewById(R.id.relativelayout_content).getVisibility());
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Email is successfully sent...", ShadowToast.getTextOfLatestToast());
		Map<String, String> mail = ProjectActions.OUTBOX.get(sent);
		assertEquals("NPaurelia01|alice@eldaza.example|jason.wong@mail.example|Have a look at The Aurelia.",
				mail.get("newProjectId") + "|" + mail.get("from") + "|" + mail.get("to") + "|" + mail.get("message"));

		// A refused send shows the server's message, not the success toast.
		ShadowToast.reset();
		StandInServer.PAID_FOR_TESTS.clear();
		AppFlow.touch(v.findViewById(R.id.textView_email));
		AppFlow.touch(v.findViewById(R.id.textView_sendEmail));
		await(() -> AppFlow.lastAlert().contains("subscription"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, ProjectActions.OUTBOX.size());
	}

	/** A project never downloaded is refused; an old login is renewed and the project loads once; tabs follow the role's access. */
	@Test
	public void refusesAProjectNotDownloadedAndShowsOnlyTheAllowedTabs() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		main.findViewById(R.id.OtherAgenciesOverseas_btn).performClick();
		ProjectInformationMainActivity thames = AppFlow.open(main, "Thames Wharf");
		await(() -> AppFlow.lastAlert().startsWith("No downloaded data!"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> thames.isFinishing());

		main.findViewById(R.id.OtherAgenciesLocal_btn).performClick();
		AppFlow.download(main, "Marina Quay Residences");
		UserPreference users = new UserPreference(main);
		UserPO user = users.getUser();
		user.setLastLoginDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000)));
		users.updateUser(user);
		final ProjectInformationMainActivity p = open(main, "Marina Quay Residences");
		await(() -> !user.getLastLoginDate().equals(UserPreference.getUserLastLoginDate(p)));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("the project loaded once", 1, p.getFragmentManager().getBackStackEntryCount());
		assertEquals(0, progressShowing());
		// Alice is a plain team member ("M") of this showroom project.
		int[] shownTabs = {R.id.bouncingtab_projectInfo, R.id.bouncingtab_elevationPlan, R.id.bouncingtab_projectTeam, R.id.bouncingtab_clientMgt,
				R.id.bouncingtab_dutyRoster, R.id.bouncingtab_statusView, R.id.bouncingtab_siteMap, R.id.bouncingtab_photoGallery};
		int[] hiddenTabs = {R.id.bouncingtab_summary, R.id.bouncingtab_agentMgt, R.id.bouncingtab_mgtView};
		for (int id : shownTabs) assertEquals(View.VISIBLE, p.getMenuView().findViewById(id).getVisibility());
		for (int id : hiddenTabs) assertEquals(View.GONE, p.getMenuView().findViewById(id).getVisibility());

		// Kinta Heights has no showroom management: its modules and their heading are hidden, whatever the role ("A") allows.
		main.findViewById(R.id.Overseas_btn).performClick();
		AppFlow.download(main, "Kinta Heights");
		ProjectInformationMainActivity kinta = open(main, "Kinta Heights");
		for (int id : new int[] {R.id.bouncingtab_summary, R.id.bouncingtab_projectTeam}) assertEquals(View.VISIBLE, kinta.getMenuView().findViewById(id).getVisibility());
		for (int id : new int[] {R.id.imageview_showRoomMgt, R.id.bouncingtab_clientMgt, R.id.bouncingtab_agentMgt, R.id.bouncingtab_dutyRoster,
				R.id.bouncingtab_statusView, R.id.bouncingtab_mgtView}) assertEquals(View.GONE, kinta.getMenuView().findViewById(id).getVisibility());
	}

	/**
	 * With live update on, the open and each switch to the details or the plan fetch what changed on the server since the
	 * cached copy into the cache (the next open shows it); home leaves the screen.
	 */
	@Test
	public void refreshesTheCacheInTheBackgroundAndGoesHome() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		String id = AppFlow.download(main, "The Aurelia");
		main.findViewById(R.id.syncOff).performClick();
		final File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id);
		final String cached = read(new File(dir, "indProjInfo.txt"));
		int asked = java.util.Collections.frequency(StandInServer.ANSWERED, "loadNewProjectsDetailsById");
		ProjectInformationMainActivity p = open(main, "The Aurelia");
		await(() -> java.util.Collections.frequency(StandInServer.ANSWERED, "loadNewProjectsDetailsById") > asked); // the app asked, and was answered
		assertEquals("nothing newer: the cache stays", cached, read(new File(dir, "indProjInfo.txt")));

		// Carol sells a unit from her own device; a switch to the details, then to the plan, fetches it.
		StandInServer.PAID_FOR_TESTS.add("carol@eldaza.example");
		String answer = AppFlow.otherDevice("carol@eldaza.example", "updateUnitInformation", "unitId", "B11-04-01", "unitAvailability", "S");
		final String dateUpd = new JSONObject(answer).getJSONObject("newProjectPO").getString("dateUpd");
		tab(p, R.id.bouncingtab_elevationPlan, ElevationPlanFragment.class);
		tab(p, R.id.bouncingtab_projectInfo, ProjectDetailsFragment.class);
		final StoredProjPreference track = new StoredProjPreference(p);
		await(() -> read(new File(dir, "indProjInfo.txt")).contains(dateUpd) && read(new File(dir, "elevationChartInfo.txt")).contains(dateUpd));
		assertEquals(dateUpd, track.getTrackProj(id).getDateUpd());

		// A push message for this project while it shows (the project list is behind it, paused): an alert, no notification.
		AppFlow.mainController.pause();
		Application app = RuntimeEnvironment.getApplication();
		new C2DMBroadcastReceiver().onReceive(app, new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("payload", "Block 8 #04-01 is sold.").putExtra("projectId", id));
		Intent service;
		while (!C2DMBaseReceiver.C2DM_INTENT.equals((service = shadowOf(app).getNextStartedService()).getAction())) ;
		Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1);
		await(() -> AppFlow.lastAlert().endsWith("Block 8 #04-01 is sold."));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

		// Home: the button takes a press back when the finger slides off, and leaves the screen when it is let go.
		AppFlow.openMenu(p);
		final View home = p.getMenuView().findViewById(R.id.imageview_home);
		press(home, MotionEvent.ACTION_DOWN);
		await(() -> home.getBackground() != null);
		press(home, MotionEvent.ACTION_CANCEL);
		await(() -> home.getBackground() == null);
		assertFalse(p.isFinishing());
		AppFlow.touch(home);
		await(() -> p.isFinishing());

		AppFlow.mainController.resume();
		main.findViewById(R.id.syncOn).performClick();
		ProjectInformationMainActivity again = open(main, "The Aurelia");
		assertEquals(dateUpd, again.getProjectPO().getDateUpd());
		assertEquals("S", again.getProjectPO().getEpBlocks().stream().flatMap(b -> b.getUnits().stream())
				.filter(u -> "B11-04-01".equals(u.getId())).findFirst().get().getAvailability());
	}

	/** A touch as the framework sends it: the event is recycled once dispatched. */
	static void press(View v, int action) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	static String cell(View row, int column) {
		return ((TextView) ((ViewGroup) row).getChildAt(column)).getText().toString();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
