package sg.eldaza.lpi.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;

@RunWith(RobolectricTestRunner.class)
public class ProjectScreenTest {

	static void settle(int n) throws Exception {
		for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
	}

	static void dialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d.getClass().getSimpleName() + " showing=" + d.isShowing());
		System.out.println("ALERT " + AppFlow.lastAlert());
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		String id = AppFlow.download(main, "The Aurelia");
		File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id);
		System.out.println("FILES " + java.util.Arrays.toString(dir.list()));
		File im = new File(dir, "images");
		System.out.println("IMAGES " + java.util.Arrays.toString(im.list()));
		File pdf = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pdf");
		System.out.println("PDF " + java.util.Arrays.toString(pdf.list()));
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(30);
		Fragment f = p.getFragmentManager().findFragmentById(R.id.fragment_content);
		System.out.println("FRAG " + f);
		dialogs();
		View v = f.getView();
		System.out.println("TITLE " + ((TextView) v.findViewById(R.id.textview_highlightProjectTitle)).getText());
		for (int tab : new int[] {R.id.bouncingtab_projectInfo, R.id.bouncingtab_elevationPlan, R.id.bouncingtab_summary, R.id.bouncingtab_projectTeam, R.id.bouncingtab_siteMap, R.id.bouncingtab_photoGallery, R.id.bouncingtab_clientMgt, R.id.bouncingtab_agentMgt, R.id.bouncingtab_dutyRoster, R.id.bouncingtab_statusView, R.id.bouncingtab_mgtView}) {
			View t = p.getMenuView().findViewById(tab);
			System.out.println("TAB " + p.getResources().getResourceEntryName(tab) + " vis=" + t.getVisibility());
		}
		for (int tab : new int[] {R.id.bouncingtab_elevationPlan, R.id.bouncingtab_summary, R.id.bouncingtab_projectTeam, R.id.bouncingtab_siteMap, R.id.bouncingtab_photoGallery, R.id.bouncingtab_clientMgt, R.id.bouncingtab_agentMgt, R.id.bouncingtab_dutyRoster, R.id.bouncingtab_statusView, R.id.bouncingtab_mgtView, R.id.bouncingtab_projectInfo}) {
			try {
				if (!p.isMenuShowing()) AppFlow.touch(p.findViewById(R.id.imageview_menu));
				settle(2);
				AppFlow.touch(p.getMenuView().findViewById(tab));
				settle(15);
				System.out.println("AFTER " + p.getResources().getResourceEntryName(tab) + " FRAG " + p.getFragmentManager().findFragmentById(R.id.fragment_content) + " menu=" + p.isMenuShowing());
				dialogs();
			} catch (Throwable e) {
				System.out.println("TABFAIL " + p.getResources().getResourceEntryName(tab));
				e.printStackTrace(System.out);
			}
		}
	}
}
