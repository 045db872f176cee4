package sg.eldaza.lpi.elevation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.CompareFloorPlanActivity;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

/**
 * The elevation plan (tab 4 of a downloaded project, The Aurelia: Block 8 with floors 01-04 and
 * stacks 01-03, Block 10) from the app's start against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationPlanTest {

	private ProjectInformationMainActivity p;
	private View ep;

	@Test
	public void showsABlockAndPicksAnother() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		assertEquals("Block Block 8: 12 Units", text(ep, R.id.textView_blkTitle));
		// F3: the reserved units are counted as reserved, not as available
		assertEquals(Arrays.asList("Available (7)", "Reserved (2)", "Sold (2)"), counts());
		View c = cell("04", "02");
		assertEquals(Arrays.asList("S$ 1,290,000", "S$ 1,762 psf", "732 sqft", "A1"),
				Arrays.asList(text(c, R.id.textView_price), text(c, R.id.textView_psf), text(c, R.id.textView_size), text(c, R.id.textView_unitType)));
		// F4: the price range starts at the lowest price, not at 0
		assertEquals("S$ 1,245,000 .. S$ 2,100,000", text(ep, R.id.textView_lowestPrice) + " .. " + text(ep, R.id.textView_highestPrice));

		ep.findViewById(R.id.imageView_info).performClick();
		assertEquals(View.VISIBLE, ep.findViewById(R.id.linearlayout_legendPanel).getVisibility());
		assertEquals(2, ((ViewGroup) ep.findViewById(R.id.linearlayout_legendContainer)).getChildCount());
		ep.findViewById(R.id.imageView_info).performClick();

		// a pinch zooms the units and both headers alike; a drag pans the headers along
		View sv = ep.findViewById(R.id.datascrollview);
		gesture(sv, new float[][] {{100, 20}, {100, 20, 300, 30}, {80, 20, 320, 30}, {40, 20, 360, 30}, {0, 20, 400, 30}});
		float scale = ep.findViewById(R.id.relativeLayout_units).getScaleX();
		assertTrue(scale > 1);
		assertEquals(scale, ep.findViewById(R.id.relativeLayout_stacks).getScaleX(), 0.001);
		assertEquals(scale, ep.findViewById(R.id.relativeLayout_level).getScaleY(), 0.001);
		gesture(sv, new float[][] {{200, 50}, {180, 45}, {140, 35}, {100, 25}});
		assertTrue(sv.getScrollX() > 0);
		assertEquals(Math.round(sv.getScrollX() / scale), ep.findViewById(R.id.relativeLayout_stacks).getScrollX());
		assertEquals(Math.round(sv.getScrollY() / scale), ep.findViewById(R.id.relativeLayout_level).getScrollY());

		ep.findViewById(R.id.block_dropdown).performClick();
		assertEquals(View.VISIBLE, ep.findViewById(R.id.npm_blocks_drodown).getVisibility());
		ListView blocks = (ListView) ep.findViewById(R.id.listView_blocks);
		blocks.performItemClick(row(blocks, "Block 10"), 1, 0);
		idle();
		assertEquals(View.GONE, ep.findViewById(R.id.npm_blocks_drodown).getVisibility());
		assertEquals("Block 10", text(ep, R.id.block_dropdown));
		assertEquals("Block Block 10: 6 Units", text(ep, R.id.textView_blkTitle));
		assertEquals(Arrays.asList("Available (4)", "Reserved (1)", "Sold (1)"), counts());
		assertEquals("S$ 1,230,000", text(cell("01", "01"), R.id.textView_price));
	}

	@Test
	public void filtersCells() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		ep.findViewById(R.id.textView_interested).performClick();
		assertEquals(Arrays.asList("03-01", "01-02"), highlighted());
		ep.findViewById(R.id.textView_interested).performClick();
		assertEquals(12, highlighted().size());

		ep.findViewById(R.id.textView_filter).performClick();
		ListView types = (ListView) ep.findViewById(R.id.listview_filter);
		AppFlow.touch(row(types, "B1"));
		// F16: after the zone lists are rebuilt, B1 (not the row at B1's old place) stays ticked
		CheckBox commercial = (CheckBox) ep.findViewById(R.id.checkbox_commercial);
		commercial.performClick();
		commercial.performClick();
		assertTrue(((CheckBox) row(types, "B1").findViewById(R.id.checkBox_check)).isChecked());
		assertFalse(((CheckBox) row(types, "A1").findViewById(R.id.checkBox_check)).isChecked());
		AppFlow.touch(ep.findViewById(R.id.textView_filterButton));
		assertEquals(Arrays.asList("04-01", "03-01", "02-01"), highlighted());
		ep.findViewById(R.id.textView_filter).performClick(); // a tap with a filter on clears it
		assertEquals(12, highlighted().size());

		AppFlow.touch(ep.findViewById(R.id.textView_filterSpecialType));
		assertEquals(p.getString(R.string.elevationPlan_filterSpecialTypeTitle), text(ep, R.id.textView_specialIndTitle));
		ViewGroup specials = (ViewGroup) ep.findViewById(R.id.linearlayout_specialType);
		for (int i = 0; i < specials.getChildCount(); i++) {
			if ("C".equals(specials.getChildAt(i).getTag())) specials.getChildAt(i).findViewById(R.id.checkBox_specialInd).performClick();
		}
		AppFlow.touch(ep.findViewById(R.id.textView_doneSpecialIndPopup));
		assertEquals(Arrays.asList("04-01"), highlighted());
		AppFlow.touch(ep.findViewById(R.id.textView_filterSpecialType));
		assertEquals(12, highlighted().size());

		ep.findViewById(R.id.textView_filterPrice).performClick();
		settle(100); // laid out
		SeekBar bar = (SeekBar) ep.findViewById(R.id.seekBar_price);
		assertEquals(View.VISIBLE, ep.findViewById(R.id.relativeLayout_seekBar).getVisibility());
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
		gesture(bar, new float[][] {{x, bar.getHeight() / 2f}});
		int desired = Integer.parseInt(text(ep, R.id.textView_desiredPrice).replaceAll("[^0-9]", ""));
		assertTrue("desired " + desired, desired > 1245000 && desired < 2100000);
		List<String> cheap = new ArrayList<String>();
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			NewProjectElevationPlanUnitPO u = unit(c);
			if (("A".equals(u.getAvailability()) || "R".equals(u.getAvailability())) && Integer.parseInt(u.getPrice()) <= desired) cheap.add(name(u));
		}
		assertEquals(cheap, highlighted());
		ep.findViewById(R.id.textView_filterPrice).performClick();
		assertEquals(12, highlighted().size());
	}

	@Test
	public void changesCurrencyAreaAndPriceType() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_changeCurrency));
		ListView currencies = (ListView) ep.findViewById(R.id.listview_currency);
		// project F4: the project's base currency is the one marked
		View sgd = row(currencies, "Singapore (SGD)").findViewById(R.id.linearlayout_currencyContainer);
		assertEquals(R.drawable.white_thick_border_transparent_content, shadowOf(sgd.getBackground()).getCreatedFromResId());
		currencies.setSelection(21);
		idle();
		AppFlow.touch(row(currencies, "U.S (USD)"));
		idle();
		assertEquals("0.74", text(ep, R.id.textView_conversionRate));
		AppFlow.touch(ep.findViewById(R.id.textView_doneSelectedCurrency));
		View c = cell("04", "02");
		assertEquals("$ 954,600 / $ 1,304 psf", text(c, R.id.textView_price) + " / " + text(c, R.id.textView_psf));
		assertEquals("Currency: U.S (USD), Price Type: List Price", text(ep, R.id.textView_advancedFilterDesc));

		// F9: the price per m² divides by the area in m² once
		ep.findViewById(R.id.switch_psm).performClick();
		assertEquals("68 sqm / $ 14,038 psm", text(c, R.id.textView_size) + " / " + text(c, R.id.textView_psf));
		ep.findViewById(R.id.switch_psm).performClick();

		// F10: a block drawn after the change shows its prices in the chosen currency too
		ep.findViewById(R.id.block_dropdown).performClick();
		ListView blocks = (ListView) ep.findViewById(R.id.listView_blocks);
		blocks.performItemClick(row(blocks, "Block 10"), 1, 0);
		idle();
		assertEquals("$ 910,200", text(cell("01", "01"), R.id.textView_price));

		priceType("Deferred Payment");
		assertEquals("$ 947,200", text(cell("01", "01"), R.id.textView_price));
		assertEquals("Currency: U.S (USD), Price Type: Deferred Payment", text(ep, R.id.textView_advancedFilterDesc));
		priceType("List Price");
		assertEquals("$ 910,200", text(cell("01", "01"), R.id.textView_price));
		// F7: the chosen price type stays in the description when another setting changes it
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_changeCurrency));
		AppFlow.touch(ep.findViewById(R.id.textView_doneSelectedCurrency));
		assertTrue(text(ep, R.id.textView_advancedFilterDesc).endsWith("Price Type: List Price"));
	}

	@Test
	public void updatesAUnitAndShowsItAfterAReload() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		View up = ep.findViewById(R.id.relativeLayout_updatePopup);
		AppFlow.touch(cell("01", "03").findViewById(R.id.linearLayout_unitInfo));
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals(Arrays.asList("Available", "#01-03", "Block 8", "S1 (Shop)", "560 sqft"), Arrays.asList(text(up, R.id.textView_statusAvailability),
				text(up, R.id.textView_unit), text(up, R.id.textView_block), text(up, R.id.textView_type), text(up, R.id.textView_size)));
		AppFlow.touch(up.findViewById(R.id.textView_updatePrice));
		TextView editor = (TextView) up.findViewById(R.id.editText_updatePrice);
		editor.setText("1,990,000");
		AppFlow.touch(up.findViewById(R.id.textView_submitUpdatePrice));
		idle();
		assertEquals("S$ 1,990,000", text(cell("01", "03"), R.id.textView_price));
		assertEquals("1,990,000\t (List Price)", text(up, R.id.textView_price));
		// F12: the editor does not start with the shown (formatted, converted) figure
		assertEquals("", editor.getText().toString());
		AppFlow.touch(up);

		// F7: a price type choice leaves every unit's prices of the other types as they are
		priceType("Deferred Payment");
		AppFlow.touch(cell("01", "03").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(up.findViewById(R.id.textView_updatePrice));
		editor.setText("2,222,000");
		AppFlow.touch(up.findViewById(R.id.textView_submitUpdatePrice));
		idle();
		AppFlow.touch(up);
		priceType("Deferred Payment");
		AppFlow.touch(cell("01", "03").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(up.findViewById(R.id.textView_showAll));
		ViewGroup all = (ViewGroup) up.findViewById(R.id.linearlayout_pricetype);
		assertEquals("1,990,000 / 2,222,000", text(all.getChildAt(0), R.id.priceType_text) + " / " + text(all.getChildAt(1), R.id.priceType_text));
		up.findViewById(R.id.btn_showall_back).performClick();
		AppFlow.touch(up);
		priceType("List Price");

		// sold through a joint agency
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(up.findViewById(R.id.textView_markSold));
		AppFlow.touch(up.findViewById(R.id.textView_viewJoinAgency));
		ListView agencies = (ListView) ep.findViewById(R.id.listview_joinAgency);
		agencies.performItemClick(row(agencies, "Harbour Homes"), 0, 0);
		assertEquals("Harbour Homes", text(up, R.id.textView_selectedJoinAgency));
		AppFlow.touch(up.findViewById(R.id.textView_confirmSale));
		ok();
		idle();
		assertEquals("Sold", text(up, R.id.textView_statusAvailability));
		assertEquals(View.GONE, up.findViewById(R.id.textView_markSold).getVisibility());
		assertEquals(Arrays.asList("Available (6)", "Reserved (2)", "Sold (3)"), counts());
		AppFlow.touch(up);

		// F6: marking special types opens the marking popup, whose done updates the unit
		AppFlow.touch(cell("03", "03").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(up.findViewById(R.id.textView_markSpecialTypes));
		assertEquals(p.getString(R.string.elevationPlan_markSpecialType), text(ep, R.id.textView_specialIndTitle));
		ep.findViewById(R.id.checkBox_starBuy).performClick();
		ViewGroup specials = (ViewGroup) ep.findViewById(R.id.linearlayout_specialType);
		for (int i = 0; i < specials.getChildCount(); i++) {
			if ("C".equals(specials.getChildAt(i).getTag())) specials.getChildAt(i).findViewById(R.id.checkBox_specialInd).performClick();
		}
		AppFlow.touch(ep.findViewById(R.id.textView_doneSpecialIndPopup));
		idle();
		assertEquals(Arrays.asList("*", "C"), unit(cell("03", "03")).getSpecialSymbols());
		assertEquals(View.VISIBLE, cell("03", "03").findViewById(R.id.imageView_starBuy).getVisibility());

		AppFlow.touch(up.findViewById(R.id.textView_markReserved));
		ok();
		idle();
		assertEquals("Reserved", text(up, R.id.textView_statusAvailability));
		AppFlow.touch(up.findViewById(R.id.textView_makeAvailable));
		ok();
		idle();
		assertEquals("Available", text(up, R.id.textView_statusAvailability));
		AppFlow.touch(up);

		AppFlow.touch(ep.findViewById(R.id.imageView_refresh));
		idle();
		assertEquals("S", unit(cell("04", "02")).getAvailability());
		assertEquals("Harbour Homes", unit(cell("04", "02")).getSoldAgency());
		assertEquals("A", unit(cell("03", "03")).getAvailability());
		assertEquals("S$ 1,990,000", text(cell("01", "03"), R.id.textView_price));
	}

	@Test
	public void keepsRemarksOfAUnit() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		AppFlow.touch(cell("03", "01").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(ep.findViewById(R.id.textView_viewRemarks));
		idle();
		View box = ep.findViewById(R.id.relativeLayout_viewRemarksContent);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("Remarks on unit #03-01", text(box, R.id.textView_remarkTitle));
		assertEquals(Arrays.asList("Alice Tan: Reserved for a returning buyer"), remarks());
		((TextView) box.findViewById(R.id.editText_addRemark)).setText("Buyer asked for a discount");
		AppFlow.touch(box.findViewById(R.id.textView_addRemarks));
		idle();
		assertEquals(Arrays.asList("Alice Tan: Buyer asked for a discount", "Alice Tan: Reserved for a returning buyer"), remarks());
		AppFlow.touch(box.findViewById(R.id.textView_close));
		assertEquals(View.VISIBLE, ep.findViewById(R.id.relativeLayout_updatePopup).getVisibility());
	}

	@Test
	public void blocksAndUnblocksTickedUnits() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_updateMassUnitStatuses));
		assertEquals(7, highlighted().size()); // the available units

		tick("03-02");
		tick("03-03");
		tick("03-03"); // F5: an unticked unit is not sent
		ViewGroup levels = (ViewGroup) ep.findViewById(R.id.relativeLayout_level);
		for (int i = 0; i < levels.getChildCount(); i++) {
			if ("04".equals(text(levels.getChildAt(i), R.id.levelTextLabel))) AppFlow.touch(levels.getChildAt(i));
		}
		AppFlow.touch(ep.findViewById(R.id.textView_massBlock));
		idle();
		assertEquals(Arrays.asList("04-01", "04-02", "03-02", "02-03"), ofStatus("U"));
		AppFlow.touch(ep.findViewById(R.id.imageView_refresh));
		idle();
		assertEquals(Arrays.asList("04-01", "04-02", "03-02", "02-03"), ofStatus("U"));

		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_updateMassUnitStatuses));
		tick("04-01");
		AppFlow.touch(ep.findViewById(R.id.textView_massUnBlock));
		idle();
		assertEquals(Arrays.asList("04-02", "03-02", "02-03"), ofStatus("U"));
	}

	@Test
	public void uploadsPriceListPhotos() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		ep.findViewById(R.id.textView_priceList).performClick();
		AppFlow.touch(ep.findViewById(R.id.textView_capturePricePopUp));
		assertEquals(View.VISIBLE, ep.findViewById(R.id.relativeLayout_capturePricePopup).getVisibility());
		AppFlow.touch(ep.findViewById(R.id.textView_upload));
		assertEquals("Upload Error: No photo to upload", AppFlow.lastAlert());

		ViewGroup photos = (ViewGroup) ep.findViewById(R.id.linearlayout_photosContainer);
		AppFlow.touch(((ViewGroup) photos.getChildAt(0)).getChildAt(0));
		AppFlow.touch(ep.findViewById(R.id.textView_camera));
		ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera app saves its picture where the app asked and answers OK
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "camera.jpg"))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		AppFlow.touch(ep.findViewById(R.id.textView_upload));
		AppFlow.waitFor(() -> AppFlow.lastAlert().startsWith("Upload Ok"));
		assertEquals(1, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		AppFlow.touch(ep.findViewById(R.id.textView_captureClose));

		ep.findViewById(R.id.textView_priceList).performClick();
		ep.findViewById(R.id.textView_priceList).performClick();
		AppFlow.touch(ep.findViewById(R.id.textView_viewPricePopUp));
		idle();
		assertEquals(View.VISIBLE, ep.findViewById(R.id.relativeLayout_photoGallery).getVisibility());
		assertEquals(2, PhotoGalleryRelativeLayout.photos.length);
		// the newest price list supersedes the unit prices set before it
		AppFlow.touch(ep.findViewById(R.id.imageView_refresh));
		idle();
		assertEquals("", text(cell("04", "02"), R.id.textView_price));
	}

	@Test
	public void showsAndComparesFloorPlans() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(ep.findViewById(R.id.textView_viewFloorPlan));
		idle();
		Intent gallery = shadowOf(p).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, PhotoGalleryActivity.photos.length);
		assertNotNull(PhotoGalleryActivity.photos[0]);
		Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup();
		AppFlow.touch(ep.findViewById(R.id.relativeLayout_updatePopup));

		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_compareFloorPlans));
		AppFlow.touch(ep.findViewById(R.id.textView_compareFloorPlanAction));
		assertEquals("Compare Floor Plans: You must at least select one unit type", AppFlow.lastAlert());
		tick("04-02");
		tick("04-01");
		assertEquals("Selected Unit Types: A1, B1", text(ep, R.id.textView_selectedCompareUnitType));
		assertEquals(View.VISIBLE, cell("02", "02").findViewById(R.id.imageView_tick).getVisibility());
		AppFlow.touch(ep.findViewById(R.id.textView_compareFloorPlanAction));
		Intent compare = shadowOf(p).getNextStartedActivity();
		List<?> types = (List<?>) compare.getSerializableExtra("selectedUnitTypes");
		assertEquals(Arrays.asList("A1", "B1"), Arrays.asList(((NewProjectElevationPlanUnitTypePO) types.get(0)).getName(), ((NewProjectElevationPlanUnitTypePO) types.get(1)).getName()));
		CompareFloorPlanActivity screen = Robolectric.buildActivity(CompareFloorPlanActivity.class, compare).setup().get();
		idle();
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.linearlayout_floorPlansContainer);
		assertEquals(2, rows.getChildCount());
	}

	@Test
	public void emailsAFloorPlanAndShowsAClientsInterest() throws Exception {
		// Evelyn (core team, no full access to the plan) is serving Mei Ling Chua at the showroom
		open("evelyn@eldaza.example", "evelyn123");
		View up = ep.findViewById(R.id.relativeLayout_updatePopup);
		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		assertEquals(View.GONE, up.findViewById(R.id.textView_markSold).getVisibility());
		assertEquals(View.GONE, up.findViewById(R.id.textView_markReserved).getVisibility());
		assertEquals(View.VISIBLE, up.findViewById(R.id.textView_showInterest).getVisibility());
		AppFlow.touch(up.findViewById(R.id.textView_showInterest));
		idle();
		assertEquals("(1)", text(cell("04", "02"), R.id.textView_interestCount));

		AppFlow.touch(cell("04", "02").findViewById(R.id.linearLayout_unitInfo));
		AppFlow.touch(up.findViewById(R.id.textView_emailFloorPlan));
		idle();
		ListView clients = (ListView) ep.findViewById(R.id.listview_emailClient);
		assertEquals(View.VISIBLE, ep.findViewById(R.id.relativeLayout_chooseClient).getVisibility());
		assertEquals(6, clients.getAdapter().getCount());
		((TextView) ep.findViewById(R.id.editText_searchClient)).setText("mei");
		idle();
		assertEquals(1, clients.getAdapter().getCount());
		AppFlow.touch(clients.getChildAt(0));
		Intent mail = (Intent) shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("meiling@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Floor Plans for Block Block 8, Unit #04-02 of Project 'The Aurelia'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href='http://static.assets.example/np/aurelia/fp_A1.png'>"));
	}

	// ---- steps ----

	/** Logs in as a paid user, downloads The Aurelia, opens it and switches to the elevation plan (tab 4). */
	private void open(String email, String password) throws Exception {
		MainActivity start = AppFlow.start();
		StandInServer.PAID_FOR_TESTS.add(email);
		final MainActivity main = AppFlow.login(start, email, password);
		AppFlow.waitFor(() -> AppFlow.shown(main).contains("The Aurelia"));
		AppFlow.download(main, "The Aurelia");
		p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> fragment() != null);
		AppFlow.touch(p.findViewById(R.id.imageview_menu));
		ShadowLooper.idleMainLooper();
		AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan));
		AppFlow.waitFor(() -> fragment() instanceof ElevationPlanFragment && text(fragment().getView(), R.id.textView_blkTitle).startsWith("Block"));
		ep = fragment().getView();
		settle(3200); // a drawing holds off the next one for 3 s
	}

	private Fragment fragment() {
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** Chooses a price type in the advanced menu. */
	private void priceType(String name) {
		AppFlow.touch(ep.findViewById(R.id.textView_advanced));
		AppFlow.touch(ep.findViewById(R.id.textView_changePriceType));
		AppFlow.touch(row((ListView) ep.findViewById(R.id.listview_changePriceType), name));
		AppFlow.touch(ep.findViewById(R.id.textView_doneChangePriceDisplay));
	}

	private void tick(String unit) {
		AppFlow.touch(cell(unit.substring(0, 2), unit.substring(3)).findViewById(R.id.relativeLayout_ticksContainer));
	}

	/** Presses OK on the confirmation shown. */
	private static void ok() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the app until no progress dialog shows (no request, no drawing under way). */
	private static void idle() throws Exception {
		settle(100);
		AppFlow.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	private static void settle(int ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** A finger path: one array of x, y (and x2, y2 for a second finger) per step. */
	private static void gesture(View v, float[][] steps) throws Exception {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < steps.length; i++) {
			int n = steps[i].length / 2, prev = i == 0 ? 0 : steps[i - 1].length / 2;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : n > prev ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(event(t + 20 * i, action, steps[i]));
		}
		float[] last = steps[steps.length - 1];
		if (last.length > 2) v.dispatchTouchEvent(event(t + 20 * steps.length, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
		v.dispatchTouchEvent(event(t + 20 * steps.length + 10, MotionEvent.ACTION_UP, Arrays.copyOf(last, 2)));
		settle(100);
	}

	private static MotionEvent event(long t, int action, float[] xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// ---- what the screen shows ----

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private List<String> counts() {
		return Arrays.asList(text(ep, R.id.textView_available), text(ep, R.id.textView_interested), text(ep, R.id.textView_sold));
	}

	private static NewProjectElevationPlanUnitPO unit(View cell) {
		return (NewProjectElevationPlanUnitPO) cell.getTag(R.id.cellTagUnitPO);
	}

	private static String name(NewProjectElevationPlanUnitPO u) {
		return u.getFloor() + "-" + u.getStack();
	}

	private static View cell(String floor, String stack) {
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			if (unit(c) != null && name(unit(c)).equals(floor + "-" + stack)) return c;
		}
		throw new AssertionError("no cell " + floor + "-" + stack);
	}

	/** The units whose cells are highlighted (not dimmed by a filter), column by column, top down. */
	private List<String> highlighted() {
		List<String> on = new ArrayList<String>();
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			int color = ((ColorDrawable) c.findViewById(R.id.linearLayout_unitInfo).getBackground()).getColor();
			if (color == p.getResources().getColor(R.color.ep_bg)) on.add(name(unit(c)));
		}
		return on;
	}

	private static List<String> ofStatus(String status) {
		List<String> units = new ArrayList<String>();
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			if (status.equals(unit(c).getAvailability())) units.add(name(unit(c)));
		}
		return units;
	}

	private List<String> remarks() {
		List<String> rows = new ArrayList<String>();
		LinearLayout list = (LinearLayout) ep.findViewById(R.id.linearlayout_remarks);
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.textView_name) + ": " + text(list.getChildAt(i), R.id.textView_remarks));
		}
		return rows;
	}

	/** The shown row of a list that holds a text view with this text. */
	private static View row(ListView list, String text) {
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText());
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
