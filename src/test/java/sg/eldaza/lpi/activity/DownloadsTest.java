package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import android.os.Environment;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.preference.StoredProjPreference;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadsTest {

	@Test
	public void downloadsOneProjectAndOpensIt() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		String id = AppFlow.download(main, "The Aurelia");
		File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), "projs/" + id);
		assertTrue(new File(dir, "indProjInfo.txt").exists());
		assertTrue(new File(dir, "elevation/image_0.jpg").exists());
		assertEquals(3, new File(dir, "images").list().length);
		assertEquals(3, new StoredProjPreference(main).getTrackProj(id).getImg_count());
		assertEquals(1, new StoredProjPreference(main).getTrackProj(id).getSite_map_count());
		ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		assertEquals(id, p.getIntent().getStringExtra("encryptedProjectId"));
	}
}
