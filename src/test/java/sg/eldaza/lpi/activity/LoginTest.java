package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.preference.UserPreference;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void paidUserLogsInAndSeesTheProjects() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		assertEquals(AppFlow.EMAIL, UserPreference.getEmail(main));
		ListView list = (ListView) main.findViewById(R.id.listView_result);
		assertEquals(1, list.getAdapter().getCount());
	}
}
