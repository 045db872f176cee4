/*
 * Shows a project's unit availability and price breakdowns by block, bedroom and unit type, plus
 * an overall summary, all read from the local unit database through ElevationPlanUnitDao.
 * onCreateView takes the project from the activity, or loads it from a cached JSON file with
 * OffLineProjectLoadAsyncTask; both paths then call prepareData, which wires the tab, price-type,
 * export and refresh controls and starts the first load. Every tab change runs
 * LoadSummaryDataTask, whose onPostExecute picks a load*Tab method by the tab's view id string.
 * That method queries the DAO, pads the rows so each block, bedroom or unit type of the project
 * appears, and swaps a freshly inflated layout into dataContainer. The results stay in shared
 * fields, which the export button later sends to ExportSummaryActivity, so an export carries
 * whatever the last load produced.
 */
package sg.eldaza.lpi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ExportSummaryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.SummaryChangePriceTypeAdapter;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.SummaryBreakdownLayout;
import sg.eldaza.lpi.component.SummarySummaryLayout;
import sg.eldaza.lpi.dao.ElevationPlanBlockDao;
import sg.eldaza.lpi.dao.ElevationPlanUnitDao;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectBedroomsPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.lpi.domain.SummaryBreakdownPO;
import sg.eldaza.lpi.domain.SummarySummaryPO;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.preference.UserPreference;

/**
 * activity and projectPO are not declared in this class, so they are inherited from BaseFragment
 * and shared with it.
 */
public class SummaryFragment extends BaseFragment {
	/**
	 * Set in prepareData from the user role. It decides whether the Summary tab is visible,
	 * whether the availability part of a breakdown is filled and shown, and whether export
	 * includes the per-entity availability list.
	 */
	private boolean showSummary = false;

	/**
	 * Passed to SummaryChangePriceTypeAdapter as the owning fragment; it always equals this.
	 */
	private SummaryFragment fragment = this;
	private View summaryView;

	/**
	 * Rows for the Summary tab, filled by loadSummaryTab and exported while isSummaryChart is
	 * true.
	 */
	private List<SummarySummaryPO> summaryList;
	/**
	 * Raw DAO rows, each with an entity label (yLabel), a status code (xLabel) and a count held as
	 * a string. getAvailabilityTotalCountStatusPO iterates this list, so a breakdown must have
	 * loaded it before totals are asked for.
	 */
	private List<SummaryBreakdownPO> availablitySummaryList;
	
	private UserPO user;

	private LinearLayout advancedOptionSummaryLinearLayout;

	/**
	 * Backs the price type popup; index i here must match checkbox i of changePriceTypeAdapter,
	 * because the Done listener maps checkbox positions back through this list.
	 */
	private List<NewProjectPriceTypePO> priceTypes;
	private ListView chgPriceTypeSummary;
	private TextView donePriceTypeTV;
	private SummaryChangePriceTypeAdapter changePriceTypeAdapter;

	private RelativeLayout dataContainer;
	/**
	 * The tab whose background is currently highlighted; it starts at Blocks because Blocks is the
	 * tab that loads first.
	 */
	private View prevClickView;
	/**
	 * String form of the view id of the current tab; Done, refresh and the refresh icon all reload
	 * the tab it names.
	 */
	private String currentLayoutId;
	/**
	 * Filled into breakdown titles and the export title; onPostExecute sets it before calling a
	 * tab loader, so the layout getters read the new value.
	 */
	private String currentBreakdownTitle;
	private TextView changePriceTypeSummaryTV;
	private String priceTypeId;
	/**
	 * Project-wide price totals for the selected price type, shown beside the per-entity rows and
	 * exported.
	 */
	private SummaryBreakdownByPricePO priceTotalPO;
	/**
	 * One price row per entity, in the entity list's order, after padding by
	 * getSummaryBreakdownByPricePOListWithEntity.
	 */
	private List<SummaryBreakdownByPricePO> priceBreakdownListWithEntity;
	/**
	 * One availability entry per entity, built by getSummaryBreakdownStatusPOList; exported only
	 * when showSummary is true.
	 */
	private List<SummaryBreakdownByStatusPO> byStatusPOList;

	/**
	 * Starts as an empty PO, so with no price types at all the label reads "NO PRICE TYPE" and the
	 * DAO queries receive its unset id.
	 */
	private NewProjectPriceTypePO selectedPriceTypePO = new NewProjectPriceTypePO();

	private ElevationPlanUnitDao unitDao;
	
	private ElevationPlanBlockDao blockdb;
	
	/**
	 * True when the last loaded tab was Summary; the export button uses it to choose between the
	 * summary payload and the breakdown payload.
	 */
	private boolean isSummaryChart = false;
	/**
	 * Role codes compared with activity.USER_ROLE; either one unlocks the Summary tab and the
	 * availability sections.
	 */
	public static final String ADMIN = "A";
	public static final String OPPS = "O";
	
	private String[] optArr = new String[]{"Summary", "Bedroom (Breakdown)", "Bedroom (Prices)"
												, "Blocks (Breakdown)", "Block (Prices)"
												, "Bedroom Types (Breakdown)", "Bedroom Types (Price)"
												, "Unit Types (Breakdown)", "Unit Types (Prices)"};
	
