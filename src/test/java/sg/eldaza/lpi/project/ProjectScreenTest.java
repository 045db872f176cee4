package sg.eldaza.lpi.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;

@RunWith(RobolectricTestRunner.class)
public class ProjectScreenTest {

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		final ListView list = (ListView) main.findViewById(R.id.listView_result);
		int pos = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("NPaurelia01".equals(((MarketingCircleNewProjectProfilePO) list.getAdapter().getItem(i)).getEncryptedId())) pos = i;
		}
		View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.rl_download_content).performClick();
		final ProjectInfoDownload pref = new ProjectInfoDownload(main);
		AppFlow.waitFor(() -> pref.getProjInfoDownloadStatus("NPaurelia01") == 1);
		System.out.println("DOWNLOADED");
		AppFlow.touch(row);
		Intent next = AppFlow.nextStarted(main);
		ProjectInformationMainActivity pima = Robolectric.buildActivity(ProjectInformationMainActivity.class, next).setup().get();
		for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("TITLE " + ((TextView) pima.findViewById(R.id.textView_title)).getText());
	}
}
