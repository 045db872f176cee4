/*
 * Lays out an elevation grid of property units inside the relativeLayout_units container, with one
 * vertical column per stack placed side by side and one inflated cell per level. populateDataTable
 * walks the stacks in the outer loop and the levels in the inner loop. For each cell it scans the
 * unit list for the first unit whose stack and floor both match, ignoring case. A matched cell
 * shows size, price, price per square foot, unit type, interest count, special symbols and an
 * availability colour scheme, while an unmatched cell is emptied and coloured. Column x positions
 * come from a caller-supplied AtomicInteger, which each column advances by its measured width.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;

public class ElevationPlanView extends LinearLayout {
	private Context context;
	/**
	 * Looked up again on every populateDataTable call, so the layout holding relativeLayout_units
	 * must already be inflated into this view; otherwise findViewById returns null and the first
	 * addView throws.
	 */
	private RelativeLayout unitsContainer;
	
	public ElevationPlanView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ElevationPlanView(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	public ElevationPlanView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	 
	 /**
	  * Every unit is tagged with block as it is scanned. xOffSet is read as the x of the first
	  * column and is left holding the x just past the last column. A unit's price is hidden when
	  * its update time, parsed as dd-MM-yy HH:mm:ss, is earlier than priceListDateUpdDate; a null
	  * priceListDateUpdDate shows every price.
	  */
	 private void populateDataTable(final List<NewProjectElevationPlanUnitPO> units,final String[] sortedStack,final String[] sortedLevel,final AtomicInteger xOffSet,final String block,final Date priceListDateUpdDate,final CurrencyConverter selectedCurrencyConverter){
		 unitsContainer = (RelativeLayout) findViewById(R.id.relativeLayout_units);
		 
		 for (int i = 0; i < sortedStack.length; i++) {
				final String stack = sortedStack[i];
		
				 int yOffSet = 0;
		
				 LinearLayout columnView = new LinearLayout(this.context);
				 columnView.setOrientation(LinearLayout.VERTICAL);
				 // The tag is the 1-based stack position as text, e.g. the third stack gets "3".
				 columnView.setTag(""+String.valueOf(i+1));
				 
				 unitsContainer.addView(columnView);
				 
				 // The column is shifted right by the widths of all columns laid out before it.
				 // For example, if xOffSet started at 0 and two earlier columns measured 120 and
				 // 130, this column lands at x 250.
				 columnView.setX(xOffSet.intValue());
		
				 LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 
				 // Levels run from the last index down to index 0, so sortedLevel[length-1]
				 // becomes the top cell of the column and sortedLevel[0] the bottom one.
				 for (int k = sortedLevel.length - 1; k >= 0; k--) {
						
					 	// Inflated with the container as parent only to get layout parameters, and
					 	// not attached; the cell is added to the column after it is filled.
					 	View cellView = inflater.inflate(R.layout.elevation_plan_cell_view, unitsContainer,false);
				
						final String level = sortedLevel[k];
						boolean found = false;
					
						// Setup all fields
						TextView priceTV       = ((TextView) cellView.findViewById(R.id.textView_price));	
						TextView sizeTV        = ((TextView) cellView.findViewById(R.id.textView_size));	
						TextView psfTV        = ((TextView) cellView.findViewById(R.id.textView_psf));	
						TextView unitTypeTV        = ((TextView) cellView.findViewById(R.id.textView_unitType));	
						TextView interestCountTV        = ((TextView) cellView.findViewById(R.id.textView_interestCount));	
						ImageView statusIV        =  ((ImageView) cellView.findViewById(R.id.imageView_unitStatus));	
								
						final LinearLayout unitInfoLayout = (LinearLayout) cellView.findViewById(R.id.linearLayout_unitInfo);			
						ImageView starBuyIV = ((ImageView) cellView.findViewById(R.id.imageView_starBuy));	

						// Linear scan that stops at the first unit matching this stack and floor,
						// so a second unit with the same stack and floor later in the list is
						// never shown.
						for (NewProjectElevationPlanUnitPO unitPO : units) {
							final NewProjectElevationPlanUnitPO _unitPO = unitPO;
							
							_unitPO.setBlock(block);
							
							if (stack.equalsIgnoreCase(unitPO.getStack())) {
								if (level
										.equalsIgnoreCase(unitPO.getFloor())) {
	
								
									List<String> specialIndList = unitPO.getSpecialSymbols();
									String specialIndStr = "";
									
									if(specialIndList!=null){
										// A "*" symbol only reveals the star-buy icon, and every
										// other symbol gets its own legend row in the cell's
										// special indicator container. For example, the symbols
										// "*" and "P" give the star plus one row for P.
										for(String specialInd : specialIndList){
											
											specialIndStr = specialIndStr + specialInd + ",";
											
											if ("*".equals(specialInd)) {
												starBuyIV.setVisibility(View.VISIBLE);
												continue;
											}
											
												View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
												TextView specialIndTV = ((TextView) specialIndView.findViewById(R.id.textView_specialIndSymbol));
												specialIndTV.setText(specialInd);
												
												((LinearLayout) cellView.findViewById(R.id.linearlayout_specialIndContainer)).addView(specialIndView);
			
										}
									}
									sizeTV.setText(unitPO.getSize() + " sqft");
									// The tag keeps the raw size string without the sqft suffix.
									sizeTV.setTag(unitPO.getSize());
									
									String price = unitPO.getPrice();
									
									String priceDateUpd = unitPO.getPriceUpd();
									// When this conversion yields null, the price is still shown
									// even if a price list date is given.
									Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
									
									if(priceListDateUpdDate==null){
										String priceStr = StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
										priceTV.setText(priceStr);
										priceTV.setTag(price);
									}else{
										// If the price list date is later than the unit's price
										// update time, the unit's price counts as stale and is
										// blanked. Setting price to empty also makes the psf step
										// below skip.
										if(priceUpdDate!=null && priceListDateUpdDate.after(priceUpdDate)){
											price = "";
											priceTV.setText("");
										}else{
											String priceStr = StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
											priceTV.setText(priceStr);
											priceTV.setTag(price);
										}
									}
									
									// Price per square foot needs both values as plain integer
									// strings and a positive size, so a size of 0 never divides.
									// Integer division truncates, e.g. price 1000000 and size 999
									// give 1001 psf. A value that is not a plain integer, such as
									// one with commas, makes parseInt throw NumberFormatException.
									if(!StringUtil.isNullOrEmpty(price) && !StringUtil.isNullOrEmpty(unitPO.getSize()) && Integer.parseInt(unitPO.getSize()) > 0){
										String size = unitPO.getSize();
										
										//Convert both to int
										int sizeInt = Integer.parseInt(size);
										int priceInt = Integer.parseInt(price);
										
										psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(priceInt / sizeInt)) + " psf");
									}
									
									unitTypeTV.setText(unitPO.getUnitType());
									interestCountTV.setText("(" + unitPO.getNumInterested() +")");
									
									// Resets the normal background first; only the "U" branch
									// below overrides it.
									unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
									
									// The availability code picks the icon and text colour: empty
									// or "A" gives the available icon with white text, "R" the
									// interested icon with yellow, "S" the sold icon with red, and
									// "U" no icon with grey text, a darker background and a
									// disabled info area. Any other code keeps imageRes at 0 with
									// white text. Codes "R", "S" and "U" also hide the interest
									// count.
									int imageRes = 0;
									int textColorRes = R.color.white;
									
									if(StringUtil.isNullOrEmpty(unitPO.getAvailability()) || "A".equals(unitPO.getAvailability())){
										imageRes = R.drawable.available;
										textColorRes = R.color.white;
										
									}else if("R".equals(unitPO.getAvailability())){
										interestCountTV.setVisibility(View.GONE);
										imageRes = R.drawable.interested;
										textColorRes = R.color.yellow;
										
									}else if("S".equals(unitPO.getAvailability())){
										interestCountTV.setVisibility(View.GONE);
										imageRes = R.drawable.sold;
										textColorRes = R.color.sold_red;
										
									}else if("U".equals(unitPO.getAvailability())){
										interestCountTV.setVisibility(View.GONE);
										unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
										textColorRes = R.color.gray;
										unitInfoLayout.setEnabled(false);
									}
									
									statusIV.setImageResource(imageRes);
									
									sizeTV.         setTextColor(getResources().getColor(textColorRes));
									unitTypeTV.     setTextColor(getResources().getColor(textColorRes));
									psfTV.          setTextColor(getResources().getColor(textColorRes));
									priceTV.        setTextColor(getResources().getColor(textColorRes));
								
									// Only units that are not "U" get a clickable info area with a
									// touch listener.
									if(!"U".equals(unitPO.getAvailability())){
										unitInfoLayout.setClickable(true);
										
										unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface(){
										     @Override
										     public void doAction(View v) {
										     }
										});
									}
									
									found = true;
									break;
								}
							}
						}
	
						// An unmatched cell loses all its unit widgets. An empty stack name marks
						// a spacer column and gets a transparent background; any other stack gets
						// grey.
						if (!found) {
							unitInfoLayout.removeAllViews();
							
							if ("".equals(stack)) {
								unitInfoLayout
										.setBackgroundColor(getResources().getColor(
												R.color.transparent));
							} else {
								unitInfoLayout
										.setBackgroundColor(getResources().getColor(
												R.color.grey));
							}
	
						}
						
						columnView.addView(cellView);
					    columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
						
						yOffSet = yOffSet + columnView.getMeasuredHeight();
				}
	
				// Measured after all level cells are added, so the width covers every cell; the
				// shared offset then advances by that width for the next stack.
				columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
				xOffSet.set(xOffSet.intValue() + columnView.getMeasuredWidth());
			}
		 
	 }
}
