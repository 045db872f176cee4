package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ProgressBar;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.TrackProjInfoPO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.StoredProjPreference;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/** A download shows its progress and can be stopped; a full one keeps the project for offline use. */
	@Test
	public void downloadsOneProjectWithProgressAndStop() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		View row = AppFlow.row(main, "The Aurelia");
		row.findViewById(R.id.rl_download_content).performClick();
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.lv_download_progressbar);
		// Waiting for progress above zero makes the stop land mid-download rather than before it
		// begins.
		AppFlow.waitFor(() -> bar.getProgress() > 0);
		main.findViewById(R.id.btn_stop_download).performClick();
		// Stopping hides the stop button and enables the search bar again.
		assertEquals(View.GONE, main.findViewById(R.id.btn_stop_download).getVisibility());
		assertTrue(main.findViewById(R.id.project_searchbar).isEnabled());
		// About one second of looper turns (50 × 20 ms) lets work still running after the stop
		// reach the main thread, so the status check below sees its final state.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// -1 is also the status a removed project has in removesADownloadedProject, so a stopped
		// download leaves the project unmarked.
		assertEquals(-1, new ProjectInfoDownload(main).getProjInfoDownloadStatus("NPaurelia01"));

		// AppFlow.download already waits for status 1 and the five team and roster files, so the
		// checks below cover the rest of the saved content.
		String id = AppFlow.download(main, "The Aurelia");
		File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id);
		for (String f : new String[] {"indProjInfo.txt", "elevationChartInfo.txt", "elevation/image_0.jpg", "priceList/PL11.jpg", "floorPlan/FP11.jpg"}) {
			assertTrue(f, new File(dir, f).exists());
		}
		// Three gallery images on disk, the same number the tracking record stores as img_count.
		assertEquals(3, new File(dir, "images").list().length);
		assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pdf/BR11/Aurelia brochure.pdf").length() > 0);
		TrackProjInfoPO track = new StoredProjPreference(main).getTrackProj(id);
		assertEquals(3, track.getImg_count());
		assertEquals(1, track.getSite_map_count());
		assertEquals("2025-06-01 10:00:00", track.getDateUpd());

		ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		// The project screen gets the encrypted id as its "encryptedProjectId" extra.
		assertEquals(id, p.getIntent().getStringExtra("encryptedProjectId"));
	}

	/** On mobile data: the own agency's projects (stopped), then all projects, each after the data warning. */
	@Test
	public void bulkDownloadsOwnAgencyThenAllAfterAStop() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		bulk(main, R.id.btn_download_agent);
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The negative button of the progress dialog cancels the own-agency run partway through.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());

		bulk(main, R.id.btn_alldownload);
		final Dialog all = ShadowDialog.getLatestDialog();
		// The all-projects run closes its dialog once it finishes, and only then are the four
		// statuses checked.
		AppFlow.waitFor(() -> !all.isShowing());
		ProjectInfoDownload status = new ProjectInfoDownload(main);
		for (String id : new String[] {"NPaurelia01", "NPkinta02", "NPmarina03", "NPthames04"}) {
			assertEquals(id, 1, status.getProjInfoDownloadStatus(id));
		}
		File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/NPmarina03");
		assertTrue(new File(dir, "indProjInfo.txt").exists());
		// A project fetched by the bulk run is tracked like a single download, site-map count
		// included.
		assertEquals(1, new StoredProjPreference(main).getTrackProj("NPmarina03").getSite_map_count());
	}

	/** Search, check all and remove a downloaded project; a tick left in a dialog closed with Back does not carry over. */
	@Test
	public void removesADownloadedProject() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		String id = AppFlow.download(main, "The Aurelia");
		Dialog d = openRemove(main);
		((ListView) d.findViewById(R.id.listView_projects)).getChildAt(0).findViewById(R.id.removeproj_checkBox).performClick();
		d.onBackPressed();
		main.findViewById(R.id.imageView_refresh).performClick();
		ShadowLooper.idleMainLooper();

		d = openRemove(main);
		ListView list = (ListView) d.findViewById(R.id.listView_projects);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.removeproj_checkBox)).isChecked());
		((EditText) d.findViewById(R.id.searchbar)).setText("xyz");
		ShadowLooper.idleMainLooper();
		// A filter that matches nothing leaves the list with no rows.
		assertEquals(0, list.getChildCount());
		((EditText) d.findViewById(R.id.searchbar)).setText("aur");
		ShadowLooper.idleMainLooper();
		d.findViewById(R.id.checkall_chkbox).performClick();
		// With one downloaded project matching "aur", check-all selects exactly one.
		assertEquals("1 project(s) selected", ((TextView) d.findViewById(R.id.selected_count)).getText().toString());
		d.findViewById(R.id.remove_btn).performClick();
		// Removal goes through a confirmation alert; its positive button deletes the files and
		// resets the status.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-1, new ProjectInfoDownload(main).getProjInfoDownloadStatus(id));
		assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id).exists());
		// After removal the counter empties and check-all unticks.
		assertEquals("", ((TextView) d.findViewById(R.id.selected_count)).getText().toString());
		assertFalse(((CheckBox) d.findViewById(R.id.checkall_chkbox)).isChecked());
		d.findViewById(R.id.close).performClick();
		ShadowLooper.idleMainLooper();
		// Once the project is removed, its row offers the download control again.
		assertEquals(View.VISIBLE, AppFlow.row(main, "The Aurelia").findViewById(R.id.rl_download_content).getVisibility());
	}

	/** Settings and "Remove projects": the dialog, laid out. */
	private static Dialog openRemove(MainActivity main) {
		// The settings control reacts to touches, so it needs AppFlow.touch rather than
		// performClick.
		AppFlow.touch(main.findViewById(R.id.npm_setting));
		main.findViewById(R.id.txt_remove).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Settings, Download, one of the bulk buttons, and OK on the mobile-data warning; waits for the progress dialog. */
	private static void bulk(MainActivity main, int button) {
		AppFlow.touch(main.findViewById(R.id.npm_setting));
		main.findViewById(R.id.txt_download).performClick();
		main.findViewById(button).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// On mobile data each bulk download first shows this warning; the test fails here if it is
		// missing.
		assertEquals("Internet Access", shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Callers take the progress dialog as the latest dialog, so this waits until it is that
		// dialog and is showing.
		AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
