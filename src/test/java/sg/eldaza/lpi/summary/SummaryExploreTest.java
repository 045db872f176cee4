package sg.eldaza.lpi.summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SummaryExploreTest {
	static void settle(int n) throws Exception {
		for (int i = 0; i < n; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
	}
	static void dump(View v, String ind) {
		String s = ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView l = (ListView) v; s += " items=" + l.getAdapter().getCount();
			for (int i = 0; i < l.getAdapter().getCount(); i++) { View r = l.getAdapter().getView(i, null, l); StringBuilder b = new StringBuilder(); collect(r, b); s += "\n" + ind + "  row" + i + ": " + b; }
		}
		System.out.println(s);
		if (v instanceof ViewGroup && !(v instanceof ListView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}
	static void collect(View v, StringBuilder b) {
		if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(20);
		for (int round = 0; round < 2; round++) {
			if (!p.isMenuShowing()) AppFlow.touch(p.findViewById(R.id.imageview_menu));
			settle(2);
			AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_summary));
			settle(20);
			Fragment f = p.getFragmentManager().findFragmentById(R.id.fragment_content);
			System.out.println("ROUND " + round + " FRAG " + f);
			final View v = f.getView();
			try { AppFlow.waitFor(() -> ((ViewGroup) v.findViewById(R.id.relativeLayout_dataContainer)).getChildCount() > 0); } catch (Throwable e) { System.out.println("NO DATA"); 
				for (java.util.Map.Entry<Thread, StackTraceElement[]> en : Thread.getAllStackTraces().entrySet()) { String st = java.util.Arrays.toString(en.getValue()); if (st.contains("lpi")) System.out.println("THREAD " + en.getKey() + " " + st); } }
			dump(v, "");
			for (int tab : new int[] {R.id.textView_menuSummary, R.id.textView_menuBedroom, R.id.textView_menuUnitTypes}) {
				AppFlow.touch(v.findViewById(tab));
				settle(5);
				System.out.println("=== TAB " + v.getResources().getResourceEntryName(tab));
				dump(v.findViewById(R.id.relativeLayout_dataContainer), "");
			}
			if (round == 0) {
				AppFlow.touch(p.findViewById(R.id.imageview_menu)); settle(2);
				AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan)); settle(20);
			}
		}
	}

	static void go(ProjectInformationMainActivity p, int tab) throws Exception {
		if (!p.isMenuShowing()) AppFlow.touch(p.findViewById(R.id.imageview_menu));
		settle(2);
		AppFlow.touch(p.getMenuView().findViewById(tab));
		settle(30);
	}

	@Test
	public void priceTypeAndExport() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(20);
		boolean change = true;
		go(p, R.id.bouncingtab_summary);
		View v = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		View popup = v.findViewById(R.id.linearlayout_changePriceType_summary);
		AppFlow.touch(v.findViewById(R.id.textView_priceType_summary)); settle(2);
		System.out.println("POPUP after label " + popup.getVisibility());
		ListView lv = (ListView) v.findViewById(R.id.listview_changePriceType_summary);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY)); lv.layout(0,0,480,360);
		System.out.println("LV children " + lv.getChildCount());
		AppFlow.touch(lv.getChildAt(1)); settle(2);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY)); lv.layout(0,0,480,360);
		dump(lv, "");
		AppFlow.touch(v.findViewById(R.id.textView_doneChangePriceDisplay_summary)); settle(10);
		System.out.println("POPUP after done " + popup.getVisibility());
		dump(v, "");
		AppFlow.touch(v.findViewById(R.id.textView_priceType_summary)); settle(2);
		System.out.println("POPUP after label again " + popup.getVisibility());
		AppFlow.touch(v.findViewById(R.id.textView_priceType_summary)); settle(2);
		// export
		AppFlow.touch(v.findViewById(R.id.imageView_export)); settle(2);
		android.content.Intent in = org.robolectric.Shadows.shadowOf(p).getNextStartedActivity();
		System.out.println("EXPORT intent " + in + " extras " + (in == null ? null : in.getExtras().keySet()));
		if (in != null) {
			sg.eldaza.lpi.activity.ExportSummaryActivity e = org.robolectric.Robolectric.buildActivity(sg.eldaza.lpi.activity.ExportSummaryActivity.class, in).setup().get();
			View root = e.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY)); root.layout(0,0,800,1200);
			dump(root, "");
			AppFlow.touch(e.findViewById(R.id.textView_exportAsImage)); settle(2);
			android.content.Intent ch = org.robolectric.Shadows.shadowOf(e).getNextStartedActivity();
			System.out.println("CHOOSER " + ch);
			android.content.Intent t = ch.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
			System.out.println("TARGET " + t + " type=" + t.getType() + " stream=" + t.getParcelableExtra(android.content.Intent.EXTRA_STREAM) + " clip=" + ch.getClipData());
		}
		go(p, R.id.bouncingtab_elevationPlan);
		settle(30);
		View ev = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		System.out.println("EP desc " + ((TextView) ev.findViewById(R.id.textView_advancedFilterDesc)).getText());
		ListView eplv = (ListView) ev.findViewById(R.id.listview_changePriceType);
		eplv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY)); eplv.layout(0,0,480,360);
		dump(eplv, "EP ");
		for (sg.eldaza.lpi.domain.NewProjectPriceTypePO t : ProjectInformationMainActivity.priceType) System.out.println("PT " + t.getPriceType() + " " + t.getDefaultDisplayInd());
		go(p, R.id.bouncingtab_summary);
		final View v2 = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		AppFlow.waitFor(() -> ((ViewGroup) v2.findViewById(R.id.relativeLayout_dataContainer)).getChildCount() > 0);
		System.out.println("SUMMARY2 label " + ((TextView) v2.findViewById(R.id.textView_priceType_summary)).getText());
		ListView lv2 = (ListView) v2.findViewById(R.id.listview_changePriceType_summary);
		lv2.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY)); lv2.layout(0,0,480,360);
		for (int i = 0; i < lv2.getChildCount(); i++) System.out.println("S2 row " + i + " checked=" + ((android.widget.CheckBox) lv2.getChildAt(i).findViewById(R.id.checkBox_check)).isChecked());
	}

	@Test
	public void confirm() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.download(main, "The Aurelia");
		final ProjectInformationMainActivity p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		settle(20);
		android.database.sqlite.SQLiteDatabase db = new sg.eldaza.lpi.dao.DBAdapter(p).getReadableDatabase();
		android.database.Cursor c = db.rawQuery("select id, projectId, name from elevationPlanBlock", null);
		while (c.moveToNext()) System.out.println("BLOCKROW " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		c = db.rawQuery("select avg(1750.0), round(avg(7/2)), 1750.0", null); c.moveToFirst(); System.out.println("REAL " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2)); c.close();
		sg.eldaza.lpi.dao.ElevationPlanUnitDao dao = new sg.eldaza.lpi.dao.ElevationPlanUnitDao(p);
		dao.open();
		for (sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO pr : dao.getUnitPricesById("B11-04-01")) System.out.println("PRICE id=" + pr.getId() + " typeId=" + pr.getPriceTypeId() + " type=" + pr.getPriceType() + " price=" + pr.getPrice());
		sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO u = dao.getUnitById("B11-04-01");
		System.out.println("UNIT block=" + u.getBlock() + " blockId=" + u.getBlockId());
		dao.close();
		go(p, R.id.bouncingtab_summary);
		final View v = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		AppFlow.waitFor(() -> ((ViewGroup) v.findViewById(R.id.relativeLayout_dataContainer)).getChildCount() > 0);
		go(p, R.id.bouncingtab_projectTeam);
		final java.util.List<Runnable> held = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> held.add(r));
		go(p, R.id.bouncingtab_summary);
		Fragment f = p.getFragmentManager().findFragmentById(R.id.fragment_content);
		java.lang.reflect.Field pf = sg.eldaza.lpi.fragment.BaseFragment.class.getDeclaredField("projectPO"); pf.setAccessible(true);
		System.out.println("SECOND VISIT frag=" + f + " projectPO=" + pf.get(f) + " held=" + held.size());
		try { AppFlow.touch(f.getView().findViewById(R.id.imageView_export)); System.out.println("EXPORT OK " + org.robolectric.Shadows.shadowOf(p).getNextStartedActivity()); } catch (Throwable e) { System.out.println("EXPORT FAILS " + e); }
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		for (Runnable r : held) r.run();
		settle(5);
		System.out.println("AFTER projectPO=" + pf.get(f));
	}
}
