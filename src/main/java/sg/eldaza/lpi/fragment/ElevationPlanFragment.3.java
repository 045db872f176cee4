package sg.eldaza.lpi.fragment;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.ElevationPlanChangePriceTypeAdapter;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NameValuePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {
	private NewProjectAppointmentPO currentAppt;
	private String currentBlk;
	private View elevationPlanView;
	private RelativeLayout updateContainer;
	private boolean chooseJoinAgencyShowed = false;
	private List<String> selectedUnitIds;
	private boolean markMultipleUnitView = false;
	private Switch psmOnOffSwitch;
	private TextView blkDropDown;
	private List<NewProjectElevationPlanBlockPO> epBlocks;
	private RelativeLayout chooseJoinAgencyContainer;
	private ListView chooseJoinAgencyLV;
	private String selectedJoinAgencyCode;
	private LinearLayout specialIndPopUpLayout;
	private List<String> selectedSpecialIndList;
	private TextView doneSpecialIndPopup;
	private CurrencyConverter selectedCurrencyConverter;
	private TextView advanceFilterDesc;
	private String advanceFilterCurrencyDesc;
	private String advanceFilterPriceTypeDesc;
	private LinearLayout blockUnblockHeaderLL;
	private String selectedFilterStatus="";
	private LinearLayout compareFloorPlanHeaderLL;
	private List<String> compareSelectedUnitTypeList;
	private boolean showCompareFloorPlan=false;
	private ListView changePriceTypeListView;
	private ElevationPlanFragment fragment = this;
	List<String> priceTypeList = new ArrayList<>();
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	public void loadLastState(){
		projectPO = activity.projectPOAct;
		currentAppt = activity.currentApptAct;
		currentBlk = activity.currentBlkAct;
		
		// The price list date is parsed below before the blocks are populated. Only the first
		// price list entry's date is used.
		epBlocks = projectPO.getEpBlocks();
		
		// Populate Price List Date
		List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
		if (priceList!=null && !priceList.isEmpty()){
			NewProjectPhotoPO photoPO = priceList.get(0);
			priceListDateUpd = photoPO.getDateUpd();
			
			priceListDateUpdDate = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
		}
		
		// Populate Default Block
		populateBlocksInformation(epBlocks, true);
		
		// Special Type Display
		populateSpecialTypeDisplay(projectPO.getSpecialInds());
		
		// Join Agency Popup
		populateJoinAgencyListView(projectPO.getJointAgencies());
		
		// Update Block
		blkDropDown.setText(currentBlk);
		
		// Price Type popup
		refreshPopUp();
	}
	
	/**
	 * Returns 0 when the platform has no status bar height resource.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	
	private void updateUnitInformationDisplay(boolean psm, CurrencyConverter cc){
		// Clear the previous extremes first so a currency or unit switch recomputes the range from
		// scratch.
		resetSeekBarPrice();
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			TextView psfTV = (TextView) v.findViewById(R.id.textView_psf);
			TextView sizeTV = (TextView) v.findViewById(R.id.textView_size);
			TextView priceTV = (TextView) v.findViewById(R.id.textView_price);
			// Cells without a psf view have no price fields and are skipped.
			if (psfTV!=null){
				priceTV.setText("");
				sizeTV.setText("");
				psfTV.setText("");
				
				@SuppressWarnings("unchecked")
				List<NewProjectElevationPlanUnitPricePO> priceLst = (List<NewProjectElevationPlanUnitPricePO>) priceTV.getTag();
				
				String actualPrice=null;
				String priceDateUpd=null;
				// If several entries share the current price type, the last one wins. If none
				// match, actualPrice stays null and the price and psf fields remain empty.
				for (int i=0;i<priceLst.size();i++){
					if (priceLst.get(i).getPriceTypeId().equals(priceTypeId)){
						actualPrice = priceLst.get(i).getPrice();
						priceDateUpd = priceLst.get(i).getPriceUpdDte();
					}
				}
				
				Date priceUpdDate = null;
				if (priceDateUpd!=null){
					priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
				}
				
				NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) v.getTag(R.id.cellTagUnitPO);
				
				// Hide the price of sold units
				if (StringUtil.isNullOrEmpty(unitPO.getAvailability()) || "A".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}else if ("R".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}else if ("S".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.INVISIBLE);
					psfTV.setVisibility(View.INVISIBLE);
				}else if ("U".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}
				
				// A unit price older than the latest price list is blanked. Clearing actualPrice
				// skips the price block below, so that unit also stays out of the highest and
				// lowest price range.
				if (priceListDateUpdDate!=null && priceUpdDate!=null){
					if (priceListDateUpdDate.after(priceUpdDate)){
						actualPrice="";
						priceTV.setText("");
						psfTV.setText("");
					}
				}
				
				// The tag holds the raw sqft string. The text is for display only.
				String actualSize = (String) sizeTV.getTag();
				
				// Size
				int psmSize = 0;
				// Size is written only for a positive integer. Otherwise the size field stays
				// blank.
				if (!StringUtil.isNullOrEmpty(actualSize) && StringUtil.isInteger(actualSize) && Integer.parseInt(actualSize)>0){
					if (psm){
						psmSize = NumberUtil.convertToSqM(Integer.parseInt(actualSize));
						sizeTV.setText(psmSize + " sqm");
						
					}else{
						sizeTV.setText(actualSize + " sqft");
					}
				}
				
				// Price
				if (!StringUtil.isNullOrEmpty(actualPrice) && StringUtil.isInteger(actualPrice)){
					int convertedPrice = Integer.parseInt(actualPrice);
					
					if (selectedCurrencyConverter!=null){
						// The cast truncates the converted amount. For example, 1,000,000 at a
						// rate of 0.74 gives 740000.
						convertedPrice = (int) (convertedPrice*selectedCurrencyConverter.getRates());
					}
					String priceStr = StringUtil.isNullOrEmpty(actualPrice)?"":NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), actualPrice);
					priceTV.setText(priceStr);
					
					if (psm){
						int price = Integer.parseInt(String.valueOf(convertedPrice)) / NumberUtil.convertToSqM(psmSize);
						String text = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(),
								  String.valueOf(price)) + " psm";
						
						psfTV.setText(text);
					}else{
						// Integer division truncates. For example, 1,250,500 over 1,000 sqft shows
						// 1,250 psf. This branch is reached only with a price present, and it
						// divides by the raw sqft string.
						int i = Integer.parseInt(String.valueOf(convertedPrice)) / Integer.parseInt(actualSize);
						psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(Integer.parseInt(String.valueOf(convertedPrice)) / Integer.parseInt(actualSize))) + " psf");
					}
					
					// With a converter set, this replaces the unconverted price written above with
					// the converted amount.
					if (selectedCurrencyConverter!=null){
						priceTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), 
								String.valueOf(Math.round(convertedPrice))));
					}
					
					Log.e("convertedPrice", String.valueOf(convertedPrice));
					// Only units that show a price feed the seek bar extremes. The reset at the
					// top and the update after the loop bracket this pass over every cell.
					determineHighestLowestPrice(convertedPrice);
				}
			}
		}
		updateSeekBarValue();
	}
	
	private void updateUnitAvailability(final String status){
		String url = "https://www.propertyapp.example/mobile/ipad/loadNewProject.mobile4";
		
		JSONArray jsonArray = new JSONArray();
		// Unit ids are sent as one JSON array string.
		for (String unitId : selectedUnitIds){
			jsonArray.put(unitId);
		}
		
		Map<String,String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateUnitsAvailability");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("unitIds", jsonArray.toString());
		parametersMap.put("unitAvailability", status);
		
		try{
			SimpleRequestResponseTask updateStatusTask = new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
				@Override
				public void handleResponse(JSONObject json) throws Exception{
					// The key matches the one passed to the task above. The whole project is
					// replaced by the response and the blocks are redrawn from it.
					JSONObject projectObj = (JSONObject) json.get("newProjectPO");

					projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
					activity.setProjectPO(projectPO);
					
					// Populate the UI
					populateBlocksInformation(projectPO.getEpBlocks(), true);
				} 
			});
			updateStatusTask.execute();
		}catch(Exception e){
			Log.e("Error updating unit status",e.getMessage());
		}
	}
	
	private void showChooseJoinAgencyPopUp(View v){
		// Each call toggles the popup. The position is computed only when it is about to show,
		// because the container's width and height feed the placement.
		chooseJoinAgencyShowed = !chooseJoinAgencyShowed;
		
		if (chooseJoinAgencyShowed){
			Point point = getPopupLocation(v, chooseJoinAgencyContainer);
			chooseJoinAgencyContainer.setX(point.x);
		    chooseJoinAgencyContainer.setY(point.y);
		}
		
		chooseJoinAgencyContainer.setVisibility(chooseJoinAgencyShowed?View.VISIBLE:View.INVISIBLE);
	}
	
	private void showMassBlockUnblockView(boolean show){
		markMultipleUnitView = show;
		
		// Entering mass block/unblock mode filters on status A, and leaving clears the filter. The
		// background refresh must follow the status change.
		if (show){
			UIUtil.expand(blockUnblockHeaderLL);
			selectedFilterStatus = "A";
		}else{
			UIUtil.collapse(blockUnblockHeaderLL);
			selectedFilterStatus = "";
		}
		changeCellBackgroundForFilterOption();
		
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			v.findViewById(R.id.relativeLayout_ticksContainer).setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	private void showCompareFloorPlanView(boolean show){
		showCompareFloorPlan = show;
		
		if (show){
			// Every time the compare view opens it starts with an empty unit type list. Closing it
			// also clears all ticks.
			compareSelectedUnitTypeList = new ArrayList<String>();
			UIUtil.expand(compareFloorPlanHeaderLL);
		}else{
			UIUtil.collapse(compareFloorPlanHeaderLL);
		}
		
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			v.findViewById(R.id.relativeLayout_ticksContainer).setVisibility(show?View.VISIBLE:View.GONE);
			if (!show){
				ImageView tickIV = (ImageView) v.findViewById(R.id.imageView_tick);
				tickIV.setVisibility(View.GONE);
			}
		}
		
		((TextView)elevationPlanView.findViewById(R.id.textView_selectedCompareUnitType))
			.setText(activity.getString(R.string.elevationPlan_selectedUnitType));
	}
	
	// If check is true, ticks every unit of the given unit type; otherwise unticks them.
	private void markAllUnitsWithSameUnitType(String unitType, boolean check){
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) v.getTag(R.id.cellTagUnitPO);
			
			// Cells without a unit tag are skipped.
			if (unitPO!=null){
				if (unitPO.getUnitType().equals(unitType)){
					ImageView tickIV = (ImageView) v.findViewById(R.id.imageView_tick);
					tickIV.setVisibility(check?View.VISIBLE:View.GONE);
				}
			}
		}
	}

	private void showSpecialTypePopup(View v, boolean isFilter){
		Point point = getPopupLocation(v, specialIndPopUpLayout);
		
		TextView titleTV = (TextView) elevationPlanView.findViewById(R.id.textView_specialIndTitle);
		
		// The done listener is replaced on every open so it matches the popup's current mode.
		if (!isFilter){
			titleTV.setText(R.string.elevationPlan_markSpecialType);
			doneSpecialIndPopup.setOnTouchListener(new OnTouchEffectInterface(){
				@Override
				public void doAction(View v){
					handleDoneSpecialIndListener();
				}
			});
		}else{
			titleTV.setText(R.string.elevationPlan_filterSpecialTypeTitle);
			doneSpecialIndPopup.setOnTouchListener(new OnTouchEffectInterface(){
				@Override
				public void doAction(View v){
					// Get selected specialInd
					selectedSpecialIndList = new ArrayList<String>();
					for (CheckBox cb : specialIndCheckBoxList){
						if (cb.isChecked()){
							selectedSpecialIndList.add(cb.getTag().toString());
						}
					}
					
					hideFilterSpecialIndPopup();
					changeCellBackgroundForFilterOption();
				}
			});
		}
		
		showMarkSpecialInd(point);
	}
	
	private List<CheckBox> specialIndCheckBoxList;
	private String priceListDateUpd;
	private Date priceListDateUpdDate;
	private String priceTypeId;
	
	private ElevationPlanChangePriceTypeAdapter changePriceTypeAdapter;
	
	
	/**
	 * Centers the popup horizontally over v with its bottom edge at v's top. For example, a button
	 * at x 300 with width 100 has center 350, and a popup of width 200 is placed at x 250.
	 */
	private Point getPopupLocation(View v, View popUpLayout){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		
		int locationX = location[0];
		// Screen coordinates include the side menu when it is open, so its width is removed.
		if ((activity.isMenuShowing())){
			locationX = (int) (locationX-activity.getMenuWidthInDp());
		}
		int buttonWidth = v.getWidth();
		int buttonCenterX = buttonWidth/2 + locationX;
		int popupWidth = popUpLayout.getWidth();
	
	    int xAxis = buttonCenterX-popupWidth/2;
		
	    Point point = new Point();
		point.x = xAxis;
		
		// Subtract the status bar height when the content view is offset by it
		int statusBar = 0;
		int contentViewTop = activity.getWindow().findViewById(android.R.id.content).getTop();
		// The status bar is subtracted only when the content view starts below it.
		if (contentViewTop>0){
			statusBar = getStatusBarHeight();
		}
		
		point.y =  location[1]-popUpLayout.getHeight()-statusBar;
		
		return point;
	}
	
	private void updateAdvanceFilterDescTextView(){
		advanceFilterDesc.setText(advanceFilterCurrencyDesc + ", " + advanceFilterPriceTypeDesc);
	}

	private void updatePriceType(boolean show){
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			TextView priceTV = (TextView) v.findViewById(R.id.textView_price);
			if (priceTV!= null){
				// INVISIBLE keeps the cell layout unchanged while the price is hidden.
				priceTV.setVisibility(show?View.VISIBLE:View.INVISIBLE);
			}
		}
	}
	
	private void updateCurrency(CurrencyConverter cc){
		updateUnitInformationDisplay(psmOnOffSwitch.isChecked(), cc);
	}
	
	private void populateChangePriceTypeListView(){
		// Price types are taken from the project only once, while neither a shared list nor a
		// selected price exists. These fields are static on the activity and shared across
		// fragments.
		if (ProjectInformationMainActivity.priceTypes==null && ProjectInformationMainActivity.selectedPriceTypePO.getPrice() == null){
			ProjectInformationMainActivity.priceTypes = projectPO.getPriceTypes();
			
			for (int i=0;i<ProjectInformationMainActivity.priceTypes.size();i++){
				
				// The first type supplies priceTypeId and the name. A type whose defaultDisplayInd
				// is "1" sets id and overrides the name.
				if (i==0){
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceTypeId(ProjectInformationMainActivity.priceTypes.get(i).getId());
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceType(ProjectInformationMainActivity.priceTypes.get(i).getPriceType());
				}
				
				if (ProjectInformationMainActivity.priceTypes.get(i).getDefaultDisplayInd().equals("1")){
					ProjectInformationMainActivity.selectedPriceTypePO.setId(ProjectInformationMainActivity.priceTypes.get(i).getId());
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceType(ProjectInformationMainActivity.priceTypes.get(i).getPriceType());
				}			
			}
		}
		changePriceTypeAdapter = new ElevationPlanChangePriceTypeAdapter(
				activity, fragment, ProjectInformationMainActivity.priceTypes);
		
		changePriceTypeListView.setAdapter(changePriceTypeAdapter);
	}
	
	/**
	 * Replaces the shared price type list and the current priceTypeId. The next display refresh
	 * uses the new id.
	 */
	public void refreshChangePriceList(List<NewProjectPriceTypePO> priceTypeList, String priceTId){
		ProjectInformationMainActivity.priceTypes = priceTypeList;
		priceTypeId = priceTId;
		
		changePriceTypeAdapter = new ElevationPlanChangePriceTypeAdapter(
				activity, fragment, priceTypeList);
		
		changePriceTypeListView.setAdapter(changePriceTypeAdapter);
	}
	
	private void populateJoinAgencyListView(List<NameValuePO> jointAgencies ){
		String[] from = {"agencyName"};
		int[] to = {R.id.textView_agencyName};
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		
		for (NameValuePO nameValPO : jointAgencies){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("agencyName", nameValPO.getName());
			fillMaps.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(activity, fillMaps, R.layout.elevation_plan_choose_join_agency_row, from, to);
		
		chooseJoinAgencyLV.setAdapter(adapter);
		chooseJoinAgencyLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// The clicked position is used as an index into the project's current joint agency
				// list. That list must be in the same order as the rows built above.
				List<NameValuePO> agencies = projectPO.getJointAgencies();
				NameValuePO agency = agencies.get(position);
				
				TextView selectedAgencyTV = (TextView) updateContainer.findViewById(R.id.textView_selectedJoinAgency);
				selectedAgencyTV.setVisibility(View.VISIBLE);
				selectedAgencyTV.setText(agency.getName());
				
				// The agency's value, not its name, is kept as the selected code.
				selectedJoinAgencyCode = agency.getValue();
				
				hideChooseJoinAgencyContainer();
			}
			
		});
	}
}
