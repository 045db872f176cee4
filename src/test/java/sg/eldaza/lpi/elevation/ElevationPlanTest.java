package sg.eldaza.lpi.elevation;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

@RunWith(RobolectricTestRunner.class)
public class ElevationPlanTest {

	static ProjectInformationMainActivity p;
	static View ep;

	static void settle(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	static View open() throws Exception {
		MainActivity main = AppFlow.loggedIn();
		AppFlow.waitFor(() -> AppFlow.shown(main).contains("The Aurelia"));
		settle(300);
		ListView l = (ListView) main.findViewById(R.id.listView_result);
		System.out.println("LISTDBG shown=" + AppFlow.shown(main) + " children=" + l.getChildCount() + " h=" + l.getHeight());
		for (int i = 0; i < l.getChildCount(); i++) { TextView t = (TextView) l.getChildAt(i).findViewById(R.id.textView_projectTitle); System.out.println("LISTDBG " + (t == null ? null : t.getText()) + " h=" + l.getChildAt(i).getHeight()); }
		AppFlow.download(main, "The Aurelia");
		p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) != null);
		AppFlow.touch(p.findViewById(R.id.imageview_menu));
		ShadowLooper.idleMainLooper();
		AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan));
		AppFlow.waitFor(() -> p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof ElevationPlanFragment);
		settle(3500);
		ep = p.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		return ep;
	}

	static TextView tv(int id) {
		return (TextView) ep.findViewById(id);
	}

	static View cell(String floor, String stack) {
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			NewProjectElevationPlanUnitPO u = (NewProjectElevationPlanUnitPO) c.getTag(R.id.cellTagUnitPO);
			if (u != null && u.getFloor().equals(floor) && u.getStack().equals(stack)) return c;
		}
		return null;
	}

	static void dump(String what) {
		StringBuilder b = new StringBuilder(what + ": ");
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			NewProjectElevationPlanUnitPO u = (NewProjectElevationPlanUnitPO) c.getTag(R.id.cellTagUnitPO);
			int bg = ((ColorDrawable) c.findViewById(R.id.linearLayout_unitInfo).getBackground()).getColor();
			b.append(u == null ? "-" : u.getFloor() + "-" + u.getStack()).append("[")
					.append(((TextView) c.findViewById(R.id.textView_price)).getText()).append("|")
					.append(((TextView) c.findViewById(R.id.textView_psf)).getText()).append("|")
					.append(((TextView) c.findViewById(R.id.textView_size)).getText()).append("|")
					.append(bg == p.getResources().getColor(R.color.ep_bg) ? "on" : bg == p.getResources().getColor(R.color.ep_bgLight) ? "off" : Integer.toHexString(bg))
					.append("] ");
		}
		System.out.println(b);
	}

	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find((ViewGroup) list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	static boolean find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
			if (v instanceof ViewGroup && find((ViewGroup) v, text)) return true;
		}
		return false;
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		open();
		System.out.println("TITLE " + tv(R.id.textView_blkTitle).getText() + " / " + tv(R.id.textView_available).getText() + " / "
				+ tv(R.id.textView_interested).getText() + " / " + tv(R.id.textView_sold).getText());
		System.out.println("SEEK " + tv(R.id.textView_lowestPrice).getText() + " .. " + tv(R.id.textView_highestPrice).getText());
		dump("INITIAL");
		tv(R.id.textView_interested).performClick();
		settle(200);
		dump("RESERVED");
		System.out.println("SEEK " + tv(R.id.textView_lowestPrice).getText() + " .. " + tv(R.id.textView_highestPrice).getText());
		tv(R.id.textView_interested).performClick();
		// currency
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changeCurrency));
		settle(300);
		ListView cur = (ListView) ep.findViewById(R.id.listview_currency);
		System.out.println("CURRENCY rows " + cur.getChildCount());
		for (int i = 0; i < cur.getChildCount(); i++) {
			View r = cur.getChildAt(i).findViewById(R.id.linearlayout_currencyContainer);
			System.out.println("  row " + ((TextView) cur.getChildAt(i).findViewById(R.id.textView_currencyType)).getText() + " bg=" + r.getBackground());
		}
		View usd = row(cur, "U.S (USD)");
		if (usd == null) {
			cur.setSelection(21);
			settle(200);
			usd = row(cur, "U.S (USD)");
		}
		AppFlow.touch(usd);
		settle(1500);
		System.out.println("RATE " + tv(R.id.textView_conversionRate).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_doneSelectedCurrency));
		settle(300);
		dump("USD");
		System.out.println("DESC " + tv(R.id.textView_advancedFilterDesc).getText());
		System.out.println("SEEK " + tv(R.id.textView_lowestPrice).getText() + " .. " + tv(R.id.textView_highestPrice).getText());
		// psm
		((android.widget.Switch) ep.findViewById(R.id.switch_psm)).performClick();
		settle(200);
		dump("PSM");
		((android.widget.Switch) ep.findViewById(R.id.switch_psm)).performClick();
		settle(200);
		// block
		tv(R.id.block_dropdown).performClick();
		settle(200);
		ListView blocks = (ListView) ep.findViewById(R.id.listView_blocks);
		System.out.println("BLOCKS " + blocks.getAdapter().getCount() + " visible " + ep.findViewById(R.id.npm_blocks_drodown).getVisibility());
		blocks.performItemClick(blocks.getChildAt(1), 1, 0);
		settle(3500);
		System.out.println("TITLE " + tv(R.id.textView_blkTitle).getText() + " / " + tv(R.id.block_dropdown).getText());
		dump("BLOCK10");
		// price type
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changePriceType));
		settle(300);
		ListView pt = (ListView) ep.findViewById(R.id.listview_changePriceType);
		AppFlow.touch(row(pt, "Deferred Payment"));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_doneChangePriceDisplay));
		settle(300);
		dump("DEFERRED");
		System.out.println("DESC " + tv(R.id.textView_advancedFilterDesc).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changePriceType));
		settle(300);
		pt = (ListView) ep.findViewById(R.id.listview_changePriceType);
		AppFlow.touch(row(pt, "List Price"));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_doneChangePriceDisplay));
		settle(300);
		dump("LIST");
		System.out.println("DESC " + tv(R.id.textView_advancedFilterDesc).getText());
		for (View c : ProjectInformationMainActivity.cellLayoutList) System.out.print(c.findViewById(R.id.textView_price).getVisibility() + " ");
		System.out.println();
	}

	static void ok() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DIALOG " + org.robolectric.Shadows.shadowOf(d).getMessage());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void popup(String what) {
		View u = ep.findViewById(R.id.relativeLayout_updatePopup);
		System.out.println(what + " popupVis=" + u.getVisibility() + " status=" + tv(R.id.textView_statusAvailability).getText() + " unit="
				+ tv(R.id.textView_unit).getText() + " price=" + tv(R.id.textView_price).getText() + " et=" + ((TextView) u.findViewById(R.id.editText_updatePrice)).getText()
				+ " last=" + tv(R.id.textView_lastUpdated).getText() + " sold=" + u.findViewById(R.id.textView_markSold).getVisibility() + " res="
				+ u.findViewById(R.id.textView_markReserved).getVisibility() + " avail=" + u.findViewById(R.id.textView_makeAvailable).getVisibility());
	}

	@Test
	public void explore2() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		open();
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		settle(200);
		popup("POPUP 04-02");
		AppFlow.touch(ep.findViewById(R.id.textView_updatePrice));
		((TextView) ep.findViewById(R.id.editText_updatePrice)).setText("1,300,000");
		AppFlow.touch(ep.findViewById(R.id.textView_submitUpdatePrice));
		settle(5000);
		popup("AFTER PRICE");
		dump("AFTER PRICE");
		// sold with joint agency on 04-01
		AppFlow.touch(ep.findViewById(R.id.relativeLayout_updatePopup));
		settle(100);
		AppFlow.touch(cell("04", "01").findViewById(R.id.linearLayout_unitInfo));
		settle(200);
		popup("POPUP 04-01");
		AppFlow.touch(ep.findViewById(R.id.textView_markSold));
		settle(100);
		System.out.println("JA vis " + ep.findViewById(R.id.textView_viewJoinAgency).getVisibility());
		AppFlow.touch(ep.findViewById(R.id.textView_viewJoinAgency));
		settle(200);
		ListView ja = (ListView) ep.findViewById(R.id.listview_joinAgency);
		System.out.println("JA rows " + ja.getChildCount() + " " + ((TextView) ja.getChildAt(0).findViewById(R.id.textView_agencyName)).getText());
		ja.performItemClick(ja.getChildAt(0), 0, 0);
		settle(100);
		System.out.println("JA chosen " + tv(R.id.textView_selectedJoinAgency).getText() + " et=" + tv(R.id.editText_updatePrice).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_confirmSale));
		settle(100);
		ok();
		settle(5000);
		popup("AFTER SOLD");
		dump("AFTER SOLD");
		System.out.println("COUNTS " + tv(R.id.textView_available).getText() + " " + tv(R.id.textView_sold).getText());
		// reserved, then available
		AppFlow.touch(ep.findViewById(R.id.textView_markReserved));
		settle(100);
		ok();
		settle(5000);
		popup("AFTER RESERVED");
		AppFlow.touch(ep.findViewById(R.id.textView_makeAvailable));
		settle(100);
		ok();
		settle(5000);
		popup("AFTER AVAILABLE");
		// special types
		AppFlow.touch(ep.findViewById(R.id.textView_markSpecialTypes));
		settle(200);
		System.out.println("SPECIAL popup vis=" + ep.findViewById(R.id.linearlayout_specialIndPopup).getVisibility() + " title=" + tv(R.id.textView_specialIndTitle).getText());
		// remarks
		AppFlow.touch(ep.findViewById(R.id.textView_viewRemarks));
		settle(2000);
		android.widget.LinearLayout rl = (android.widget.LinearLayout) ep.findViewById(R.id.linearlayout_remarks);
		System.out.println("REMARKS vis=" + ep.findViewById(R.id.relativeLayout_viewRemarksContent).getVisibility() + " rows=" + rl.getChildCount() + " title=" + tv(R.id.textView_remarkTitle).getText());
		((TextView) ep.findViewById(R.id.editText_addRemark)).setText("Buyer asked for a discount");
		AppFlow.touch(ep.findViewById(R.id.textView_addRemarks));
		settle(3000);
		System.out.println("REMARKS rows=" + rl.getChildCount() + (rl.getChildCount() > 0 ? " first=" + ((TextView) rl.getChildAt(0).findViewById(R.id.textView_remarks)).getText() : ""));
		AppFlow.touch(ep.findViewById(R.id.textView_close));
		settle(300);
		AppFlow.touch(ep.findViewById(R.id.relativeLayout_updatePopup));
		settle(300);
		// mass block
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_updateMassUnitStatuses));
		settle(300);
		dump("MASS");
		AppFlow.touch(cell("03", "02").findViewById(R.id.relativeLayout_ticksContainer));
		AppFlow.touch(cell("03", "03").findViewById(R.id.relativeLayout_ticksContainer));
		AppFlow.touch(cell("03", "03").findViewById(R.id.relativeLayout_ticksContainer));
		System.out.println("TICKS " + cell("03", "02").findViewById(R.id.imageView_tick).getVisibility() + " " + cell("03", "03").findViewById(R.id.imageView_tick).getVisibility());
		AppFlow.touch(ep.findViewById(R.id.textView_massBlock));
		settle(5000);
		for (String c : new String[] {"03-02", "03-03", "02-03"}) {
			System.out.println("UNIT " + c + " " + ((NewProjectElevationPlanUnitPO) cell(c.substring(0, 2), c.substring(3)).getTag(R.id.cellTagUnitPO)).getAvailability());
		}
	}

	static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			View r = l.getChildAt(i);
			View h = r.findViewById(R.id.Layout_unitTypeHeader);
			if (h != null && h.getVisibility() == View.VISIBLE) b.append("[H ").append(((TextView) r.findViewById(R.id.textView_bedroomHeader)).getText()).append(" ")
					.append(((android.widget.CheckBox) r.findViewById(R.id.checkBox_checkHeader)).isChecked()).append("] ");
			else b.append("[").append(((TextView) r.findViewById(R.id.textView_unitType)).getText()).append(" ")
					.append(((android.widget.CheckBox) r.findViewById(R.id.checkBox_check)).isChecked()).append("] ");
		}
		return b.toString();
	}

	@Test
	public void explore3() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		open();
		// unit type filter
		tv(R.id.textView_filter).performClick();
		settle(300);
		ListView fl = (ListView) ep.findViewById(R.id.listview_filter);
		System.out.println("FILTER vis=" + ep.findViewById(R.id.linearlayout_filterPopup).getVisibility() + " count=" + fl.getAdapter().getCount() + " " + rows(fl));
		AppFlow.touch(row(fl, "B1"));
		settle(100);
		System.out.println("FILTER after B1 " + rows(fl));
		((android.widget.CheckBox) ep.findViewById(R.id.checkbox_commercial)).performClick();
		settle(200);
		System.out.println("FILTER after commercial off " + rows(fl));
		((android.widget.CheckBox) ep.findViewById(R.id.checkbox_commercial)).performClick();
		settle(200);
		System.out.println("FILTER after commercial on " + rows(fl));
		AppFlow.touch(ep.findViewById(R.id.textView_filterButton));
		settle(200);
		dump("UNITTYPE B1");
		System.out.println("SELECTED " + tv(R.id.textView_selectedUnitType).getText());
		tv(R.id.textView_filter).performClick();
		settle(200);
		dump("UNITTYPE cleared");
		// special filter
		AppFlow.touch(ep.findViewById(R.id.textView_filterSpecialType));
		settle(200);
		android.widget.LinearLayout st = (android.widget.LinearLayout) ep.findViewById(R.id.linearlayout_specialType);
		System.out.println("SPECIAL vis=" + ep.findViewById(R.id.linearlayout_specialIndPopup).getVisibility() + " title=" + tv(R.id.textView_specialIndTitle).getText() + " rows=" + st.getChildCount());
		for (int i = 0; i < st.getChildCount(); i++) if ("C".equals(st.getChildAt(i).getTag())) ((android.widget.CheckBox) st.getChildAt(i).findViewById(R.id.checkBox_specialInd)).performClick();
		AppFlow.touch(ep.findViewById(R.id.textView_doneSpecialIndPopup));
		settle(200);
		dump("SPECIAL C");
		System.out.println("SELECTED " + tv(R.id.textView_selectedUnitType).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_filterSpecialType));
		settle(200);
		// price seek bar
		tv(R.id.textView_filterPrice).performClick();
		settle(200);
		android.widget.SeekBar sb = (android.widget.SeekBar) ep.findViewById(R.id.seekBar_price);
		System.out.println("SEEK vis=" + ep.findViewById(R.id.relativeLayout_seekBar).getVisibility() + " max=" + sb.getMax() + " prog=" + sb.getProgress() + " w=" + sb.getWidth() + " " + tv(R.id.textView_lowestPrice).getText() + ".." + tv(R.id.textView_highestPrice).getText());
		long t = android.os.SystemClock.uptimeMillis();
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * 0.3f;
		sb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2f, 0));
		sb.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, sb.getHeight() / 2f, 0));
		settle(200);
		System.out.println("SEEK desired=" + tv(R.id.textView_desiredPrice).getText() + " prog=" + sb.getProgress());
		dump("PRICE");
		AppFlow.touch(ep.findViewById(R.id.textView_doneFilterPrice));
		tv(R.id.textView_filterPrice).performClick();
		settle(200);
		// legend
		ep.findViewById(R.id.imageView_info).performClick();
		android.widget.LinearLayout lg = (android.widget.LinearLayout) ep.findViewById(R.id.linearlayout_legendContainer);
		System.out.println("LEGEND vis=" + ep.findViewById(R.id.linearlayout_legendPanel).getVisibility() + " rows=" + lg.getChildCount());
		ep.findViewById(R.id.imageView_info).performClick();
		// zoom / pan
		sg.eldaza.lpi.component.CustomScrollView sv = (sg.eldaza.lpi.component.CustomScrollView) ep.findViewById(R.id.datascrollview);
		System.out.println("SV " + sv.getWidth() + "x" + sv.getHeight() + " units " + ep.findViewById(R.id.relativeLayout_units).getWidth() + "x" + ep.findViewById(R.id.relativeLayout_units).getHeight());
		// floor plan
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		settle(200);
		AppFlow.touch(ep.findViewById(R.id.textView_viewFloorPlan));
		settle(2000);
		android.content.Intent gal = org.robolectric.Shadows.shadowOf(p).getNextStartedActivity();
		System.out.println("FLOORPLAN " + gal + " photos=" + (sg.eldaza.lpi.activity.PhotoGalleryActivity.photos == null ? null : sg.eldaza.lpi.activity.PhotoGalleryActivity.photos.length) + " alert=" + AppFlow.lastAlert());
		// email
		AppFlow.touch(ep.findViewById(R.id.textView_emailFloorPlan));
		settle(2000);
		ListView cl = (ListView) ep.findViewById(R.id.listview_emailClient);
		System.out.println("CLIENTS vis=" + ep.findViewById(R.id.relativeLayout_chooseClient).getVisibility() + " n=" + (cl.getAdapter() == null ? -1 : cl.getAdapter().getCount()) + " children=" + cl.getChildCount());
		((TextView) ep.findViewById(R.id.editText_searchClient)).setText("mei");
		settle(300);
		System.out.println("CLIENTS filtered n=" + cl.getAdapter().getCount() + " children=" + cl.getChildCount());
		if (cl.getChildCount() > 0) AppFlow.touch(cl.getChildAt(0));
		settle(200);
		android.content.Intent mail = org.robolectric.Shadows.shadowOf(p).getNextStartedActivity();
		System.out.println("MAIL " + mail);
		if (mail != null) {
			android.content.Intent in = mail.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
			System.out.println("MAIL to=" + java.util.Arrays.toString(in.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)) + " subj=" + in.getStringExtra(android.content.Intent.EXTRA_SUBJECT) + " html=" + in.getStringExtra(android.content.Intent.EXTRA_HTML_TEXT));
		}
		AppFlow.touch(ep.findViewById(R.id.relativeLayout_updatePopup));
		settle(200);
		// compare
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_compareFloorPlans));
		settle(200);
		AppFlow.touch(cell("04", "02").findViewById(R.id.relativeLayout_ticksContainer));
		AppFlow.touch(cell("04", "01").findViewById(R.id.relativeLayout_ticksContainer));
		System.out.println("COMPARE " + tv(R.id.textView_selectedCompareUnitType).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_compareFloorPlanAction));
		settle(200);
		android.content.Intent cmp = org.robolectric.Shadows.shadowOf(p).getNextStartedActivity();
		System.out.println("COMPARE intent " + cmp);
		sg.eldaza.lpi.activity.CompareFloorPlanActivity ca = org.robolectric.Robolectric.buildActivity(sg.eldaza.lpi.activity.CompareFloorPlanActivity.class, cmp).setup().get();
		settle(3000);
		android.widget.LinearLayout fc = (android.widget.LinearLayout) ca.findViewById(R.id.linearlayout_floorPlansContainer);
		System.out.println("COMPARE rows=" + fc.getChildCount());
		// price list
		ca.finish();
		AppFlow.touch(ep.findViewById(R.id.textView_cancelCompareFloorPlan));
		tv(R.id.textView_priceList).performClick();
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_viewPricePopUp));
		settle(3000);
		System.out.println("PRICELIST gallery vis=" + ep.findViewById(R.id.relativeLayout_photoGallery).getVisibility() + " photos=" + (sg.eldaza.lpi.component.PhotoGalleryRelativeLayout.photos == null ? null : sg.eldaza.lpi.component.PhotoGalleryRelativeLayout.photos.length) + " alert=" + AppFlow.lastAlert());
	}

	static android.view.MotionEvent ev(long t, int action, float... xy) {
		int n = xy.length / 2;
		android.view.MotionEvent.PointerProperties[] pp = new android.view.MotionEvent.PointerProperties[n];
		android.view.MotionEvent.PointerCoords[] pc = new android.view.MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new android.view.MotionEvent.PointerProperties(); pp[i].id = i; pp[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new android.view.MotionEvent.PointerCoords(); pc[i].x = xy[2 * i]; pc[i].y = xy[2 * i + 1]; pc[i].pressure = 1; pc[i].size = 1;
		}
		return android.view.MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void explore4() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		open();
		// zoom
		View sv = ep.findViewById(R.id.datascrollview);
		long t = android.os.SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(ev(t, android.view.MotionEvent.ACTION_DOWN, 100, 20));
		sv.dispatchTouchEvent(ev(t + 10, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 20, 140, 30));
		for (int k = 1; k <= 5; k++) sv.dispatchTouchEvent(ev(t + 10 + 20 * k, android.view.MotionEvent.ACTION_MOVE, 100 - 10 * k, 20, 140 + 10 * k, 30));
		sv.dispatchTouchEvent(ev(t + 200, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 20, 190, 30));
		sv.dispatchTouchEvent(ev(t + 210, android.view.MotionEvent.ACTION_UP, 50, 20));
		settle(100);
		System.out.println("ZOOM units=" + ep.findViewById(R.id.relativeLayout_units).getScaleX() + " stacks=" + ep.findViewById(R.id.relativeLayout_stacks).getScaleX() + " levels=" + ep.findViewById(R.id.relativeLayout_level).getScaleX());
		t = android.os.SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(ev(t, android.view.MotionEvent.ACTION_DOWN, 200, 50));
		for (int k = 1; k <= 5; k++) sv.dispatchTouchEvent(ev(t + 20 * k, android.view.MotionEvent.ACTION_MOVE, 200 - 20 * k, 50 - 5 * k));
		sv.dispatchTouchEvent(ev(t + 200, android.view.MotionEvent.ACTION_UP, 100, 25));
		settle(100);
		System.out.println("PAN sv=" + sv.getScrollX() + "," + sv.getScrollY() + " stacks=" + ep.findViewById(R.id.relativeLayout_stacks).getScrollX() + " levels=" + ep.findViewById(R.id.relativeLayout_level).getScrollY());
		// F35: cached floor plans?
		java.io.File fp = new java.io.File(p.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM), "projs/NPaurelia01/floorPlan");
		System.out.println("FLOORPLAN CACHE " + java.util.Arrays.toString(fp.list()));
		// capture
		tv(R.id.textView_priceList).performClick();
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_capturePricePopUp));
		settle(200);
		android.widget.LinearLayout pc = (android.widget.LinearLayout) ep.findViewById(R.id.linearlayout_photosContainer);
		System.out.println("CAPTURE vis=" + ep.findViewById(R.id.relativeLayout_capturePricePopup).getVisibility() + " rows=" + pc.getChildCount() + " boxes=" + (pc.getChildCount() > 0 ? ((ViewGroup) pc.getChildAt(0)).getChildCount() : 0));
		View box = ((ViewGroup) pc.getChildAt(0)).getChildAt(0);
		AppFlow.touch(box);
		settle(100);
		System.out.println("PICKER vis=" + ep.findViewById(R.id.linearlayout_selectionPopup).getVisibility());
		AppFlow.touch(ep.findViewById(R.id.textView_camera));
		settle(100);
		org.robolectric.shadows.ShadowActivity.IntentForResult ifr = org.robolectric.Shadows.shadowOf(p).getNextStartedActivityForResult();
		System.out.println("CAMERA " + ifr.intent + " code=" + ifr.requestCode);
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff336699);
		java.io.File cam = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "camera.jpg");
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(cam)) { bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o); }
		org.robolectric.Shadows.shadowOf(p).receiveResult(ifr.intent, android.app.Activity.RESULT_OK, null);
		settle(300);
		System.out.println("CAPTURE boxes=" + ((ViewGroup) pc.getChildAt(0)).getChildCount());
		AppFlow.touch(ep.findViewById(R.id.textView_upload));
		settle(4000);
		System.out.println("UPLOAD alert=" + AppFlow.lastAlert() + " boxes=" + ((ViewGroup) pc.getChildAt(0)).getChildCount());
		AppFlow.touch(ep.findViewById(R.id.textView_captureClose));
		tv(R.id.textView_priceList).performClick();
		settle(100);
		tv(R.id.textView_priceList).performClick();
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_viewPricePopUp));
		settle(3000);
		System.out.println("PRICELIST photos=" + (sg.eldaza.lpi.component.PhotoGalleryRelativeLayout.photos == null ? null : sg.eldaza.lpi.component.PhotoGalleryRelativeLayout.photos.length));
	}

	@Test
	public void explore5() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		open();
		// F12: price in USD
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		settle(200);
		View u = ep.findViewById(R.id.relativeLayout_updatePopup);
		AppFlow.touch(u.findViewById(R.id.textView_updatePrice));
		((TextView) u.findViewById(R.id.editText_updatePrice)).setText("1,300,000");
		AppFlow.touch(u.findViewById(R.id.textView_submitUpdatePrice));
		settle(5000);
		AppFlow.touch(u);
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changeCurrency));
		settle(300);
		ListView cur = (ListView) ep.findViewById(R.id.listview_currency);
		cur.setSelection(21);
		settle(200);
		AppFlow.touch(row(cur, "U.S (USD)"));
		settle(1500);
		AppFlow.touch(ep.findViewById(R.id.textView_doneSelectedCurrency));
		settle(300);
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		settle(200);
		System.out.println("F12 price=" + ((TextView) u.findViewById(R.id.textView_price)).getText() + " et=" + ((TextView) u.findViewById(R.id.editText_updatePrice)).getText() + " sign=" + ((TextView) u.findViewById(R.id.textview_showcurrencysign)).getText());
		AppFlow.touch(u.findViewById(R.id.textView_markSold));
		AppFlow.touch(u.findViewById(R.id.textView_confirmSale));
		settle(100);
		ok();
		settle(5000);
		System.out.println("F12 after sold: cell=" + ((TextView) cell("04", "02").findViewById(R.id.textView_price)).getText() + " popup=" + ((TextView) u.findViewById(R.id.textView_price)).getText() + " status=" + ((TextView) u.findViewById(R.id.textView_statusAvailability)).getText());
		AppFlow.touch(u);
		// F7
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changePriceType));
		settle(300);
		sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO sel = ProjectInformationMainActivity.selectedPriceTypePO;
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			NewProjectElevationPlanUnitPO un = (NewProjectElevationPlanUnitPO) c.getTag(R.id.cellTagUnitPO);
			for (sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO pr : un.getPrices()) if (pr == sel) System.out.println("F7 alias is " + un.getId() + " " + pr.getPriceTypeId());
		}
		System.out.println("F7 sel=" + sel + " typeId=" + sel.getPriceTypeId() + " price=" + sel.getPrice());
		ListView pt = (ListView) ep.findViewById(R.id.listview_changePriceType);
		AppFlow.touch(row(pt, "Deferred Payment"));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_doneChangePriceDisplay));
		settle(300);
		dump("F7 DEFERRED");
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changePriceType));
		settle(300);
		pt = (ListView) ep.findViewById(R.id.listview_changePriceType);
		AppFlow.touch(row(pt, "List Price"));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_doneChangePriceDisplay));
		settle(300);
		dump("F7 LIST");
		System.out.println("F7 DESC " + tv(R.id.textView_advancedFilterDesc).getText());
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		settle(100);
		AppFlow.touch(ep.findViewById(R.id.textView_changeCurrency));
		settle(300);
		AppFlow.touch(ep.findViewById(R.id.textView_doneSelectedCurrency));
		settle(300);
		System.out.println("F7 DESC after currency done " + tv(R.id.textView_advancedFilterDesc).getText());
	}
}