	/**
	 * Chooses graph layouts (true) or list layouts (false) in the load*Breakdown and load*Price
	 * methods; it starts false.
	 */
	private boolean grpToggle = false;
	/**
	 * Tracks whether the price type popup is showing; showHideAdvancedOptionMenu flips it and the
	 * Done listener clears it.
	 */
	private boolean advancedOptionMenuShowed = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Both branches end in prepareData, so that method only ever runs with projectPO set; on the
	 * cached path the async task calls it after parsing and sets the title without the project
	 * name.
	 */
	private void checkProjectPOExist(){
		if(projectPO == null) {
			// Send offline project load task
			new OffLineProjectLoadAsyncTask(activity.encryptedProjectId, true).execute();
		} else {
			prepareData();
			populatePageTitle(summaryView, getString(R.string.menu_summary), activity.projName);
		}
	}

	private void prepareData() {
		// Copies, so that choosing a price type here leaves the project's defaults (shared with the
		// Elevation Plan) as they are.
		priceTypes = new ArrayList<NewProjectPriceTypePO>();
		// Only id, name and default flag are copied; the popup works on these copies.
		for (NewProjectPriceTypePO type : projectPO.getPriceTypes()) {
			NewProjectPriceTypePO copy = new NewProjectPriceTypePO();
			copy.setId(type.getId());
			copy.setPriceType(type.getPriceType());
			copy.setDefaultDisplayInd(type.getDefaultDisplayInd());
			priceTypes.add(copy);
		}
		// The single host view; each tab load removes its children and adds one new layout.
		dataContainer = (RelativeLayout) summaryView
				.findViewById(R.id.relativeLayout_dataContainer);

		changePriceTypeSummaryTV = (TextView) summaryView
				.findViewById(R.id.textView_priceType_summary);
		// Selection order: the activity's default price type first, otherwise the project's first
		// price type, otherwise the empty PO from the field initialiser.
		if(activity.defaultPriceTypeId != null){
			selectedPriceTypePO = activity.defaultPriceTypeId;
		}else if(projectPO.getPriceTypes().size() > 0){
			selectedPriceTypePO = (NewProjectPriceTypePO) projectPO.getPriceTypes().get(0);
		}
		changePriceTypeSummaryTV
				.setText((selectedPriceTypePO.getPriceType() == null) ? "NO PRICE TYPE"
						: selectedPriceTypePO.getPriceType());
		donePriceTypeTV = (TextView) summaryView
				.findViewById(R.id.textView_doneChangePriceDisplay_summary);
		donePriceTypeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done scans every checkbox and keeps the last checked one, so states {true,
				// false, true} select priceTypes.get(2); with none checked the previous selection
				// stays. It then hides the popup and reloads the current tab with that price type.
				boolean[] checkBoxStateArray = changePriceTypeAdapter
						.getCheckBoxState();
				for (int i = 0; i < checkBoxStateArray.length; i++) {
					if (checkBoxStateArray[i] == true) {
						selectedPriceTypePO = (NewProjectPriceTypePO) priceTypes.get(i);
					}
				}
				advancedOptionSummaryLinearLayout.setVisibility(View.GONE);
				advancedOptionMenuShowed = false;
				new LoadSummaryDataTask(currentLayoutId).execute();
				// The label is set right after the reload is queued; onPostExecute runs later on
				// the main thread, so the label changes before the new data shows.
				changePriceTypeSummaryTV.setText(selectedPriceTypePO
						.getPriceType());
			}
		});

		// Matches the initial load of the Blocks tab below, so the first tap un-highlights Blocks.
		prevClickView = summaryView.findViewById(R.id.textView_menuBlocks);
		// Shared by the four tab views: it swaps the highlight from the previous tab to the
		// touched one, records that tab's id and reloads data for it.
		OnTouchEffectInterface onTouchEffectListener = new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				prevClickView.setBackgroundResource(R.drawable.ip_style_summary_tab_non_selected_button);
				prevClickView = v;
				v.setBackgroundResource(R.drawable.ip_style_summary_tab_selected_button);
				currentLayoutId = String.valueOf(v.getId());
				new LoadSummaryDataTask(String.valueOf(v.getId())).execute();

			}
		};
		
		// OPPS and ADMIN users get the Summary tab and showSummary; any other role has it hidden.
		// USER_ROLE must not be null, since equals is called on it.
		if(activity.USER_ROLE.equals(OPPS)){
			summaryView.findViewById(R.id.textView_menuSummary).setVisibility(View.VISIBLE);
			showSummary = true;
		}else if(activity.USER_ROLE.equals(ADMIN)){
			summaryView.findViewById(R.id.textView_menuSummary).setVisibility(View.VISIBLE);
			showSummary = true;
		}else{
			summaryView.findViewById(R.id.textView_menuSummary).setVisibility(View.GONE);
			showSummary = false;
		}
		// The listener is attached even when the tab is hidden; a GONE view takes no touches, so
		// it stays inert for other roles.
		summaryView.findViewById(R.id.textView_menuSummary)
				.setOnTouchListener(onTouchEffectListener);
		summaryView.findViewById(R.id.textView_menuBedroom).setOnTouchListener(
				onTouchEffectListener);
		summaryView.findViewById(R.id.textView_menuBlocks).setOnTouchListener(
				onTouchEffectListener);
		summaryView.findViewById(R.id.textView_menuUnitTypes)
				.setOnTouchListener(onTouchEffectListener);
		
		// Export copies the fields left by the last load. The casts make putExtra take the
		// Serializable overload, since List itself is not Serializable.
		summaryView.findViewById(R.id.imageView_export).setOnTouchListener(new OnTouchEffectInterface(){

			@Override
			public void doAction(View v) {
				
				Intent intent = new Intent(activity, ExportSummaryActivity.class);
				
				// Summary tab: only the title and summaryList are sent.
				if(isSummaryChart){
					intent.putExtra("title", getString(R.string.summary_summary_export_summary_title, projectPO.getProjectName()));
					intent.putExtra("summaryList", (ArrayList<SummarySummaryPO>) summaryList);
				}
				else{
					intent.putExtra("title", getString(R.string.summary_summary_export_title, projectPO.getProjectName(), currentBreakdownTitle));
					// Totals are recomputed from availablitySummaryList at click time rather than
					// read from the shown layout.
					intent.putExtra("availabilityTotalCount", getAvailabilityTotalCountStatusPO());
					if(showSummary)
						intent.putExtra("availabilitySummaryList", (ArrayList<SummaryBreakdownByStatusPO>)byStatusPOList);
					intent.putExtra("priceTotalCount", priceTotalPO);
					intent.putExtra("priceBreakdownList", (ArrayList<SummaryBreakdownByPricePO>)priceBreakdownListWithEntity);
				}
				
				startActivity(intent);
				
			}});
		
		
		// Reloads whatever tab currentLayoutId names, reading the database again.
		summaryView.findViewById(R.id.imageView_refresh).setOnTouchListener(new OnTouchEffectInterface(){

			@Override
			public void doAction(View v) {
				
				new LoadSummaryDataTask(currentLayoutId).execute();
				
			}});
		

		// summaryFlag is a one-shot flag on the activity: it is cleared after use, and both
		// branches load the Blocks tab.
		if (activity.summaryFlag == true) {
			loadProject();
			activity.summaryFlag = false;
		} else {
			new LoadSummaryDataTask(String.valueOf(R.id.textView_menuBlocks)).execute();
		}
		/*
		 * Adding linear layout as an option in change price type option
		 */
		advancedOptionSummaryLinearLayout = (LinearLayout) summaryView
				.findViewById(R.id.linearlayout_changePriceType_summary);

		// Centres the popup under the price type label. Example: button x 100 and width 200 give a
		// centre of 200; with popup width 300, x is 200 - 150 = 50.
		changePriceTypeSummaryTV
				.setOnTouchListener(new OnTouchEffectInterface() {
					public void doAction(View v) {

						int buttonX = (int) summaryView.findViewById(
								R.id.textView_priceType_summary).getX();
						int buttonWidth = v.getWidth();
						int buttonCenterX = buttonX + (buttonWidth / 2);
						int advancedOptionSummaryLinearLayoutWidth = advancedOptionSummaryLinearLayout
								.getWidth();
						int xAxis = buttonCenterX
								- (advancedOptionSummaryLinearLayoutWidth / 2);

						// The vertical position comes from the label's screen location plus its
						// height, so the popup sits right below it.
						int[] location = new int[2];
						v.getLocationOnScreen(location);

						int offsetY = v.getHeight();
						Point point = new Point();
						point.x = xAxis;
						int frameTop = activity.getWindow()
								.findViewById(Window.ID_ANDROID_CONTENT)
								.getTop();
						// When the content frame starts below the top of the window, the status
						// bar height is subtracted. Example: screen y 400, height 50 and a 48 px
						// bar give 402; with frameTop 0 it is 450.
						if (frameTop > 0) {
							point.y = location[1] + offsetY
									- getStatusBarHeight();
						} else {
							point.y = location[1] + offsetY;
						}

						showAdvancedOptionMenu(point);
					}
				});

		/*
		 * Adding list view as an option in change price display option
		 */
		chgPriceTypeSummary = (ListView) summaryView
				.findViewById(R.id.listview_changePriceType_summary);
		// The adapter is built from the copied price types made at the start of this method.
		populateChangePriceTypeListView();

	}

	/**
	 * The DAOs are created before checkProjectPOExist because prepareData may start a load that
	 * uses unitDao right away.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {

		user = new UserPreference(getActivity()).getUser();
		
		summaryView = layoutInflater.inflate(R.layout.summary_view, parent, false);
		unitDao = new ElevationPlanUnitDao(activity);
		blockdb = new ElevationPlanBlockDao(activity);
		
		// A project already held by this fragment wins; otherwise the activity's project is taken,
		// which may still be null and trigger the offline load.
		projectPO = projectPO==null? activity.projectPOAct : projectPO;
		checkProjectPOExist();
		
		return summaryView;
	}

	/**
	 * Replaces priceTypes together with the adapter, so the Done listener's index lookup matches
	 * the new list. chgPriceTypeSummary is set in prepareData, so this must run after it.
	 */
	public void refreshChangePriceList(List<NewProjectPriceTypePO> priceTypeList, String priceTId) {
		this.priceTypes = priceTypeList;
		priceTypeId = priceTId;
		Log.i("PriceTypeId", "afterUpdateValue" + priceTypeId);
		changePriceTypeAdapter = new SummaryChangePriceTypeAdapter(activity,
				fragment, priceTypeList);
		chgPriceTypeSummary.setAdapter(changePriceTypeAdapter);
	}

	private void populateChangePriceTypeListView() {
		changePriceTypeAdapter = new SummaryChangePriceTypeAdapter(activity,
				fragment, priceTypes);
		chgPriceTypeSummary.setAdapter(changePriceTypeAdapter);
	}

	/**
	 * Positions the popup, then toggles it, so a second tap on the label hides it again.
	 */
	private void showAdvancedOptionMenu(Point p) {
		Log.e("Point X", p.x + "");
		Log.e("Point Y", p.y + "");
		advancedOptionSummaryLinearLayout.setX(p.x);
		advancedOptionSummaryLinearLayout.setY(p.y);
		
		showHideAdvancedOptionMenu();

	}
	
	/**
	 * Hiding here uses INVISIBLE, while Done uses GONE.
	 */
	private void showHideAdvancedOptionMenu(){
		advancedOptionMenuShowed = !advancedOptionMenuShowed;
		advancedOptionSummaryLinearLayout.setVisibility(advancedOptionMenuShowed ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reads the platform dimension "status_bar_height" from the android package; returns 0 when no
	 * such resource exists.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void loadProject() {
		new LoadSummaryDataTask(String.valueOf(R.id.textView_menuBlocks)).execute();
	}

	
	/**
	 * doInBackground returns at once, so every database query and view build runs in onPostExecute
	 * on the main thread, between showing and hiding the progress dialog.
	 */
	private class LoadSummaryDataTask extends AsyncTask<Void, Void, Void> { // <param,
																	// progress,
																	// return>

		private String textViewId;

		public LoadSummaryDataTask(String textViewId) {
			this.textViewId = textViewId;
		}

		@Override
		protected void onPreExecute() {
			// if we aren't already showing a progressDialog, let's show one:
			if (!activity.progressDialogIsShowing()) {
				activity.showProgressDialog("Please wait...", "Loading...");
			}
		}

		@Override
		protected Void doInBackground(Void... args) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Set before the tab loader runs so that export matches the tab being drawn.
			if(textViewId.equals(String.valueOf(R.id.textView_menuSummary))){
				isSummaryChart = true;
			}
			else{
				isSummaryChart = false;
			}

			// An id matching none of the four tabs leaves the container as it was, but the id is
			// still recorded and the dialog still hidden.
			if (textViewId.equals(String
					.valueOf(R.id.textView_menuSummary))) {
				loadSummaryTab();
			} else if (textViewId.equals(String
					.valueOf(R.id.textView_menuBedroom))) {
				currentBreakdownTitle = "Bedrooms";
				loadBedroomTab();
			} else if (textViewId.equals(String.valueOf(R.id.textView_menuBlocks))) {
				currentBreakdownTitle = "Blocks";
				loadBlockTab();
			} else if (textViewId.equals(String
					.valueOf(R.id.textView_menuUnitTypes))) {
				currentBreakdownTitle = "Unit Types";
				loadUnitTypeTab();
			}
			// Recorded after a successful load so refresh and Done repeat this tab.
			currentLayoutId = textViewId;

			// hide progress dialog
			activity.hideProgressDialog();
		}

	}

	/**
	 * Draws the existing summaryList as a graph without querying the database.
	 */
	private void loadSummaryGraph() {
		SummarySummaryLayout summaryLayout = (SummarySummaryLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_summary_container, null);

		summaryLayout.populateGraphData(summaryList);
		
		if(dataContainer.getChildCount() > 0){
			dataContainer.removeAllViews();
		}
		
		dataContainer.addView(summaryLayout);
	}

	/**
	 * Unit types are labelled "Type " plus the name; the DAO rows are matched to these labels by
	 * exact string equality.
	 */
	private void loadUnitTypeBreakdown() {
		
		List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO.getEpUnitTypes();
		
		List<String> unitTypeList = new ArrayList<String>();
		
		for(NewProjectElevationPlanUnitTypePO unitTypePO : unitTypes) {
			//naming of the unit types
			unitTypeList.add("Type " + unitTypePO.getName() );
		}
		
		unitDao.open();
		availablitySummaryList = unitDao.getUnitTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();
		
		// Both branches compute the same status list; they differ only in the layout getter and
		// the populate method.
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();

			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, unitTypeList);
			
			summaryLayout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();

			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, unitTypeList);
			
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Price rows for the selected price type are padded to one row per unit type; the grand total
	 * comes from a separate DAO query.
	 */
	private void loadUnitTypePrice() {
		
		List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO.getEpUnitTypes();
		
		List<String> unitTypeList = new ArrayList<String>();
		
		for(NewProjectElevationPlanUnitTypePO unitTypePO : unitTypes) {
			//naming of the unit types
			unitTypeList.add("Type " + unitTypePO.getName() );
		}
		
		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getUnitTypePriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, unitTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();

		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, unitTypeList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Prices are always loaded, while availability is merged in only for users with showSummary.
	 */
	private void loadUnitTypeTab() {
		
		List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO.getEpUnitTypes();
		
		List<String> unitTypeList = new ArrayList<String>();
		
		for(NewProjectElevationPlanUnitTypePO unitTypePO : unitTypes) {
			//naming of the unit types
			unitTypeList.add("Type " + unitTypePO.getName() );
		}
		
		SummaryBreakdownLayout summaryLayout = getSummaryBreakdownLayout();
		
		// Each group of queries runs between open and close, so the DAO is opened twice in this
		// method.
		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getUnitTypePriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, unitTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		
		summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, unitTypeList);
		
		unitDao.open();
		availablitySummaryList = unitDao.getUnitTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();
		
		if(showSummary){
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, unitTypeList);

			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
		
		if(showSummary){
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
		}
		else{
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Builds a list in entityTypes order: every row whose yLabel equals the entity is added, and
	 * an entity with no rows gets a placeholder with empty prices. Rows whose labels are not in
	 * entityTypes are dropped. Example: entities [Block A, Block B] and rows [Block B] give
	 * [placeholder A, row B].
	 */
	private List<SummaryBreakdownByPricePO> getSummaryBreakdownByPricePOListWithEntity(
			List<SummaryBreakdownByPricePO> breakdownPriceList,
			List<String> entityTypes) {
		List<SummaryBreakdownByPricePO> completeList = new ArrayList<SummaryBreakdownByPricePO>();
		
		for (String entity : entityTypes) {
			boolean found = false;
			String entName = StringUtil.isNullOrEmpty(entity) ? entity : entity.substring(0, 1);
			// All matching rows are added, so two rows with the same label both appear.
			for (SummaryBreakdownByPricePO summaryPO : breakdownPriceList) {
				if (entity != null && entity.equals(summaryPO.getyLabel())) {
					completeList.add(summaryPO);
					found = true;
				}
			}

			// add an empty entry for entities without price data
			if(found == false){
				SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
				po.setAvgPSF("");
				po.setMaxPrice("");
				po.setMinPrice("");
				po.setyLabel(entity);
				completeList.add(po);
			}
		}

		return completeList;
	}

	/**
	 * Uses the raw bedroom names without normalising them. When showSummary is false the
	 * availability query is skipped and availablitySummaryList keeps the value from the previous
	 * load.
	 */
	private void loadRoomTypeTab() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> roomTypeList = new ArrayList<String>();
		
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			roomTypeList.add(bedroomPO.getBedrooms());
		}
		
		if(showSummary){
			unitDao.open();
			availablitySummaryList = unitDao.getRoomTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
			unitDao.close();
		}

		SummaryBreakdownLayout summaryLayout = getSummaryBreakdownLayout();
		
		byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, roomTypeList);
		
		summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);

		unitDao.open();
		// The room type price query takes no price type id, while the total below uses the
		// selected one.
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getRoomTypePriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate());
		
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, roomTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		
		summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, roomTypeList);
		
		if(showSummary){
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
		}
		else{
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The tab shown first. Blocks are labelled "Block " plus the name for matching with the DAO
	 * rows.
	 */
	private void loadBlockTab() {
		
		// Falls back to the activity's project when the fragment has none.
		projectPO = projectPO ==null? activity.projectPOAct : projectPO;
		List<NewProjectElevationPlanBlockPO> blocks = projectPO.getEpBlocks();

		List<String> blockNameList = new ArrayList<String>();

		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			// naming of the blocks
			blockNameList.add("Block " + blockPO.getName());
		}
		
		unitDao.open();
		availablitySummaryList = unitDao.getBlockAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();


		SummaryBreakdownLayout summaryLayout = getSummaryBreakdownLayout();
		
		if(showSummary){
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, blockNameList);
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}

		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getBlockPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, blockNameList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		
		summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, blockNameList);
		
		if(showSummary){
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
		}
		else{
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Room type names are normalised and de-duplicated so the bedroom list and the DAO rows share
	 * labels.
	 */
	private void loadBedroomTab() {
		projectPO = projectPO ==null? activity.projectPOAct : projectPO;
		
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();

		List<String> filteredRoomTypes = new ArrayList<String>();

		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			
			String bedroomName = bedroomPO.getBedrooms();
			// A name starting with a digit becomes that digit plus " bedrooms": "3BR" and "3 +
			// Study" both become "3 bedrooms". Only the first character is read, so "10 Room"
			// becomes "1 bedrooms".
			if (!StringUtil.isNullOrEmpty(bedroomName) && StringUtil.isInteger(String.valueOf(bedroomName.charAt(0)))) {
				bedroomName = String.valueOf(Integer.parseInt(String.valueOf(bedroomName.charAt(0)))) + " bedrooms";
			}
			
			//Filter out duplicate room types
			boolean found = false;
			
			// Linear search that keeps the first-seen order: ["2BR", "2 Bedroom", "Penthouse"]
			// yields ["2 bedrooms", "Penthouse"].
			Iterator<String> it = filteredRoomTypes.iterator();
			while (it.hasNext()) {
				if(it.next().equals(bedroomName)){
					found = true;
					break;
				}
				
			}
			if(!found){
				filteredRoomTypes.add(bedroomName);
			}
		}
		
		SummaryBreakdownLayout summaryLayout = getSummaryBreakdownLayout();
		
		unitDao.open();
		// Numeric and non-numeric bedroom rows are concatenated, so the list returned by the first
		// query must accept addAll; padding then keeps one entry per filtered room type.
		priceBreakdownListWithEntity = unitDao.getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity.addAll(unitDao.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId()));

		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownListWithEntity, filteredRoomTypes);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		
		summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, filteredRoomTypes);
		
		unitDao.open();
		// The same numeric/non-numeric concatenation is done for the availability counts.
		availablitySummaryList = unitDao.getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(projectPO.getEncryptedId());
		availablitySummaryList.addAll(unitDao.getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(projectPO.getEncryptedId()));
		unitDao.close();
		
		if(showSummary){
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, filteredRoomTypes);
			
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
		}
		
		if(showSummary){
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
		}
		else{
			summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Inflated with no parent, titled from currentBreakdownTitle, then made the only child of
	 * dataContainer.
	 */
	private SummaryBreakdownLayout getSummaryBreakdownLayout() {
		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_container, null);

		TextView titleTV = (TextView)summaryLayout.findViewById(R.id.textView_breakdownTitle);
		titleTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title,
				currentBreakdownTitle));
		
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		
		return summaryLayout;
	}
	
	/**
	 * Counts every unit of the project by status and shows them with populateData, the table form
	 * rather than the graph.
	 */
	private void loadSummaryTab() {

		unitDao.open();
		
		projectPO = projectPO ==null? activity.projectPOAct : projectPO;
		summaryList = unitDao
				.getAllUnitsAvailbilityCountByProjectId(projectPO
						.getEncryptedId());

		unitDao.close();

		SummarySummaryLayout summaryLayout = (SummarySummaryLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_summary_container, null);

		summaryLayout.populateData(summaryList);
		
		if(dataContainer.getChildCount() > 0){
			dataContainer.removeAllViews();
		}
		
		dataContainer.addView(summaryLayout);

	}

	/**
	 * Uses the same bedroom name normalisation and de-duplication as loadBedroomTab, then draws
	 * prices as a graph or a list according to grpToggle.
	 */
	private void loadBedroomPrice() {
		
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();

		List<String> filteredRoomTypes = new ArrayList<String>();

		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			
			String bedroomName = bedroomPO.getBedrooms();
			if (!StringUtil.isNullOrEmpty(bedroomName) && StringUtil.isInteger(String.valueOf(bedroomName.charAt(0)))) {
				bedroomName = String.valueOf(Integer.parseInt(String.valueOf(bedroomName.charAt(0)))) + " bedrooms";
			}
			
			//Filter out duplicate room types
			boolean found = false;
			
			Iterator<String> it = filteredRoomTypes.iterator();
			while (it.hasNext()) {
				if(it.next().equals(bedroomName)){
					found = true;
					break;
				}
				
			}
			if(!found){
				filteredRoomTypes.add(bedroomName);
			}
		}
		
		unitDao.open();
		priceBreakdownListWithEntity = unitDao.getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity.addAll(unitDao.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId()));

		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownListWithEntity, filteredRoomTypes);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, filteredRoomTypes);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Availability by block, drawn as a graph or a list according to grpToggle.
	 */
	private void loadBlockBreakdown() {
		List<NewProjectElevationPlanBlockPO> blocks = projectPO.getEpBlocks();

		List<String> blockNameList = new ArrayList<String>();

		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			// naming of the blocks
			blockNameList.add("Block " + blockPO.getName());
			// Logs each block label as it is built.
			Log.i("blk count","Block " + blockPO.getName());
		}
		
		unitDao.open();
		availablitySummaryList = unitDao.getBlockAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();

		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, blockNameList);
			summaryLayout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, blockNameList);
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Block prices for the selected price type, padded to one row per block.
	 */
	private void loadBlockPrice() {
		List<NewProjectElevationPlanBlockPO> blocks = projectPO.getEpBlocks();

		List<String> blockNameList = new ArrayList<String>();

		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			// naming of the blocks
			blockNameList.add("Block " + blockPO.getName());
		}
		
		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getBlockPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, blockNameList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{

			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, blockNameList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Availability by raw room type name, with no normalisation.
	 */
	private void loadRoomTypeBreakdown() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> roomTypeList = new ArrayList<String>();
		
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			roomTypeList.add(bedroomPO.getBedrooms());
		}
		
		unitDao.open();
		availablitySummaryList = unitDao.getRoomTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
		unitDao.close();
		
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();

			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, roomTypeList);
			
			summaryLayout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, roomTypeList);
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
		
	}

	/**
	 * Room type prices come from a query without a price type id; only the total uses
	 * selectedPriceTypePO.
	 */
	private void loadRoomTypePrice() {
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		List<String> roomTypeList = new ArrayList<String>();
		
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			roomTypeList.add(bedroomPO.getBedrooms());
		}
		
		unitDao.open();
		List<SummaryBreakdownByPricePO> priceBreakdownList = unitDao.getRoomTypePriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate());
		priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownList, roomTypeList);
		priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(), projectPO.getLatestPhotoPriceUpdDate(), selectedPriceTypePO.getId());
		unitDao.close();
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryPriceGraphLayout();
			summaryLayout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryPriceListLayout();
			summaryLayout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, roomTypeList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Same as getSummaryBreakdownLayout: titled and swapped into dataContainer.
	 */
	private SummaryBreakdownLayout getSummaryPriceListLayout() {
		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_container, null);

		TextView titleTV = (TextView)summaryLayout.findViewById(R.id.textView_breakdownTitle);
		titleTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title,
				currentBreakdownTitle));
		
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);

		
		return summaryLayout;
	}
	
	/**
	 * Unlike the list getters, this one leaves the title unset.
	 */
	private SummaryBreakdownLayout getSummaryPriceGraphLayout() {
		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_container, null);
		
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		
		return summaryLayout;
	}

	private void loadBedroomBreakdown() {
		projectPO = projectPO ==null? activity.projectPOAct : projectPO;
		
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();

		List<String> filteredRoomTypes = new ArrayList<String>();

		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			
			String bedroomName = bedroomPO.getBedrooms();
			if (!StringUtil.isNullOrEmpty(bedroomName) && StringUtil.isInteger(String.valueOf(bedroomName.charAt(0)))) {
				bedroomName = String.valueOf(Integer.parseInt(String.valueOf(bedroomName.charAt(0)))) + " bedrooms";
			}
			
			//Filter out duplicate room types
			boolean found = false;
			
			Iterator<String> it = filteredRoomTypes.iterator();
			while (it.hasNext()) {
				if(it.next().equals(bedroomName)){
					found = true;
					break;
				}
				
			}
			if(!found){
				filteredRoomTypes.add(bedroomName);
			}
		}
		
		unitDao.open();
		availablitySummaryList = unitDao.getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(projectPO.getEncryptedId());
		availablitySummaryList.addAll(unitDao.getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(projectPO.getEncryptedId()));
		unitDao.close();
		
		if(grpToggle){
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownGraphicLayout();

			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, filteredRoomTypes);
			
			summaryLayout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}else{
			SummaryBreakdownLayout summaryLayout = getSummaryBreakdownListLayout();
			byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, filteredRoomTypes);
			summaryLayout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(), byStatusPOList);
			
			if(showSummary){
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.VISIBLE);
			}
			else{
				summaryLayout.findViewById(R.id.linearlayout_breakdown_bedroom).setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Titled like the other list getters, and also logs the resulting title.
	 */
	private SummaryBreakdownLayout getSummaryBreakdownListLayout() {
		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_container, null);

		TextView titleTV = (TextView)summaryLayout.findViewById(R.id.textView_breakdownTitle);
		titleTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title,
				currentBreakdownTitle));

		Log.i("bedroomsth", titleTV.getText().toString());
		
		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		
		return summaryLayout;
	}

	/**
	 * Graph variant; no title is set.
	 */
	private SummaryBreakdownLayout getSummaryBreakdownGraphicLayout() {
		SummaryBreakdownLayout summaryLayout = (SummaryBreakdownLayout)((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_container, null);

		dataContainer.removeAllViews();
		dataContainer.addView(summaryLayout);
		
		return summaryLayout; 
	}

	/**
	 * Merges raw rows into one status entry per entity, in entityTypes order. Status code "A" sets
	 * the available count, "R" reserved and "S" sold; other codes are ignored. Example: rows
	 * (Block A, A, "5") and (Block A, S, "2") give available 5 and sold 2. A null row list yields
	 * an empty result.
	 */
	private List<SummaryBreakdownByStatusPO> getSummaryBreakdownStatusPOList(
			List<SummaryBreakdownPO> breakdownSummaryList,
			List<String> entityTypes) {
		List<SummaryBreakdownByStatusPO> byStatusPOList = new ArrayList<SummaryBreakdownByStatusPO>();
		
		SummaryBreakdownByStatusPO statusPO;
		if (breakdownSummaryList != null) {
			for (String entity : entityTypes) {

				boolean entityFound = false;
				for (SummaryBreakdownPO breakdownPO : breakdownSummaryList) {
					if (entity.equals(breakdownPO.getyLabel())) {

						entityFound = true;

						// Cleared for each row so the search below only finds the entry with this
						// row's label.
						statusPO = null;

						for (SummaryBreakdownByStatusPO statusPOFromList : byStatusPOList) {
							if (breakdownPO.getyLabel().equals(
									statusPOFromList.getyLabel())) {
								statusPO = statusPOFromList;
							}
						}
						// The first row for a label creates that label's entry; later rows reuse
						// it.
						if (statusPO == null) {
							statusPO = new SummaryBreakdownByStatusPO();
							statusPO.setyLabel(breakdownPO.getyLabel());
							byStatusPOList.add(statusPO);
						}

						// The count string must be numeric, or parseInt throws. A count is set,
						// not added, so a second row with the same label and code replaces the
						// first.
						int count = Integer.parseInt(breakdownPO.getCount());
						if ("A".equals(breakdownPO.getxLabel())) {
							statusPO.setAvailableCount(count);
						} else if ("R".equals(breakdownPO.getxLabel())) {
							statusPO.setReservedCount(count);
						}
						else if ("S".equals(breakdownPO.getxLabel())) {
							statusPO.setSoldCount(count);
						}
					}
				}

				// Entities without rows still appear, with all three counts set to 0.
				if (!entityFound) {
					statusPO = new SummaryBreakdownByStatusPO();
					statusPO.setyLabel(entity);
					statusPO.setAvailableCount(0);
					statusPO.setReservedCount(0);
					statusPO.setSoldCount(0);
					byStatusPOList.add(statusPO);
				}
			}
		}
		
		return byStatusPOList;
	}

	/**
	 * Sums availablitySummaryList over every row regardless of label, including labels missing
	 * from the entity list. Example: A 5, A 3 and S 2 give available 8, reserved 0 and sold 2. The
	 * list must not be null.
	 */
	private SummaryBreakdownByStatusPO getAvailabilityTotalCountStatusPO() {
		
		SummaryBreakdownByStatusPO po = new SummaryBreakdownByStatusPO();
		
		int reservedCount = 0;
		int saleCount = 0;
		int availableCount = 0;
		int count = 0;
		for (SummaryBreakdownPO breakdownPO : availablitySummaryList) {

			count = Integer.parseInt(breakdownPO.getCount());
			if ("A".equals(breakdownPO.getxLabel())) {
				availableCount += count;
			}
			else if ("R".equals(breakdownPO.getxLabel())) {
				reservedCount += count;
			}
			else if ("S".equals(breakdownPO.getxLabel())) {
				saleCount += count;
			}
		}
		
		po.setAvailableCount(availableCount);
		po.setReservedCount(reservedCount);
		po.setSoldCount(saleCount);
		
		return po;
	}
	
	/**
	 * Request parameters for the "loadNewProjectsById" action, carrying the app versionName; user
	 * and projectPO must already be set. Returns null if the package lookup fails.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			String version = packageInfo.versionName;
			parametersMap.put("action", "loadNewProjectsById");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", user.getEmail());
			parametersMap.put("version", version);
			parametersMap.put("appName", "New Projects");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			parametersMap = null;
		}

		return parametersMap;
	}
	
	/**
	 * Reloads the current tab; currentLayoutId must already name one.
	 */
	@Override
	public void refresh(){
		new LoadSummaryDataTask(currentLayoutId).execute();
	}
	
	/**
	 * Reads the cached project file off the main thread and parses it on the main thread; after a
	 * successful parse it runs prepareData, otherwise it shows a message.
	 */
	public class OffLineProjectLoadAsyncTask extends AsyncTask<Void, Void, Void> {

		private String encProjId;
		private boolean showProgress;
		private String jStr;

		public OffLineProjectLoadAsyncTask(String encProjId, boolean showProgress) {

			this.encProjId = encProjId;
			this.showProgress = showProgress;
		}

		@Override
		public void onPreExecute() {
			if (showProgress) {
				activity.showProgressDialog();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Load the cached project JSON from local storage
			jStr = JSONCache.readSingleProjFileFromDrive(activity.getApplicationContext(), activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), encProjId, 1);
			return null;
		}

		/**
		 * Parsing the JSON read in doInBackground happens here on the main thread.
		 */
		@Override
		public void onPostExecute(Void reuslt) {

			Log.i("projID/jStr", new StringBuilder(String.valueOf(activity.encryptedProjectId)).append("/").append(jStr).toString());
			// An empty or missing file leads to a dialog whose Close button finishes the activity.
			if (!StringUtil.isNullOrEmpty(jStr)) {
				JSONObject jsonFromFile;
				try {
					jsonFromFile = new JSONObject(jStr);
					loadFromJSON(jsonFromFile);
					
					// loadFromJSON handles its own errors and can leave projectPO null; turning
					// that into a JSONException sends it to the same toast as malformed JSON.
					if (projectPO == null) {
						throw new JSONException("newProjectPO could not be read");
					}
					prepareData();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Unable to read the offline cached content for this project.", Toast.LENGTH_LONG).show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("No downloaded data!")
						.setMessage(
								"No offline cached content to display for this project. "
										+ "Please connect to the network to proceed.")
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											final int id) {
										dialog.dismiss();
										activity.finish();
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			// Runs on every path, so the title is set even when loading failed.
			populatePageTitle(summaryView, getString(R.string.menu_summary));
			// The dialog is hidden only when this task showed it.
			if (showProgress) {
				activity.hideProgressDialog();
			}
		}

	}

	/**
	 * Expects the "newProjectPO" key to hold the project object and maps it with the activity's
	 * Jackson mapper. Each failure is logged or printed, and projectPO keeps its previous value.
	 */
	private void loadFromJSON(JSONObject json) {
		try {

			JSONObject projectObj = (JSONObject) json.get("newProjectPO");
			try {
				projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(),MarketingCircleNewProjectProfilePO.class);
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} catch (JSONException e) {
			Log.e("JSONError", e.toString());
		}
	}
		
	/**
	 * Also stores the project on the activity as projectPOSum.
	 */
	private void saveElevationPlanToLocalDB(MarketingCircleNewProjectProfilePO projectPO) {
		activity.projectPOSum = projectPO;
		
		List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();
		
		blockdb.open();
		unitDao.open();
		blockdb.deleteBlockByProjectId(projectPO.getEncryptedId());
		unitDao.deleteUnitByProjectId(projectPO.getEncryptedId());
		if(epBlocks != null) {
			for(NewProjectElevationPlanBlockPO blockPO : epBlocks) {
				blockdb.addBlock(blockPO);
				List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
				if(epBlocks != null) {
					for(NewProjectElevationPlanUnitPO unitPO : units) {
						// Each unit is stamped with its block's name and id and the project's
						// encrypted id before it is inserted.
						unitPO.setBlock(blockPO.getName());
						unitPO.setBlockId(blockPO.getId());
						unitPO.setProjectId(projectPO.getEncryptedId());
						unitDao.addUnit(unitPO);
					}
				}
			}
		}
		blockdb.close();
		unitDao.close();
	}
}
