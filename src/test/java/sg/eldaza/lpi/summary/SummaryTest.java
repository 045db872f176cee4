package sg.eldaza.lpi.summary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sg.eldaza.lpi.AppFlow.text;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import sg.eldaza.lpi.AppFlow;
import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ExportSummaryActivity;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.backend.StandInServer;
import sg.eldaza.lpi.dao.ElevationPlanUnitDao;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownPO;
import sg.eldaza.lpi.domain.SummarySummaryPO;
import sg.eldaza.lpi.fragment.CoreTeamFragment;
import sg.eldaza.lpi.fragment.SummaryFragment;

/** The Summary tab (11) of The Aurelia and its export, from the app's start; then the DAO's figures on units saved here. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

	private ProjectInformationMainActivity p;

	/** Logs in (the user marked paid), downloads and opens The Aurelia and goes to its Summary tab; returns the tab's view. */
	private View summary(String email, String password) throws Exception {
		MainActivity main = AppFlow.start();
		StandInServer.PAID_FOR_TESTS.add(email);
		main = AppFlow.login(main, email, password);
		AppFlow.download(main, "The Aurelia");
		p = AppFlow.open(main, "The Aurelia");
		AppFlow.waitFor(() -> fragment() != null);
		return module(R.id.bouncingtab_summary, SummaryFragment.class);
	}

	/** Touches a module's tab in the sliding menu and waits until the module shows (the Summary with its data). */
	private View module(int tab, Class<?> module) {
		AppFlow.openMenu(p);
		AppFlow.touch(p.getMenuView().findViewById(tab));
		AppFlow.waitFor(() -> !p.isMenuShowing() && module.isInstance(fragment()) && fragment().getView() != null
				&& (module != SummaryFragment.class || data(fragment().getView()) != null));
		return fragment().getView();
	}

	private android.app.Fragment fragment() {
		return p.getFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private static View data(View v) {
		return ((ViewGroup) v.findViewById(R.id.relativeLayout_dataContainer)).getChildAt(0);
	}

	/** Touches a view and waits until the data area shows a newly loaded layout. */
	private static View load(View v, int touched) {
		final View before = data(v);
		AppFlow.touch(v.findViewById(touched));
		AppFlow.waitFor(() -> data(v) != null && data(v) != before);
		return data(v);
	}

	/** The texts of these views, joined with spaces. */
	private static String texts(View v, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) texts.add(text(v, id));
		return String.join(" ", texts);
	}

	/** The rows of a list as the texts of their TextViews, joined with " | ". */
	private static List<String> rows(View v, int listId) {
		ListView list = (ListView) v.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> cells = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), cells);
			rows.add(String.join(" | ", cells));
		}
		return rows;
	}

	private static void collect(View v, List<String> cells) {
		if (v instanceof TextView && !(v instanceof CheckBox)) cells.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cells);
	}

	/** The row of the price type list that shows this name (the list laid out as on screen). */
	private static View priceTypeRow(View v, String name) {
		ListView list = (ListView) v.findViewById(R.id.listview_changePriceType_summary);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 360);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.textView_priceType))) return list.getChildAt(i);
		}
		throw new AssertionError("no price type " + name);
	}

	private static boolean checked(View row) {
		return ((CheckBox) row.findViewById(R.id.checkBox_check)).isChecked();
	}

	/** The Summary tab counts the units by status, with its chart; Export takes the counts along. */
	@Test
	public void summaryCountsUnitsByStatus() throws Exception {
		View v = summary(AppFlow.EMAIL, AppFlow.PASSWORD);
		View s = load(v, R.id.textView_menuSummary);
		assertEquals("11 3 3 18", texts(s, R.id.textView_available, R.id.textView_reserved, R.id.textView_sold, R.id.textView_total));
		assertEquals(1, ((ViewGroup) s.findViewById(R.id.relativeLayout_graph)).getChildCount());
		AppFlow.touch(v.findViewById(R.id.imageView_export));
		ExportSummaryActivity e = Robolectric.buildActivity(ExportSummaryActivity.class, AppFlow.nextStarted(p)).setup().get();
		assertEquals("The Aurelia: Summary 3 3 11 18", texts(e.getWindow().getDecorView(), R.id.textView_title, R.id.textView_totalReserved,
				R.id.textView_totalSold, R.id.textView_totalAvailable, R.id.textView_totalTotal));
	}

	/** Blocks (loaded first), Bedrooms and Unit Types: units by status and the prices of the default price type. */
	@Test
	public void breakdownsByBlockBedroomsAndUnitType() throws Exception {
		View v = summary(AppFlow.EMAIL, AppFlow.PASSWORD);
		View b = data(v);
		assertEquals("Breakdown by Blocks", text(b, R.id.textView_breakdownTitle));
		assertEquals(Arrays.asList("Block 8 | 2 | 2 | 7 | 11", "Block 10 | 1 | 1 | 4 | 6"), rows(b, R.id.listView_bystatus));
		assertEquals("3 3 11 17", texts(b, R.id.textView_reservedCount, R.id.textView_soldCount, R.id.textView_availableCount, R.id.textView_totalCount));
		assertEquals(Arrays.asList("Block 8 | $2,219 | $1,245,000 | $2,100,000", "Block 10 | $1,718 | $1,225,000 | $1,860,000"), rows(b, R.id.listView_byprice));
		assertEquals("$2,052 $1,225,000 $2,100,000", texts(b, R.id.textView_totalAvgPSF, R.id.textView_minPrice, R.id.textView_maxPrice));

		// Room types 2 and 3 group as "N bedrooms"; the shops keep their name and show their List Price too
		b = load(v, R.id.textView_menuBedroom);
		assertEquals(Arrays.asList("2 bedrooms | 1 | 2 | 6 | 9", "3 bedrooms | 1 | 1 | 3 | 5", "Shop | 1 | 0 | 2 | 3"), rows(b, R.id.listView_bystatus));
		assertEquals(Arrays.asList("2 bedrooms | $1,719 | $1,225,000 | $1,290,000", "3 bedrooms | $1,751 | $1,820,000 | $1,880,000", "Shop | $3,660 | $2,000,000 | $2,100,000"),
				rows(b, R.id.listView_byprice));

		b = load(v, R.id.textView_menuUnitTypes);
		assertEquals("Breakdown by Unit Types", text(b, R.id.textView_breakdownTitle));
		assertEquals(Arrays.asList("Type A1 | 1 | 2 | 6 | 9", "Type B1 | 1 | 1 | 3 | 5", "Type S1 | 1 | 0 | 2 | 3"), rows(b, R.id.listView_bystatus));
		assertEquals("Type S1 | $3,660 | $2,000,000 | $2,100,000", rows(b, R.id.listView_byprice).get(2));
		assertEquals(1, ((ViewGroup) b.findViewById(R.id.relativeLayout_priceGraph)).getChildCount());
	}

	/** A user of another role (carol is a group leader) gets no Summary tab and sees the prices only. */
	@Test
	public void otherRolesSeePricesOnly() throws Exception {
		View v = summary("carol@eldaza.example", "carol123");
		assertEquals(View.GONE, v.findViewById(R.id.textView_menuSummary).getVisibility());
		View b = data(v);
		assertEquals(View.INVISIBLE, b.findViewById(R.id.linearlayout_breakdown_bedroom).getVisibility());
		assertEquals(2, rows(b, R.id.listView_byprice).size());
	}

	/** Price type: the popup's choice reloads the tab with that type's prices; the popup opens again; the project's default stays. */
	@Test
	public void priceTypeChangesThePricesShown() throws Exception {
		View v = summary(AppFlow.EMAIL, AppFlow.PASSWORD);
		View popup = v.findViewById(R.id.linearlayout_changePriceType_summary);
		AppFlow.touch(v.findViewById(R.id.textView_priceType_summary));
		assertEquals(View.VISIBLE, popup.getVisibility());
		AppFlow.touch(priceTypeRow(v, "Deferred Payment"));
		assertTrue(checked(priceTypeRow(v, "Deferred Payment")));
		assertFalse(checked(priceTypeRow(v, "List Price")));
		View b = load(v, R.id.textView_doneChangePriceDisplay_summary);
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals("Deferred Payment", text(v, R.id.textView_priceType_summary));
		assertEquals("$2,132 $1,275,000 $2,180,000", texts(b, R.id.textView_totalAvgPSF, R.id.textView_minPrice, R.id.textView_maxPrice));
		b = load(v, R.id.textView_menuBedroom);
		assertEquals("Shop | $3,803 | $2,080,000 | $2,180,000", rows(b, R.id.listView_byprice).get(2));
		AppFlow.touch(v.findViewById(R.id.textView_priceType_summary));
		assertEquals(View.VISIBLE, popup.getVisibility());

		module(R.id.bouncingtab_projectTeam, CoreTeamFragment.class);
		v = module(R.id.bouncingtab_summary, SummaryFragment.class);
		assertEquals("List Price", text(v, R.id.textView_priceType_summary));
		assertTrue(checked(priceTypeRow(v, "List Price")));
		assertFalse(checked(priceTypeRow(v, "Deferred Payment")));
	}

	/** Export rebuilds the breakdown's totals and graphs; Share as Image saves a PNG that the chooser's app can read. */
	@Test
	public void exportSharesTheBreakdownAsAnImage() throws Exception {
		View v = summary(AppFlow.EMAIL, AppFlow.PASSWORD);
		AppFlow.touch(v.findViewById(R.id.imageView_export));
		ExportSummaryActivity e = Robolectric.buildActivity(ExportSummaryActivity.class, AppFlow.nextStarted(p)).setup().get();
		View root = e.getWindow().getDecorView();
		assertEquals("The Aurelia: Breakdown by Blocks 3 3 11 17 $2,052 $1,225,000 $2,100,000", texts(root, R.id.textView_title, R.id.textView_totalReserved,
				R.id.textView_totalSold, R.id.textView_totalAvailable, R.id.textView_totalTotal, R.id.textView_avgPSF, R.id.textView_lowPrice, R.id.textView_hiPrice));
		assertEquals(1, ((ViewGroup) root.findViewById(R.id.relativeLayout_availabilityGraph)).getChildCount());
		assertEquals(1, ((ViewGroup) root.findViewById(R.id.relativeLayout_priceGraph)).getChildCount());

		AppFlow.touch(e.findViewById(R.id.textView_exportAsImage));
		Intent chooser = AppFlow.nextStarted(e);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("Summary Chart", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		// (left open: closing a ParcelFileDescriptor's stream needs java.io opened to Robolectric on Java 17)
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image);
		Bitmap png = BitmapFactory.decodeStream(in);
		assertEquals(e.findViewById(R.id.framelayout_top).getWidth(), png.getWidth());
	}

	private static NewProjectElevationPlanUnitPO unit(String id, String availability, String roomType, String size, String price, String priceUpd, String... prices) {
		NewProjectElevationPlanUnitPO u = new NewProjectElevationPlanUnitPO();
		u.setId(id);
		u.setBlockId("BT");
		u.setBlock("Tower");
		u.setProjectId("PT");
		u.setAvailability(availability);
		u.setRoomType(roomType);
		u.setSize(size);
		u.setPrice(price);
		u.setPriceUpd(priceUpd);
		u.setPrices(new ArrayList<NewProjectElevationPlanUnitPricePO>());
		for (String p : prices) {
			NewProjectElevationPlanUnitPricePO row = new NewProjectElevationPlanUnitPricePO();
			row.setId(id + "-" + p.split(":")[0]);
			row.setPriceTypeId(p.split(":")[0]);
			row.setPrice(p.split(":")[1]);
			u.getPrices().add(row);
		}
		return u;
	}

	private static String figures(SummaryBreakdownByPricePO po) {
		return po.getyLabel() + " " + po.getAvgPSF() + " " + po.getMinPrice() + " " + po.getMaxPrice();
	}

	/** The DAO's counts and price figures (with and without a price type), bedroom groups and a save that replaces the last one. */
	@Test
	public void daoFiguresOfSavedUnits() {
		ElevationPlanUnitDao dao = new ElevationPlanUnitDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.addUnit(unit("u1", "A", "2 Bedroom", "1000", "1000000", "02-06-25 10:00:00", "1:1100000"));
		dao.addUnit(unit("u2", "S", "2BR + Study", "500", "1000000", "01-06-25 10:00:00", "1:900000"));
		dao.addUnit(unit("u3", "A", "Shop", "500", "2000000", "03-06-25 10:00:00", "1:2500000", "2:2600000"));
		dao.addUnit(unit("u4", "R", "3 Bedroom", "1000", "", "03-06-25 10:00:00", "2:0"));
		List<String> counts = new ArrayList<String>();
		for (SummarySummaryPO s : dao.getAllUnitsAvailbilityCountByProjectId("PT")) counts.add(s.getStatus() + s.getCount());
		assertEquals(Arrays.asList("A2", "R1", "S1"), counts);
		counts.clear();
		for (SummaryBreakdownPO s : dao.getBedroomTypeCountGroupByNumericBedroomTypeByProjectId("PT")) counts.add(s.getyLabel() + " " + s.getxLabel() + s.getCount());
		assertEquals(Arrays.asList("2 bedrooms A1", "2 bedrooms S1", "3 bedrooms R1"), counts);

		// without a price type: the units' own prices, only those updated after the price list (u2 is not)
		assertEquals("null 2500 1000000 2000000", figures(dao.getPriceBreakdownByProjectId("PT", "2025-06-01 10:00:00", null)));
		// with one: that type's prices above 0, whatever their date
		assertEquals("null 2633 900000 2500000", figures(dao.getPriceBreakdownByProjectId("PT", "2025-06-01 10:00:00", "1")));
		assertEquals("2 bedrooms 1450 900000 1100000", figures(dao.getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom("PT", "2025-06-01 10:00:00", "1").get(0)));
		assertEquals("Shop 5000 2500000 2500000", figures(dao.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom("PT", "2025-06-01 10:00:00", "1").get(0)));
		assertEquals("Shop 4000 2000000 2000000", figures(dao.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom("PT", "2025-06-01 10:00:00", null).get(0)));

		// saved again without its price of type 2: that price is gone
		dao.deleteUnitByProjectId("PT");
		dao.addUnit(unit("u3", "A", "Shop", "500", "2000000", "03-06-25 10:00:00", "1:2400000"));
		assertEquals("null null null null", figures(dao.getPriceBreakdownByProjectId("PT", "2025-06-01 10:00:00", "2")));
		NewProjectElevationPlanUnitPricePO price = dao.getUnitPricesById("u3").get(0);
		assertEquals("1 2400000", price.getPriceTypeId() + " " + price.getPrice());
		assertEquals("BT Tower", dao.getUnitById("u3").getBlockId() + " " + dao.getUnitById("u3").getBlock());
		dao.close();
	}
}
