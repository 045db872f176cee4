package sg.eldaza.lpi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** J17-J19: the messages of the first load, an announcement sent to the core team, and the update that brings it. */
	@Test
	public void readsAndSendsCommunications() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainActivity main = AppFlow.loggedIn();
		TextView badge = (TextView) main.findViewById(R.id.badge_communication);
		assertEquals(View.VISIBLE, badge.getVisibility());
		int count = Integer.parseInt(badge.getText().toString());
		Dialog d = openCommunications(main);
		assertEquals(View.GONE, badge.getVisibility());
		ListView announcements = (ListView) d.findViewById(R.id.listView_Announcement);
		ListView notifications = (ListView) d.findViewById(R.id.listView_notification);
		assertEquals(count, announcements.getCount() + notifications.getCount());
		View first = announcements.getChildAt(0);
		assertEquals("Revised price list for Block 8 from 5 June.", text(first, R.id.description));
		assertEquals("", text(first, R.id.agency_name));
		announcements.performItemClick(first, 0, 0);
		assertEquals("2025-06-03 08:00:00", text(d.findViewById(R.id.linearlayout_message_detail), R.id.timestamp));

		d.findViewById(R.id.btn_new).performClick();
		select((Spinner) d.findViewById(R.id.spinner_proj_name), "The Aurelia");
		select((Spinner) d.findViewById(R.id.spinner_audience), "Core team");
		((EditText) d.findViewById(R.id.txt_msg)).setText("Site visit at 3 pm.");
		d.findViewById(R.id.btn_send).performClick();
		AppFlow.waitFor(() -> AppFlow.lastAlert().contains("sent to 2 team members"));
		d.findViewById(R.id.back).performClick();
		AppFlow.waitFor(() -> announcements.getCount() == 3);
		ShadowLooper.idleMainLooper();
		assertEquals("Site visit at 3 pm.", text(announcements.getChildAt(0), R.id.description));
	}

	/** Settings and "Communications": the dialog once it shows. */
	private static Dialog openCommunications(MainActivity main) {
		AppFlow.touch(main.findViewById(R.id.npm_setting));
		main.findViewById(R.id.txt_communication).performClick();
		AppFlow.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.listView_Announcement) != null;
		});
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the spinner item with this text, as a person does in its drop-down. */
	private static void select(Spinner s, String item) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (item.equals(s.getAdapter().getItem(i))) s.setSelection(i);
		}
		ShadowLooper.idleMainLooper();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
