package sg.eldaza.lpi.team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.fragment.DutyRosterFragment;
import sg.eldaza.lpi.fragment.ManagementViewFragment;
import sg.eldaza.lpi.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class TeamExploreTest {

	static long count(String tag) {
		return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith(tag)).count();
	}

	@Test
	public void explore() throws Exception {
		ProjectInformationMainActivity p = TeamTest.aurelia();
		View d = TeamTest.tab(p, R.id.bouncingtab_dutyRoster, DutyRosterFragment.class).getView();
		AppFlow.waitFor(() -> TeamTest.dayRows(d).size() == 4);
		long before = count("viewPagerHeight");
		((CheckBox) d.findViewById(R.id.checkBox_checkAll)).performClick();
		ShadowLooper.idleMainLooper();
		System.out.println("F26 loadDayDisplay runs on check-all: " + (count("viewPagerHeight") - before));

		View v = TeamTest.tab(p, R.id.bouncingtab_mgtView, ManagementViewFragment.class).getView();
		TeamTest.pickDate(v, R.id.editText_fromDate, 24, 4, 2025);
		TeamTest.pickDate(v, R.id.editText_toDate, 1, 5, 2025);
		AppFlow.waitFor(() -> "1".equals(TeamTest.text(v, R.id.textView_sold)));
		AppFlow.touch(v.findViewById(R.id.relativelayout_soldUnitTab));
		before = count("Filter");
		((EditText) v.findViewById(R.id.editText_filterFloor)).setText("0");
		for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(30); }
		System.out.println("F15 unit filter lines per keystroke (3 units): " + (count("Filter") - before));

		java.lang.reflect.Field f = WheelView.class.getDeclaredField("changingListeners");
		f.setAccessible(true);
		System.out.println("F18 month wheel listeners after 2 picks: " + ((java.util.List<?>) f.get(v.findViewById(R.id.selectionMonth))).size());
		AppFlow.touch(v.findViewById(R.id.editText_fromDate));
		AppFlow.touch(v.findViewById(R.id.editText_fromDate));
		System.out.println("F18 month wheel listeners after 2 more taps: " + ((java.util.List<?>) f.get(v.findViewById(R.id.selectionMonth))).size());
	}
}
