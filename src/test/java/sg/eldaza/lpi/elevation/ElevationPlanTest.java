/*
 * Drives the elevation plan screen end to end under Robolectric. Each test logs in through
 * AppFlow, downloads and opens a project, and switches to the elevation-plan tab. It then acts
 * through taps, simulated touch gestures and popup buttons, and checks the texts, backgrounds and
 * unit objects behind the cells. The step helpers share the fields p and ep, which open sets, so
 * every helper that reads the screen needs open to have run first. Cells are found by a
 * "floor-stack" name through the static ProjectInformationMainActivity.cellLayoutList and the unit
 * each cell carries as a tag. Waiting relies on settle, which pumps the main looper, and on idle,
 * which also waits until no progress dialog shows.
 */
package sg.eldaza.lpi.elevation;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.lastAlert;
import static sg.eldaza.lpi.AppFlow.text;
import static sg.eldaza.lpi.AppFlow.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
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
 * The elevation plan (tab 4 of the downloaded project The Aurelia: Block 8 with floors 01-04 and
 * stacks 01-03, and Block 10) from the app's start against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationPlanTest {

	/**
	 * The project activity opened by the last call of open; its resources, dialogs and started
	 * intents are read in the tests.
	 */
	private ProjectInformationMainActivity p;
	/**
	 * Root view of the elevation plan fragment, cached once open has seen the block title; v()
	 * resolves every id against it, so it is null until open runs.
	 */
	private View ep;

	@Test
	public void showsABlockAndPicksAnother() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		// Block 8 has floors 01-04 and stacks 01-03, so its title counts 4 × 3 = 12 cells.
		assertEquals("Block 8: 12 Units", text(ep, R.id.textView_blkTitle));
		// Reserved units are counted as reserved, not as available
		assertEquals(asList("Available (7)", "Reserved (2)", "Sold (2)"), counts());
		// Unit names are floor then stack, so "04-02" is floor 04, stack 02; cell() throws an
		// AssertionError if the shown block has no such unit.
		View c = cell("04-02");
		// The psf figure is price over size, rounded: 1,290,000 / 732 ≈ 1,762.3, shown as 1,762.
		assertEquals("S$ 1,290,000|S$ 1,762 psf|732 sqft|A1", text(c, R.id.textView_price) + "|" + text(c, R.id.textView_psf) + "|" + text(c, R.id.textView_size) + "|"
				+ text(c, R.id.textView_unitType));
		// The price range starts at the lowest price, not at 0
		assertEquals("S$ 1,245,000..S$ 2,100,000", text(ep, R.id.textView_lowestPrice) + ".." + text(ep, R.id.textView_highestPrice));

		// The info icon shows the legend panel, whose container is expected to hold exactly two
		// entries.
		v(R.id.imageView_info).performClick();
		assertEquals(View.VISIBLE, v(R.id.linearlayout_legendPanel).getVisibility());
		assertEquals(2, ((ViewGroup) v(R.id.linearlayout_legendContainer)).getChildCount());

		// a pinch zooms the units and both headers alike; a drag pans the headers along
		View sv = v(R.id.datascrollview);
		// A pinch: one finger goes down at x=100, a second joins at x=300, then they spread to 0
		// and 400. The gap grows from 200 to 400, so the plan should scale up.
		gesture(sv, new float[][] {{100, 20}, {100, 20, 300, 30}, {80, 20, 320, 30}, {40, 20, 360, 30}, {0, 20, 400, 30}});
		float scale = v(R.id.relativeLayout_units).getScaleX();
		assertTrue(scale > 1);
		// The stack header must take the same horizontal scale as the units, within 0.001, or its
		// labels drift off their columns.
		assertEquals(scale, v(R.id.relativeLayout_stacks).getScaleX(), 0.001);
		// The level header follows the vertical scale of the units.
		assertEquals(scale, v(R.id.relativeLayout_level).getScaleY(), 0.001);
		// A one-finger drag to the left, from x=200 to x=100, which should scroll the data view
		// right, giving scrollX > 0.
		gesture(sv, new float[][] {{200, 50}, {180, 45}, {140, 35}, {100, 25}});
		assertTrue(sv.getScrollX() > 0);
		// The headers scroll in unscaled units: at scale 2 with the data view at scrollX 300, the
		// stack header must sit at round(300 / 2) = 150.
		assertEquals(Math.round(sv.getScrollX() / scale), v(R.id.relativeLayout_stacks).getScrollX());
		assertEquals(Math.round(sv.getScrollY() / scale), v(R.id.relativeLayout_level).getScrollY());

		block("10");
		// Picking a block closes the dropdown list and writes the block name into the dropdown
		// field.
		assertEquals(View.GONE, v(R.id.npm_blocks_drodown).getVisibility());
		assertEquals("10", text(ep, R.id.block_dropdown));
		assertEquals("Block 10: 6 Units", text(ep, R.id.textView_blkTitle));
		// Block 10 holds 6 units, with their own counts; a leftover of Block 8's counts would fail
		// here.
		assertEquals(asList("Available (4)", "Reserved (1)", "Sold (1)"), counts());
		assertEquals("S$ 1,230,000", text(cell("01-01"), R.id.textView_price));
	}

	@Test
	public void filtersCells() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		// The "interested" count doubles as a toggle filter: the first tap highlights only the
		// reserved units, and the second clears it.
		v(R.id.textView_interested).performClick();
		// highlighted() lists stack by stack, top floor first, so stack 01's 03-01 comes before
		// stack 02's 01-02.
		assertEquals(asList("03-01", "01-02"), highlighted());
		v(R.id.textView_interested).performClick();
		assertEquals(12, highlighted().size());

		v(R.id.textView_filter).performClick();
		ListView types = (ListView) v(R.id.listview_filter);
		// AppFlow.touch is used on the row rather than performItemClick, so the row's own touch
		// handling is exercised.
		AppFlow.touch(row(types, "B1"));
		// When the lists are rebuilt, B1 stays ticked (not the row that takes its place)
		v(R.id.checkbox_commercial).performClick();
		v(R.id.checkbox_commercial).performClick();
		assertTrue(((CheckBox) row(types, "B1").findViewById(R.id.checkBox_check)).isChecked());
		assertFalse(((CheckBox) row(types, "A1").findViewById(R.id.checkBox_check)).isChecked());
		touch(R.id.textView_filterButton);
		// Type B1 sits only in stack 01 on floors 04, 03 and 02, which are the cells left
		// highlighted.
		assertEquals(asList("04-01", "03-01", "02-01"), highlighted());
		v(R.id.textView_filter).performClick(); // with a filter on, a tap clears it
		assertEquals(12, highlighted().size());

		// The special-type filter and the special-type marking share one popup; the title tells
		// which mode opened it.
		touch(R.id.textView_filterSpecialType);
		assertEquals(p.getString(R.string.elevationPlan_filterSpecialTypeTitle), text(ep, R.id.textView_specialIndTitle));
		// special() clicks the checkbox of the row tagged "C"; only units carrying that symbol
		// stay lit.
		special("C");
		touch(R.id.textView_doneSpecialIndPopup);
		assertEquals(asList("04-01"), highlighted());
		// A second touch on the special-type filter, with a filter on, clears it, so all 12 cells
		// light again.
		touch(R.id.textView_filterSpecialType);
		assertEquals(12, highlighted().size());

		v(R.id.textView_filterPrice).performClick();
		// The seek bar has no width before layout, and the touch position below is computed from
		// its width.
		settle(100); // laid out
		SeekBar bar = (SeekBar) v(R.id.seekBar_price);
		// A single tap at 30% of the track, inside the padding on both sides, sets the desired
		// price to somewhere between the lowest and highest price.
		gesture(bar, new float[][] {{bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f, bar.getHeight() / 2f}});
		// The shown desired price is parsed back by dropping every non-digit, so "S$ 1,500,000"
		// reads as 1500000.
		int desired = Integer.parseInt(text(ep, R.id.textView_desiredPrice).replaceAll("[^0-9]", ""));
		assertTrue("desired " + desired, desired > 1245000 && desired < 2100000);
		List<String> cheap = new ArrayList<String>();
		// Builds the expected list from the units themselves: availability code A or R (any code
		// contained in "AR") at or below the desired price, in cell order.
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			NewProjectElevationPlanUnitPO u = unit(c);
			if ("AR".contains(u.getAvailability()) && Integer.parseInt(u.getPrice()) <= desired) cheap.add(name(u));
		}
		assertEquals(cheap, highlighted());
		v(R.id.textView_filterPrice).performClick();
		assertEquals(12, highlighted().size());
	}

	@Test
	public void changesCurrencyAreaAndPriceType() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		touch(R.id.textView_advanced);
		touch(R.id.textView_changeCurrency);
		ListView currencies = (ListView) v(R.id.listview_currency);
		// The project's base currency is the one marked
		View sgd = row(currencies, "Singapore (SGD)").findViewById(R.id.linearlayout_currencyContainer);
		// The marked currency row is told apart by the drawable resource its background was
		// inflated from.
		assertEquals(R.drawable.white_thick_border_transparent_content, shadowOf(sgd.getBackground()).getCreatedFromResId());
		// row() only searches rows that are laid out, so the list is scrolled first to bring the
		// wanted currency into view.
		currencies.setSelection(21);
		idle();
		AppFlow.touch(row(currencies, "U.S (USD)"));
		idle();
		// The rate shows as soon as a currency is touched, before done is pressed.
		assertEquals("0.74", text(ep, R.id.textView_conversionRate));
		touch(R.id.textView_doneSelectedCurrency);
		View c = cell("04-02");
		// The converted price is 1,290,000 × 0.74 = 954,600, and its psf is 954,600 / 732 ≈ 1,304.
		assertEquals("$ 954,600|$ 1,304 psf", text(c, R.id.textView_price) + "|" + text(c, R.id.textView_psf));
		assertEquals("Currency: U.S (USD), Price Type: List Price", text(ep, R.id.textView_advancedFilterDesc));

		// The price per m² divides by the area in m² once
		v(R.id.switch_psm).performClick();
		// 732 sqft is about 68 sqm, and 954,600 / 68 ≈ 14,038 per sqm. Converting the area twice
		// would give a far larger figure.
		assertEquals("68 sqm|$ 14,038 psm", text(c, R.id.textView_size) + "|" + text(c, R.id.textView_psf));
		v(R.id.switch_psm).performClick();

		// A block drawn after the change shows its prices in the chosen currency too
		block("10");
		// Block 10's 01-01 at 1,230,000 × 0.74 = 910,200; a block drawn after the change must not
		// fall back to S$.
		assertEquals("$ 910,200", text(cell("01-01"), R.id.textView_price));

		priceType("Deferred Payment");
		// A different price type swaps in that type's price for the unit, still converted at the
		// chosen rate.
		assertEquals("$ 947,200", text(cell("01-01"), R.id.textView_price));
		assertEquals("Currency: U.S (USD), Price Type: Deferred Payment", text(ep, R.id.textView_advancedFilterDesc));
		priceType("List Price");
		assertEquals("$ 910,200", text(cell("01-01"), R.id.textView_price));
		// The chosen price type stays in the description when another setting is done
		touch(R.id.textView_advanced);
		touch(R.id.textView_changeCurrency);
		touch(R.id.textView_doneSelectedCurrency);
		// Pressing done on the currency popup rebuilds the description; it must still end with the
		// price type chosen earlier.
		assertTrue(text(ep, R.id.textView_advancedFilterDesc).endsWith("Price Type: List Price"));

		// a large rate: the converted prices pass the int range and keep their value
		touch(R.id.textView_advanced);
		touch(R.id.textView_changeCurrency);
		// Scrolls the currency list so the wanted row is laid out and row() can find it.
		currencies.setSelection(10);
		idle();
		AppFlow.touch(row(currencies, "Indonesia (IDR)"));
		idle();
		touch(R.id.textView_doneSelectedCurrency);
		// 14,883,000,000 is above the int maximum of 2,147,483,647, so the conversion must be done
		// in a wider type for the exact figure to show.
		assertEquals("Rp 14,883,000,000", text(cell("01-01"), R.id.textView_price));
	}

	/** On a landscape tablet the lowest floor takes a touch where it shows, and the special-types popup of a unit at the left edge opens whole. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void lowestFloorTakesTouchesAndPopupsShowWhole() throws Exception {
		// The qualifiers give a 1280×800 dp landscape screen, where the lowest floor sits at the
		// bottom edge of the plan.
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		View up = v(R.id.relativeLayout_updatePopup);
		// touchWhereShown touches the unit info box where it is shown on screen, so a view lying
		// over the lowest floor would take the touch instead.
		AppFlow.touchWhereShown(cell("01-01").findViewById(R.id.linearLayout_unitInfo));
		assertEquals(View.VISIBLE, up.getVisibility());
		assertEquals("#01-01", text(up, R.id.textView_unit));
		AppFlow.touch(up.findViewById(R.id.textView_markSpecialTypes));
		View special = v(R.id.linearlayout_specialIndPopup);
		assertEquals(View.VISIBLE, special.getVisibility());
		// The popup must lie fully within its parent: its left edge at 0 or more and its right
		// edge at the parent's width or less.
		assertTrue(special.getX() + " of " + special.getWidth(), special.getX() >= 0 && special.getX() + special.getWidth() <= ((View) special.getParent()).getWidth());
	}

	/** Kinta Heights has one special type: after a reload its popup still lists it once. */
	@Test
	public void listsTheOneSpecialTypeOnceAfterAReload() throws Exception {
		// This overload picks another category button and project from the main list.
		open(AppFlow.EMAIL, AppFlow.PASSWORD, R.id.Overseas_btn, "Kinta Heights");
		touch(R.id.imageView_refresh);
		idle();
		touch(R.id.textView_filterSpecialType);
		// The project has one special type, so after the refresh reload the popup holds exactly
		// one row; repeated rows would raise the count.
		assertEquals(1, ((ViewGroup) v(R.id.linearlayout_specialType)).getChildCount());
	}

	@Test
	public void updatesAUnitAndShowsItAfterAReload() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		View up = v(R.id.relativeLayout_updatePopup);
		tap("01-03");
		assertEquals(View.VISIBLE, up.getVisibility());
		// Tapping a unit fills the update popup with its status, unit number, block, type and
		// size, joined here with "|" for one comparison.
		assertEquals("Available|#01-03|8|S1 (Shop)|560 sqft", text(up, R.id.textView_statusAvailability) + "|" + text(up, R.id.textView_unit) + "|"
				+ text(up, R.id.textView_block) + "|" + text(up, R.id.textView_type) + "|" + text(up, R.id.textView_size));
		TextView editor = (TextView) up.findViewById(R.id.editText_updatePrice);
		// newPrice opens the editor, types the figure with its thousands separators, submits and
		// waits for the update.
		newPrice(up, "1,990,000");
		assertEquals("S$ 1,990,000", text(cell("01-03"), R.id.textView_price));
		assertEquals("1,990,000\t (List Price)", text(up, R.id.textView_price));
		// The editor does not start with the shown (formatted, converted) figure
		assertEquals("", editor.getText().toString());
		// Touching the popup's root closes it before the next step opens it again.
		AppFlow.touch(up);

		// Choosing a price type leaves the units' prices of the other types as they are
		priceType("Deferred Payment");
		tap("01-03");
		newPrice(up, "2,222,000");
		AppFlow.touch(up);
		priceType("Deferred Payment");
		tap("01-03");
		AppFlow.touch(up.findViewById(R.id.textView_showAll));
		ViewGroup all = (ViewGroup) up.findViewById(R.id.linearlayout_pricetype);
		// "Show all" lists one row per price type; the list price set first must be kept beside
		// the deferred one set later.
		assertEquals("1,990,000|2,222,000", text(all.getChildAt(0), R.id.priceType_text) + "|" + text(all.getChildAt(1), R.id.priceType_text));
		up.findViewById(R.id.btn_showall_back).performClick();
		AppFlow.touch(up);
		priceType("List Price");

		// sold through a joint agency
		tap("04-02");
		AppFlow.touch(up.findViewById(R.id.textView_markSold));
		AppFlow.touch(up.findViewById(R.id.textView_viewJoinAgency));
		ListView agencies = (ListView) v(R.id.listview_joinAgency);
		// Passes the agency row found by its text as the clicked item, with position and id fixed
		// at 0.
		agencies.performItemClick(row(agencies, "Harbour Homes"), 0, 0);
		assertEquals("Harbour Homes", text(up, R.id.textView_selectedJoinAgency));
		AppFlow.touch(up.findViewById(R.id.textView_confirmSale));
		// ok() confirms the sale in the latest alert dialog and waits for the request to end.
		ok();
		assertEquals("Sold", text(up, R.id.textView_statusAvailability));
		assertEquals(View.GONE, up.findViewById(R.id.textView_markSold).getVisibility());
		// The sale moves one unit from available to sold; the reserved count stays.
		assertEquals(asList("Available (6)", "Reserved (2)", "Sold (3)"), counts());
		AppFlow.touch(up);

		// "Mark special types" opens the marking popup, whose done updates the unit
		tap("03-03");
		AppFlow.touch(up.findViewById(R.id.textView_markSpecialTypes));
		assertEquals(p.getString(R.string.elevationPlan_markSpecialType), text(ep, R.id.textView_specialIndTitle));
		// With the popup in marking mode, the star-buy box and the "C" row are ticked before done.
		v(R.id.checkBox_starBuy).performClick();
		special("C");
		touch(R.id.textView_doneSpecialIndPopup);
		idle();
		// The unit's symbols become "*" for star buy followed by "C".
		assertEquals(asList("*", "C"), unit(cell("03-03")).getSpecialSymbols());
		assertEquals(View.VISIBLE, cell("03-03").findViewById(R.id.imageView_starBuy).getVisibility());

		AppFlow.touch(up.findViewById(R.id.textView_markReserved));
		// Reserving and then making the unit available each need a confirmation, and the status
		// text follows each step.
		ok();
		assertEquals("Reserved", text(up, R.id.textView_statusAvailability));
		AppFlow.touch(up.findViewById(R.id.textView_makeAvailable));
		ok();
		assertEquals("Available", text(up, R.id.textView_statusAvailability));
		AppFlow.touch(up);

		// The refresh icon reloads the project, so the checks below read the state from the
		// backend rather than from the cells edited above.
		touch(R.id.imageView_refresh);
		idle();
		// Availability code S with the agency kept for the unit sold above.
		assertEquals("S Harbour Homes", unit(cell("04-02")).getAvailability() + " " + unit(cell("04-02")).getSoldAgency());
		assertEquals("A", unit(cell("03-03")).getAvailability());
		assertEquals("S$ 1,990,000", text(cell("01-03"), R.id.textView_price));
	}

	@Test
	public void keepsRemarksOfAUnit() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		tap("03-01");
		touch(R.id.textView_viewRemarks);
		idle();
		View box = v(R.id.relativeLayout_viewRemarksContent);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("Remarks on unit #03-01", text(box, R.id.textView_remarkTitle));
		// remarks() joins each row's name and text with ": ", in the order the list shows them.
		assertEquals(asList("Alice Tan: Reserved for a returning buyer"), remarks());
		((TextView) box.findViewById(R.id.editText_addRemark)).setText("Buyer asked for a discount");
		AppFlow.touch(box.findViewById(R.id.textView_addRemarks));
		idle();
		// A new remark is listed above the older one.
		assertEquals(asList("Alice Tan: Buyer asked for a discount", "Alice Tan: Reserved for a returning buyer"), remarks());
		AppFlow.touch(box.findViewById(R.id.textView_close));
		// Closing the remarks box returns to the unit's update popup, which stays open underneath.
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_updatePopup).getVisibility());
	}

	@Test
	public void blocksAndUnblocksTickedUnits() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		touch(R.id.textView_advanced);
		touch(R.id.textView_updateMassUnitStatuses);
		// In mass-update mode only units that can be ticked are lit: the 7 available ones.
		assertEquals(7, highlighted().size()); // the available units
		tick("03-02");
		tick("03-03");
		tick("03-03"); // a unit ticked and unticked again is not sent
		ViewGroup levels = (ViewGroup) v(R.id.relativeLayout_level);
		// Finds the level header labelled "04" and touches it, which ticks the whole floor.
		for (int i = 0; i < levels.getChildCount(); i++) {
			if ("04".equals(text(levels.getChildAt(i), R.id.levelTextLabel))) AppFlow.touch(levels.getChildAt(i)); // all of floor 04
		}
		touch(R.id.textView_massBlock);
		idle();
		// Availability code U follows the mass block; ofStatus lists matches in cell order.
		assertEquals(asList("04-01", "04-02", "03-02", "02-03"), ofStatus("U"));
		touch(R.id.imageView_refresh);
		idle();
		// The same list after a reload shows the block was stored on the backend.
		assertEquals(asList("04-01", "04-02", "03-02", "02-03"), ofStatus("U"));

		touch(R.id.textView_advanced);
		touch(R.id.textView_updateMassUnitStatuses);
		// A single ticked unit is unblocked, and only it leaves status U.
		tick("04-01");
		touch(R.id.textView_massUnBlock);
		idle();
		assertEquals(asList("04-02", "03-02", "02-03"), ofStatus("U"));
	}

	@Test
	public void uploadsPriceListPhotos() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		v(R.id.textView_priceList).performClick();
		touch(R.id.textView_capturePricePopUp);
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_capturePricePopup).getVisibility());
		touch(R.id.textView_upload);
		// Upload with no photo taken shows an alert instead of sending a request.
		assertEquals("Upload Error: No photo to upload", lastAlert());

		// The first child of the photo container is a row; its first child is touched to start
		// taking a photo.
		ViewGroup row = (ViewGroup) ((ViewGroup) v(R.id.linearlayout_photosContainer)).getChildAt(0);
		AppFlow.touch(row.getChildAt(0));
		touch(R.id.textView_camera);
		// The camera is started for a result, with the standard image-capture action.
		ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera app saves its picture where it was asked to and answers OK
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "camera.jpg"))) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The taken photo adds a second view to the row; after a successful upload the row is back
		// to one.
		assertEquals(2, row.getChildCount());
		touch(R.id.textView_upload);
		// The upload runs in the background, so this waits for the success alert.
		waitFor(() -> lastAlert().startsWith("Upload Ok"));
		assertEquals(1, row.getChildCount());
		touch(R.id.textView_captureClose);

		// Two clicks on "price list" reopen its popup after the capture popup was closed.
		v(R.id.textView_priceList).performClick();
		v(R.id.textView_priceList).performClick();
		touch(R.id.textView_viewPricePopUp);
		idle();
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_photoGallery).getVisibility());
		// The gallery holds two photos of the price list.
		assertEquals(2, PhotoGalleryRelativeLayout.photos.length);
		// after a reload the newest price list supersedes the unit prices set before it
		touch(R.id.imageView_refresh);
		idle();
		// After the reload, the newest price list replaces the unit prices set before it, leaving
		// the cell's price empty.
		assertEquals("", text(cell("04-02"), R.id.textView_price));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void showsAndComparesFloorPlans() throws Exception {
		open(AppFlow.EMAIL, AppFlow.PASSWORD);
		tap("04-02");
		touch(R.id.textView_viewFloorPlan);
		idle();
		Intent gallery = shadowOf(p).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The floor plan is handed to the gallery through the static PhotoGalleryActivity.photos
		// array, not through the intent.
		assertEquals(1, PhotoGalleryActivity.photos.length);
		assertNotNull(PhotoGalleryActivity.photos[0]);
		// Starting the gallery from the captured intent checks that it sets up with what it was
		// sent.
		Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup();
		touch(R.id.relativeLayout_updatePopup);

		touch(R.id.textView_advanced);
		touch(R.id.textView_compareFloorPlans);
		touch(R.id.textView_compareFloorPlanAction);
		// Comparing with nothing ticked only shows an alert.
		assertEquals("Compare Floor Plans: You must at least select one unit type", lastAlert());
		tick("04-02");
		tick("04-01");
		// Ticking a unit selects its unit type: 04-02 gives A1 and 04-01 gives B1, listed in that
		// order.
		assertEquals("Selected Unit Types: A1, B1", text(ep, R.id.textView_selectedCompareUnitType));
		// Selecting a type also ticks every other unit of that type, such as 02-02.
		assertEquals(View.VISIBLE, cell("02-02").findViewById(R.id.imageView_tick).getVisibility());
		touch(R.id.textView_compareFloorPlanAction);
		Intent compare = shadowOf(p).getNextStartedActivity();
		// The chosen types travel as a serializable list in the "selectedUnitTypes" extra, in
		// selection order.
		List<?> chosen = (List<?>) compare.getSerializableExtra("selectedUnitTypes");
		assertEquals("A1 B1", ((NewProjectElevationPlanUnitTypePO) chosen.get(0)).getName() + " " + ((NewProjectElevationPlanUnitTypePO) chosen.get(1)).getName());
		CompareFloorPlanActivity screen = Robolectric.buildActivity(CompareFloorPlanActivity.class, compare).setup().get();
		idle();
		ViewGroup plans = (ViewGroup) screen.findViewById(R.id.linearlayout_floorPlansContainer);
		assertEquals(2, plans.getChildCount());
		// In landscape the two plans sit side by side, each about half the container's width,
		// within 1 pixel.
		for (int i = 0; i < 2; i++) assertEquals(plans.getWidth() / 2, plans.getChildAt(i).getWidth(), 1); // side by side in landscape
	}

	@Test
	public void emailsAFloorPlanAndShowsAClientsInterest() throws Exception {
		// Evelyn (core team: no full access to the plan) is serving Mei Ling Chua at the showroom
		open("evelyn@eldaza.example", "evelyn123");
		View up = v(R.id.relativeLayout_updatePopup);
		tap("04-02");
		assertEquals(View.GONE, up.findViewById(R.id.textView_markSold).getVisibility());
		assertEquals(View.GONE, up.findViewById(R.id.textView_markReserved).getVisibility());
		AppFlow.touch(up.findViewById(R.id.textView_showInterest));
		idle();
		// Showing interest raises the unit's interest count shown on the cell to (1).
		assertEquals("(1)", text(cell("04-02"), R.id.textView_interestCount));

		tap("04-02");
		AppFlow.touch(up.findViewById(R.id.textView_emailFloorPlan));
		idle();
		ListView clients = (ListView) v(R.id.listview_emailClient);
		assertEquals(View.VISIBLE, v(R.id.relativeLayout_chooseClient).getVisibility());
		// The client picker lists 6 clients; typing into the search box narrows it to the one
		// match.
		assertEquals(6, clients.getAdapter().getCount());
		((TextView) v(R.id.editText_searchClient)).setText("mei");
		idle();
		assertEquals(1, clients.getAdapter().getCount());
		AppFlow.touch(clients.getChildAt(0));
		// The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the
		// recipient, subject and HTML body are read from the inner one.
		Intent mail = (Intent) shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(asList("meiling@mail.example"), asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Floor Plans for Block 8, Unit #04-02 of Project 'The Aurelia'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body links to the A1 floor plan image, the type of unit 04-02.
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href='http://static.assets.example/np/aurelia/fp_A1.png'>"));
	}

	// ---- steps ----

	private void open(String email, String password) throws Exception {
		// Defaults to the local category and The Aurelia, the project most tests check.
		open(email, password, R.id.local_btn, "The Aurelia");
	}

	/** Logs in as a paid user, downloads the project from its category, opens it and switches to the elevation plan (tab 4). */
	private void open(String email, String password, int category, String project) throws Exception {
		MainActivity start = AppFlow.start();
		StandInServer.PAID_FOR_TESTS.add(email);
		MainActivity main = AppFlow.login(start, email, password);
		// Clicks the category button on each poll until the project name shows in the main
		// screen's list.
		waitFor(() -> main.findViewById(category).performClick() && AppFlow.shown(main).contains(project));
		AppFlow.download(main, project);
		p = AppFlow.open(main, project);
		// Waits for a fragment in the content frame before opening the menu, since the tab sits in
		// the activity's menu.
		waitFor(() -> fragment() != null);
		AppFlow.openMenu(p);
		AppFlow.touch(p.getMenuView().findViewById(R.id.bouncingtab_elevationPlan));
		// Waits until the elevation fragment is in place and has drawn a block title.
		waitFor(() -> fragment() instanceof ElevationPlanFragment && text(fragment().getView(), R.id.textView_blkTitle).startsWith("Block"));
		ep = fragment().getView();
		// Waits out the 3 s during which a drawing holds off the next one, so the tests' own
		// actions are not dropped.
		settle(3200); // a drawing holds off the next one for 3 s
	}

	private Fragment fragment() {
		// The fragment currently in the project activity's content frame; null until one is added.
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private void block(String name) throws Exception {
		// Opens the block dropdown and checks it shows before picking a row from it.
		v(R.id.block_dropdown).performClick();
		assertEquals(View.VISIBLE, v(R.id.npm_blocks_drodown).getVisibility());
		ListView blocks = (ListView) v(R.id.listView_blocks);
		// Passes the row found by the block name as the clicked item, with position 1 and id 0.
		blocks.performItemClick(row(blocks, name), 1, 0);
		idle();
	}

	private void priceType(String name) {
		touch(R.id.textView_advanced);
		touch(R.id.textView_changePriceType);
		// Selects the price type by touching its row, then confirms with done; the popup is opened
		// from "advanced" each time.
		AppFlow.touch(row((ListView) v(R.id.listview_changePriceType), name));
		touch(R.id.textView_doneChangePriceDisplay);
	}

	private void newPrice(View up, String price) throws Exception {
		AppFlow.touch(up.findViewById(R.id.textView_updatePrice));
		((TextView) up.findViewById(R.id.editText_updatePrice)).setText(price);
		AppFlow.touch(up.findViewById(R.id.textView_submitUpdatePrice));
		idle();
	}

	/**
	 * Looks through every row of the special-type list and clicks the checkbox of each one whose
	 * tag equals the symbol; if none match, nothing happens.
	 */
	private void special(String symbol) {
		ViewGroup rows = (ViewGroup) v(R.id.linearlayout_specialType);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (symbol.equals(rows.getChildAt(i).getTag())) rows.getChildAt(i).findViewById(R.id.checkBox_specialInd).performClick();
		}
	}

	private void tap(String unit) {
		// The unit info box is the area that opens the update popup.
		AppFlow.touch(cell(unit).findViewById(R.id.linearLayout_unitInfo));
	}

	private void tick(String unit) {
		// The ticks container takes the touch in tick and compare modes.
		AppFlow.touch(cell(unit).findViewById(R.id.relativeLayout_ticksContainer));
	}

	private void touch(int id) {
		AppFlow.touch(v(id));
	}

	/** Presses OK on the confirmation shown and waits for the update. */
	private static void ok() throws Exception {
		// Takes the most recent alert dialog; a test that calls this must have just opened a
		// confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Runs the app until no progress dialog shows (no request or drawing under way). */
	private static void idle() throws Exception {
		// Lets posted work start, so a progress dialog about to show is seen by the check below.
		settle(100);
		waitFor(() -> {
			// Any shown progress dialog means a request or drawing is still running.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			}
			return true;
		});
	}

	private static void settle(int ms) throws Exception {
		// On each pass the main looper clock moves 50 ms while the test thread sleeps 20 ms of
		// real time, so both delayed main-thread tasks and background threads progress.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** A finger path: per step x, y (and x2, y2 while a second finger is down). */
	private static void gesture(View v, float[][] steps) throws Exception {
		// Each step is 20 ms after the one before; the release comes at t+200 and t+210, which
		// follows the last move for up to 10 steps.
		long t = SystemClock.uptimeMillis();
		// ACTION_POINTER_DOWN for pointer index 1, the second finger; adding 1 gives
		// ACTION_POINTER_UP for the same index.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		for (int i = 0; i < steps.length; i++) {
			// The first step is a down. A step with more coordinates than the one before adds the
			// second finger. Any other step is a move. Example: {100,20} down, then
			// {100,20,300,30} second finger down, then {80,20,320,30} move.
			v.dispatchTouchEvent(event(t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : steps[i].length > steps[i - 1].length ? second : MotionEvent.ACTION_MOVE, steps[i]));
		}
		float[] last = steps[steps.length - 1];
		// Lifts the second finger first, so the final ACTION_UP carries only one pointer.
		if (last.length > 2) v.dispatchTouchEvent(event(t + 200, second + 1, last)); // ACTION_POINTER_UP of the second finger
		v.dispatchTouchEvent(event(t + 210, MotionEvent.ACTION_UP, last));
		settle(100);
	}

	private static MotionEvent event(long t, int action, float[] xy) {
		// ACTION_UP carries just the first pointer; any other action carries one pointer per x,y
		// pair, with pointer id equal to its index.
		int n = action == MotionEvent.ACTION_UP ? 1 : xy.length / 2;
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
		}
		// Down time and event time are both t; the meta state, button state, device, edge flags,
		// source and flags are 0, and the precision is 1.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// ---- what the screen shows ----

	private View v(int id) {
		return ep.findViewById(id);
	}

	private List<String> counts() {
		// The three counts in the header: available, interested (the reserved units) and sold.
		return asList(text(ep, R.id.textView_available), text(ep, R.id.textView_interested), text(ep, R.id.textView_sold));
	}

	private static NewProjectElevationPlanUnitPO unit(View cell) {
		// Cells keep their unit object as a tag under cellTagUnitPO; cells with no unit return
		// null.
		return (NewProjectElevationPlanUnitPO) cell.getTag(R.id.cellTagUnitPO);
	}

	private static String name(NewProjectElevationPlanUnitPO u) {
		// For example, floor "04" and stack "02" give "04-02".
		return u.getFloor() + "-" + u.getStack();
	}

	/** The cell of a unit ("floor-stack") of the block shown. */
	private static View cell(String unit) {
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			// Cells with no unit tag are skipped; the first match in list order wins.
			if (unit(c) != null && name(unit(c)).equals(unit)) return c;
		}
		throw new AssertionError("no cell " + unit);
	}

	/** The units whose cells are highlighted (not dimmed by a filter), column by column, top down. */
	private List<String> highlighted() {
		List<String> on = new ArrayList<String>();
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			// A cell is lit when its unit info background has exactly the ep_bg color; a dimmed
			// cell has another color.
			if (((ColorDrawable) c.findViewById(R.id.linearLayout_unitInfo).getBackground()).getColor() == p.getResources().getColor(R.color.ep_bg)) on.add(name(unit(c)));
		}
		return on;
	}

	private static List<String> ofStatus(String status) {
		List<String> units = new ArrayList<String>();
		for (View c : ProjectInformationMainActivity.cellLayoutList) {
			// Compares with equals on the status code, so "U" matches only a unit whose
			// availability is exactly "U".
			if (status.equals(unit(c).getAvailability())) units.add(name(unit(c)));
		}
		return units;
	}

	private List<String> remarks() {
		List<String> rows = new ArrayList<String>();
		ViewGroup list = (ViewGroup) v(R.id.linearlayout_remarks);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each remark row gives "name: text", in the order the list holds them.
			rows.add(text(list.getChildAt(i), R.id.textView_name) + ": " + text(list.getChildAt(i), R.id.textView_remarks));
		}
		return rows;
	}

	/** The shown row of a list that holds a shown text view with this text. */
	private static View row(ListView list, String text) {
		// Runs pending main-thread work so the list lays out its rows before they are searched.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the children now laid out are searched, so a row scrolled out of view is not
			// found and the AssertionError below is thrown.
			if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean holds(View v, String text) {
		// A view that is gone or invisible does not count, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) return false;
		// Any TextView, including checkboxes and buttons, matches on its full text and is not
		// searched further.
		if (v instanceof TextView) return text.contentEquals(((TextView) v).getText());
		// Looks through a group's children depth first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
