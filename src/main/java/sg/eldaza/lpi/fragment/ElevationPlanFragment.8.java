package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

	private LinearLayout advancedOptionLinearLayout;
	private LinearLayout filterUnitTypePopupLinearLayout;
	private LinearLayout seekBarRL;
	private boolean popUpIsShowed = false;
	private boolean filterUnitShowed = false;
	private boolean advancedOptionMenuShowed = false;
	private boolean chooseJoinAgencyShowed = false;
	private boolean showChooseClient = false;
	private boolean isUpdatePriceShow = false;
	private String priceTypeId;
	private CurrencyConverter selectedCurrencyConverter;
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	private String selectedFilterStatus = "";
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	private List<String> selectedSpecialIndList;
	private String selectedJoinAgencyCode;
	private NewProjectAppointmentPO currentAppt;

	private TextView btnShowAll;
	private RelativeLayout capturePriceContainer;
	private RelativeLayout chooseJoinAgencyContainer;
	private View elevationPlanView;
	private TextView filterPriceTV;
	private TextView filterUnitTypeTV;
	private PhotoGalleryRelativeLayout galleryLayout;
	private LinearLayout legendPanelLinearLayout;
	private TextView makeAvailableTV;
	private TextView markReservedTV;
	private TextView markSoldTV;
	private SeekBar priceSB;
	private TextView selectedUnitTypeTV;
	private TextView showCurrencySign;
	private TextView showInterestSpace;
	private TextView showInterestTV;
	private TextView updateBlockTV;
	private RelativeLayout updateContainer;
	private TextView updateLastUpdateDteTV;
	private TextView updateMarkSpecialTypeTV;
	private EditText updatePriceEt;
	private TextView updatePriceTV;
	private TextView updateSizeTextView;
	private ImageView updateStatusAvailabliltyImageView;
	private TextView updateStatusAvailabliltyTextView;
	private TextView updateUnitTextView;
	private TextView updateUnitTypeTV;
	private RelativeLayout updateUpdatePriceButtonRL;
	private TextView updateUpdatePriceTV;
	private TextView updateViewPriceListJoinAgencyTV;
	private TextView updateViewPriceListTV;
	private TextView updateViewRemarksTV;

	/**
	 * lowestPrice starts at 0 and only ever moves lower; highestPrice starts at -1, so any
	 * non-negative price replaces it.
	 */
	private int lowestPrice = 0;
	private int highestPrice = -1;
	private int desiredPrice = -1;
	private Date priceListDateUpdDate;
	private String priceListDateUpd;
	
	private static String UNIT_CELL_TAG_DIVIDER = "{}";
	/**
	 * Holds three parts like a real unit tag, so the divider-based substring parsing below still
	 * finds both dividers; cells tagged with it are made transparent and skip the filters.
	 */
	private static String UNIT_CELL_TAG_EMPTY_BLOCK = "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK";
	
	private void determineHighestLowestPrice(int price){
		if(price<lowestPrice){
			lowestPrice = price;
		}
		if(price>highestPrice){
			highestPrice = price;
		}
	}

	private void resetSeekBarPrice() {
		lowestPrice = 0;
		highestPrice = -1;
	}

	private void showPriceSeekBarLayout(boolean show) {
		seekBarRL.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if (show) {
			// Each seek bar step is worth 1000, e.g. lowestPrice 0 and progress 850 give a
			// desiredPrice of 850000.
			desiredPrice = lowestPrice + priceSB.getProgress() * 1000;
		}
		
		if (ProjectInformationMainActivity.cellLayoutList.size() == 0)
			changeCellBackgroundForFilterOption();
	}

	private void hideFilterUnitTypePopUp() {
		filterUnitShowed = false;
		filterUnitTypePopupLinearLayout.setVisibility(View.INVISIBLE);
		if(selectedUnitTypes != null && selectedUnitTypes.size() > 0)
			filterUnitTypeTV.setBackgroundResource(R.drawable.blue_button);
		else
			filterUnitTypeTV.setBackgroundResource(R.drawable.button);
	}

	
	private String[] convertStringToStringArray(String line, String delimiter){
		// Pattern.quote makes the delimiter match literally rather than as a regular expression.
		return line.split(Pattern.quote(delimiter));
	}

	
	
	
	private void changeCellBackgroundForFilterOption() {
		String filteredUnitTypeMsg = "Unit Type : ";
		String filteredSpecialTypeMsg = "Special Type : ";

		View cell;
		String type, cellTag, unitType, price, avail;
		boolean unitTypeFound = false, priceFound = false, statusTypeFound = false, specialIndFound = false;
		// Price filtering applies only while the price button carries the "isFiltered" tag.
		String tag = filterPriceTV.getTag() == null ? "" : filterPriceTV.getTag().toString();
		if (ProjectInformationMainActivity.cellLayoutList.size() > 0)
			for (int j = 0; j < ProjectInformationMainActivity.cellLayoutList.size(); j++) {
				cell = ProjectInformationMainActivity.cellLayoutList.get(j);
				LinearLayout unitInfoLayout = (LinearLayout) cell.findViewById(R.id.linearLayout_unitInfo);

				if (UNIT_CELL_TAG_EMPTY_BLOCK.equals(cell.getTag())) {
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					continue;
				}
				// Reset for every cell so one cell's result never carries over to the next.
				unitTypeFound = false;
				priceFound = false;
				statusTypeFound = false;
				specialIndFound = false;

				// special ind

				if (selectedSpecialIndList != null && !selectedSpecialIndList.isEmpty()) {
					// A cell passes when any selected indicator is in its comma-separated list; a
					// cell with no indicators fails while any are selected.
					String cellSpecialInd = (String) cell.getTag(R.id.cellTagSpecialInd);
					if (!StringUtil.isNullOrEmpty(cellSpecialInd)) {
						String cellSpecialIndArray[] = convertStringToStringArray(cellSpecialInd, ",");
						for (String selectedSpecInd : selectedSpecialIndList) {

							for (int i = 0; i < cellSpecialIndArray.length; i++) {
								if (selectedSpecInd.equals(cellSpecialIndArray[i]))
									specialIndFound = true;
							}

						}
					}
				}else
					specialIndFound = true;

				// unit type
				if (selectedUnitTypes != null && selectedUnitTypes.size() > 0) {
					for (NewProjectElevationPlanUnitTypePO selectedUnitTypePO : selectedUnitTypes) {
						type = selectedUnitTypePO.getName();
						if (cell.getTag() != null) {
							cellTag = cell.getTag().toString();
							// Cell tags read "availability{}unitType{}price", e.g.
							// "A{}3BR{}1200000" gives "3BR" between the first and last divider.
							unitType = cellTag.substring(cellTag.indexOf(UNIT_CELL_TAG_DIVIDER) + UNIT_CELL_TAG_DIVIDER.length(),
									cellTag.lastIndexOf(UNIT_CELL_TAG_DIVIDER));
							if (type.equals(unitType)) {
								unitTypeFound = true;
								break;
							}
						}
					}
				}else{
					unitTypeFound = true;
				}

				// status Filter
				if (cell.getTag() != null) {
					cellTag = cell.getTag().toString();
					// The text before the first divider is the availability code; an empty
					// selected status lets every status through.
					avail = cellTag.substring(0, cellTag.indexOf(UNIT_CELL_TAG_DIVIDER));
					if (StringUtil.isNullOrEmpty(selectedFilterStatus) || selectedFilterStatus.equals(avail))
						statusTypeFound = true;  
					
				}
				
				// price Filter
				if (!"isFiltered".equals(tag)) {
					priceFound = true;
				} else {

					// Without a positive desired price every cell passes the price check.
					if (cell.getTag() != null && desiredPrice > 0) {

						cellTag = cell.getTag().toString();

						price = cellTag.substring(cellTag.lastIndexOf(UNIT_CELL_TAG_DIVIDER) + UNIT_CELL_TAG_DIVIDER.length(), cellTag.length());
						// Units whose tag starts with "S" or "U" never pass the price filter,
						// whatever their price.
						unitType = cellTag.substring(0, 1);
						if (StringUtil.isInteger(price) && !unitType.equals("S") && !unitType.equals("U")) {

							int priceInt = Integer.parseInt(price);
							// The compound assignment narrows the converted price back to an int
							// before comparing with desiredPrice.
							priceInt *= selectedCurrencyConverter.getRates();
							if (priceInt <= desiredPrice)
								priceFound = true;
						} else
							priceFound = false;
					} else
						priceFound = true;
				}

				// A cell is highlighted only when all four filters pass; otherwise it gets the
				// light background.
				if (unitTypeFound && statusTypeFound && priceFound && specialIndFound)
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
				else
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bgLight));
			}

		if (selectedUnitTypes != null && !selectedUnitTypes.isEmpty()) {
			for (NewProjectElevationPlanUnitTypePO selectedUnitTypePO : selectedUnitTypes) {
				type = selectedUnitTypePO.getName();
				filteredUnitTypeMsg += type + ", ";
			}
			// Trimming leaves a trailing comma, which is dropped: "Unit Type : 3BR, 4BR, " becomes
			// "Unit Type : 3BR, 4BR".
			if (selectedUnitTypes.size() > 0)
				filteredUnitTypeMsg = filteredUnitTypeMsg.trim().substring(0, filteredUnitTypeMsg.trim().length() - 1);

		}else
			filteredUnitTypeMsg = "";
		
		if (selectedSpecialIndList != null && !selectedSpecialIndList.isEmpty()) {
			for (String selectedSpecInd : selectedSpecialIndList) {
				filteredSpecialTypeMsg += selectedSpecInd + ", ";
			}
			if (selectedSpecialIndList.size() > 0)
				filteredSpecialTypeMsg = filteredSpecialTypeMsg.trim().substring(0, filteredSpecialTypeMsg.trim().length() - 1);
		}else
			filteredSpecialTypeMsg = "";
		
		
		String msg = "";
		
		// The summary is empty when neither unit types nor special types are selected.
		if(!StringUtil.isNullOrEmpty(filteredUnitTypeMsg) || !StringUtil.isNullOrEmpty(filteredSpecialTypeMsg)){
			msg = "Highlighted ";
			if(!StringUtil.isNullOrEmpty(filteredUnitTypeMsg))
				msg = msg + filteredUnitTypeMsg + ", ";
			msg = msg + filteredSpecialTypeMsg;
		}
		
		selectedUnitTypeTV.setText(msg);
		hideFilterUnitTypePopUp();
	}

	public void showHideLegendPanel() {
		int nowVisibility = legendPanelLinearLayout.getVisibility();
		legendPanelLinearLayout.setVisibility(nowVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void hideGalleryLayout() {
		galleryLayout.setVisibility(View.GONE);
		updateContainer.setVisibility(View.GONE);
	}

	public void showUpdatePopup(final NewProjectElevationPlanUnitPO unitPO) {
		// Clears the price-edit and client-choice state so a previously opened unit's panels don't
		// stay open.
		isUpdatePriceShow= false;
		showChooseClient = false;
		showChooseClientPopup(false);
		hideGalleryLayout();

		selectedUnitPO = unitPO;
		doShowUpdatePopup(unitPO);
	}

	private void doShowUpdatePopup(final NewProjectElevationPlanUnitPO unitPO) {
		// The elevation plan content stays hidden until closeUpdatePopUp makes it visible again.
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		capturePriceContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.VISIBLE);
		advancedOptionMenuShowed = false;
		advancedOptionLinearLayout.setVisibility(View.INVISIBLE);
		hideChooseJoinAgencyContainer();
		selectedJoinAgencyCode = "";
		updateContainer.findViewById(R.id.textView_selectedJoinAgency).setVisibility(View.GONE);
		popUpIsShowed = true;
		updateContainer.findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.GONE);
		((LinearLayout) updateContainer.findViewById(R.id.linearlayout_updateSpecialTypeContainer)).removeAllViews();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<String> specialIndList = unitPO.getSpecialSymbols();

		if (specialIndList != null) {
			for (String specialInd : specialIndList) {
				// "*" switches on the starbuy row instead of getting its own legend row.
				if ("*".equals(specialInd)) {
					// starbuy
					updateContainer.findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.VISIBLE);
					continue;
				}
				View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
				TextView specialIndTV = ((TextView) specialIndView.findViewById(R.id.textView_specialIndSymbol));
				// Enlarges the symbol to 1.5 times the layout's size for the popup.
				specialIndTV.getLayoutParams().height = (int) (specialIndTV.getLayoutParams().height * 1.5);
				specialIndTV.getLayoutParams().width = (int) (specialIndTV.getLayoutParams().width * 1.5);

				specialIndTV.setText(specialInd);

				((LinearLayout) updateContainer.findViewById(R.id.linearlayout_updateSpecialTypeContainer)).addView(specialIndView);
			}
		}
		populateMarkSpecialIndDisplay(specialIndList);
		
		
		updatePriceEt.setVisibility(View.GONE);
		updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE); 
		// The unit's availability must be a key in UNIT_ICON_MAP; a missing key unboxes null and
		// throws.
		updateStatusAvailabliltyImageView.setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
		updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));
		updateUnitTextView.setText("#" + unitPO.getFloor() + "-" + unitPO.getStack());// floor
		updateSizeTextView.setText(unitPO.getSize() + " sqft");// size
		String priceDateUpd = null;
		boolean showPrice;
		List<NewProjectElevationPlanUnitPricePO> lstPriceTypes = unitPO.getPrices();
		// If several entries match the selected price type, the last one's update date is kept.
		for (int i = 0; i < lstPriceTypes.size(); i++) {
			String priceTypeId = lstPriceTypes.get(i).getPriceTypeId();
			if (priceTypeId.equals(ProjectInformationMainActivity.selectedPriceTypePO.getPriceTypeId())) {
				priceDateUpd = lstPriceTypes.get(i).getPriceUpdDte();// saved price date upd
			}
		}
		showPrice = false;
		// A unit with no saved date for the selected price type never shows its own price.
		if (priceDateUpd != null) {
			Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
			// The unit price is shown when its date is newer than the price list's, when the price
			// list has no date, or when neither date parses.
			if ((priceUpdDate != null && this.priceListDateUpdDate == null) || (priceUpdDate != null && this.priceListDateUpdDate != null && priceUpdDate.after(this.priceListDateUpdDate)) || (priceUpdDate == null && this.priceListDateUpdDate == null)) {
				showPrice = true;
			}
		}

		if (showPrice) {
			updatePriceTV.setVisibility(View.VISIBLE);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.VISIBLE);
			showCurrencySign.setVisibility(View.VISIBLE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.GONE);
			
			int convertedPrice = 0;
			List<NewProjectElevationPlanUnitPricePO> priceTypeLst = unitPO.getPrices();
			
			String price = null, appendTxt = null;

			if ("S".equals(unitPO.getAvailability())) {
				btnShowAll.setVisibility(View.GONE);
			} else {

				for (int i = 0; i < priceTypeLst.size(); i++) {
					// Matches against this.priceTypeId, not the activity's selected price type
					// used for the date above; the last match wins.
					if (priceTypeLst.get(i).getPriceTypeId().equals(this.priceTypeId)) {// selected price type display price of this price type
						price = priceTypeLst.get(i).getPrice();
						// The stored price must parse as an integer or this throws
						// NumberFormatException.
						convertedPrice = (int) ((Integer.parseInt(price) * selectedCurrencyConverter.getRates()));
						appendTxt = "\t (" + priceTypeLst.get(i).getPriceType() + ")";
					}
				}
				
				btnShowAll.setVisibility(View.VISIBLE);
			}
			
			// The currency suffix is set only when a price for the price type was found.
			if(price != null ){
				showCurrencySign.setText(selectedCurrencyConverter.getSuffix());
				int priceInt = Integer.parseInt(price);
				price = String.valueOf(priceInt);
			}
			
			ColorStateList txtColor = getResources().getColorStateList(R.color.default_font_color);
			
			if(StringUtil.isNullOrEmpty(price)){
				price = "Not Available";
			} else {
				// The displayed figure is the converted price, not the stored one.
				price = NumberUtil.formatPriceCommaWithCurrencySymbol("", convertedPrice + "");
			}
			updatePriceTV.setText(price);
			updatePriceTV.setTextColor(txtColor);
			if (appendTxt != null) {
				updatePriceTV.append(appendTxt);
			}

			updatePriceEt.setText(StringUtil.isNullOrEmpty(price) ? "" : price);
			updateLastUpdateDteTV.setText(priceDateUpd == null ? ("") : priceDateUpd);
		} else {
			if ("S".equals(unitPO.getAvailability())) {
				ColorStateList txtColor = getResources().getColorStateList(R.color.red);
				updateViewPriceListTV.setVisibility(View.GONE);
				btnShowAll.setVisibility(View.GONE);
				showCurrencySign.setVisibility(View.GONE);
				String priceVal = "S".equals(unitPO.getAvailability())?"Sold":"No Available";
				updatePriceTV.setText(priceVal);
				updatePriceTV.setTextColor(txtColor);
				updatePriceTV.setVisibility(View.VISIBLE);

			} else {
				showCurrencySign.setVisibility(View.GONE);
				// With price lists available the user is pointed to them instead of a per-unit
				// price.
				if (projectPO.getPricelists().size() > 0) {
					updateViewPriceListTV.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
				} else {
					updateViewPriceListTV.setVisibility(View.GONE);
					String s = "S".equals(unitPO.getAvailability())?"Sold":"No Available";
					updatePriceTV.setText(s);
					updatePriceTV.setVisibility(View.VISIBLE);
				}
				btnShowAll.setVisibility(View.GONE);
				updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
				updateLastUpdateDteTV.setText(priceListDateUpd);
				updatePriceEt.setText("");
			}
		}
		
		updateBlockTV.setText(unitPO.getBlock());
		updateUnitTypeTV.setText(unitPO.getUnitType() + " (" + unitPO.getRoomType() + ")");
		
		boolean isSold = "S".equals(unitPO.getAvailability());
		Log.i("isSold", isSold + " get from unit");
		// Without a current appointment the interest button's visibility is left as it was; only
		// the spacer is shown.
		if (currentAppt != null) {
			showInterestTV.setVisibility(isSold?View.GONE:View.VISIBLE);
			showInterestSpace.setVisibility(isSold?View.VISIBLE:View.GONE);
		}else{
			showInterestSpace.setVisibility(View.VISIBLE);
		}
		// Action buttons follow the unit status; any other status leaves them as the previous unit
		// set them.
		if ("S".equals(unitPO.getAvailability())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			float margin = getResources().getDimension(R.dimen.elevationPlan_makeAvail_margin);
			lp.rightMargin = (int) margin;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.GONE);
		} else if ("R".equals(unitPO.getAvailability())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			lp.rightMargin = 0;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.GONE);
			markSoldTV.setVisibility(View.VISIBLE);
		} else if ("A".equals(unitPO.getAvailability())) {
			makeAvailableTV.setVisibility(View.GONE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.VISIBLE);
		}
		
		// Applied after the status rules so access can only hide buttons, never show ones the
		// status hid.
		markSoldTV.setVisibility(!hasAccess()? View.GONE:markSoldTV.getVisibility());
		markReservedTV.setVisibility(!hasAccess()? View.GONE:markReservedTV.getVisibility());
		makeAvailableTV.setVisibility(!hasAccess()? View.GONE:makeAvailableTV.getVisibility());
		updateViewRemarksTV.setVisibility(!hasAccess()? View.GONE:View.VISIBLE);
		updateMarkSpecialTypeTV.setVisibility(!hasAccess()? View.GONE:View.VISIBLE);
		// INVISIBLE keeps the button's space in the layout for sold units and users without
		// access.
		updateUpdatePriceTV.setVisibility(isSold?View.INVISIBLE:(!hasAccess()? View.INVISIBLE:View.VISIBLE));
		
		Log.i("isSold", isSold + " at d end");
		populateShowAllContainer();
	}
	
	private void hideChooseJoinAgencyContainer(){
		chooseJoinAgencyShowed = false;
		chooseJoinAgencyContainer.setVisibility(View.INVISIBLE);
	}

	public void closeUpdatePopUp() {
		// Restores the content hidden by doShowUpdatePopup and also closes the special type popup.
		popUpIsShowed = false;
		UIUtil.hideKeyboard(activity);
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		updateContainer.setVisibility(View.GONE);
		hideMarkSpecialIndPopup();
	}
	
}
