/*
 * Renders one building block's units as a zoomable grid, with one column per stack and one row per
 * floor. A header row of stack labels and a side column of floor labels follow the grid's
 * scrolling. showElevationPlan starts a task whose onPostExecute builds everything on the UI
 * thread: it sorts stacks and floors, fills the cells, measures the first cell to size the grid,
 * then lays out the labels at that size and scales all three containers by the same factor. Taps
 * on units not marked "U" go to the delegate, and the static cell list is shared by every
 * instance.
 */
package sg.eldaza.lpi.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;

public class ElevationPlanPopupView extends LinearLayout implements CustomScrollView.CustomScrollViewDelegate{

	private RelativeLayout unitsContainer;
	private RelativeLayout stackContainer;
	private RelativeLayout levelContainer;
	
	public static List<String> selectedSpecialIndList;
	private NewProjectElevationPlanUnitPricePO selectedPriceTypePO = new NewProjectElevationPlanUnitPricePO();
	/**
	 * Price type looked up for each cell in populateDataTable; showElevationPlan sets it before
	 * the task starts.
	 */
	private String priceTypeId;
	/**
	 * Height of one floor row and width of one stack column, taken from the measured cells in
	 * resizeTableAfterDataPopulation; both stay zero until then, and the label layout reads them.
	 */
	private int levelHeight = 0;
	private int stackWidth = 0;
	private CustomScrollView customSV;
	
	/**
	 * Holds every cell built by the latest populateElevationPlan, top row first within each
	 * column; being static, a load in another instance replaces it.
	 */
	public static List<View> cellLayoutList;
	
	/**
	 * Makes showElevationPlan build the grid once; later calls are ignored, even with another
	 * block or price type.
	 */
	private boolean epLoaded = false;
	/**
	 * Factor applied to the grid and both label containers; scroll offsets are divided by it to
	 * line the labels up with the grid.
	 */
	private float scale = 0.5f;
	private ElevationPlanPopupView eleWindow = this;
	private Context context;
	/**
	 * Receives showUpdatePopup when a cell is tapped, so it must be set before the user can tap.
	 */
	public ElevationPlanDelegate delegate;
	private ImageView imgExpand;
	public static List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	
	public interface ElevationPlanDelegate{
		public void changeCellBackgroundForFilterOption();
		public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO, View view);
	}
	
	public ElevationPlanPopupView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ElevationPlanPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ElevationPlanPopupView(Context context) {
		super(context);
		this.context = context;
	}
	
	
	/**
	 * Only the first call has any effect: the block, date and converter go to the task, and
	 * priceTypeId is stored for populateDataTable.
	 */
	public void showElevationPlan(NewProjectElevationPlanBlockPO blockPO, Date priceListDateUpdDate, CurrencyConverter selectedCurrencyConverter, String priceTypeId) {
		if (!epLoaded){
			this.priceTypeId = priceTypeId;
			new PopulateElevationPlanTask(blockPO, priceListDateUpdDate, selectedCurrencyConverter).execute();
			epLoaded = true;
		}
	}
	
	/**
	 * Order matters: the grid is filled and measured before the stack and floor labels are built,
	 * because the labels take their size from levelHeight and stackWidth, which
	 * resizeTableAfterDataPopulation sets.
	 */
	private void populateElevationPlan(NewProjectElevationPlanBlockPO blockPO, Date priceListDateUpdDate, CurrencyConverter selectedCurrencyConverter){
		List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();

		this.stackContainer = (RelativeLayout) findViewById(R.id.relativeLayout_stacks);
		this.levelContainer = (RelativeLayout)findViewById(R.id.relativeLayout_level);
		this.unitsContainer = (RelativeLayout)findViewById(R.id.relativeLayout_units);
		customSV = (CustomScrollView) findViewById(R.id.datascrollview);
		// Registers this view for scrollPositionChanged callbacks.
		customSV.delegate = this;
		customSV.setZoomable(true);
		// A fresh list for each load; populateDataTable appends each cell and
		// resizeTableAfterDataPopulation reads its first entry.
		cellLayoutList = new ArrayList<View>();
		String[] sortedStack = getSortedStack(units);
		String[] sortedLevel = getSortedLevel(units);
		this.unitsContainer.removeAllViews();
		populateDataTable(units, sortedStack, sortedLevel, blockPO.getName(), priceListDateUpdDate, selectedCurrencyConverter);
		resizeTableAfterDataPopulation(sortedLevel);
     
		if(this.stackContainer != null){
			this.stackContainer.removeAllViews();
		}
		populateStackScrollView(sortedStack, blockPO.getName());
		
		populateLevelScrollView(sortedLevel);
	}
	
	 @Override
     public void scrollPositionChanged(int x, int y, CustomScrollView v) {
         // The labels sit in containers scaled by scale, so the grid offset is divided by it; with
         // scale 0.5, x = 100 scrolls the stack labels to 200.
         levelContainer.scrollTo(0,Math.round(y/scale));
         stackContainer.scrollTo(Math.round(x/scale),0);
         setToTopPosition();
     }
	 
	 /**
	  * Zero pivots anchor scaling at the top-left corner, so the grid and labels keep a shared
	  * origin; this runs after every scroll.
	  */
	 public void setToTopPosition(){
		unitsContainer.setPivotX(0);
		unitsContainer.setPivotY(0);
		stackContainer.setPivotX(0);
		levelContainer.setPivotY(0);
	 }

	@Override
	public void zoomToScale(float scale) {
	}


     
    /**
     * Duplicate stacks collapse into one column. Numbered stacks sort by value, ahead of any other
     * stacks, which sort as strings.
     */
    private String[] getSortedStack(List<NewProjectElevationPlanUnitPO> units){
		Set<String> stackSet = new HashSet<String>();
		for (NewProjectElevationPlanUnitPO unitPO : units){
	
				stackSet.add(unitPO.getStack());
		}
		String[] sortedArray = new String[stackSet.size()];
		stackSet.toArray(sortedArray);
		
		// Example: {"10", "A", "2"} becomes ["2", "10", "A"].
		sortNumericFirst(sortedArray);
		return sortedArray;
	}

	/**
	 * Floors fall into three groups: plain integers, "B" followed by an integer, and everything
	 * else. Numbered floors sort by value, basements deepest first, and other floors as strings.
	 */
	private String[] getSortedLevel(List<NewProjectElevationPlanUnitPO> units){
		Set<String> levelNumberSet = new HashSet<String>();
		Set<String> levelBasementSet = new HashSet<String>();
		Set<String> levelOthersSet = new HashSet<String>();
		for (NewProjectElevationPlanUnitPO unitPO: units){
			String floor = unitPO.getFloor();
			if(StringUtil.isInteger(floor)){
				levelNumberSet.add(floor);
			}else if(floor.startsWith("B") && StringUtil.isInteger(floor.substring(1, floor.length()))){
				levelBasementSet.add(floor);
			}else{
				levelOthersSet.add(floor);
			}
							
		}
		

		String[] sortedLevelNumberArray = sortLevel(levelNumberSet);
		String[] sortedBasementArray = sortBasement(levelBasementSet);
		String[] sortedOthersArray = sortLevel(levelOthersSet);
		
		// Order: other floors, then basements, then numbered floors
		String[] allArrays = new String[sortedLevelNumberArray.length + sortedBasementArray.length + sortedOthersArray.length];
		// Example: {"2", "10", "B1", "B2", "PH"} becomes [PH, B2, B1, 2, 10]; the grid and floor
		// labels read from the end, so 10 is the top row and PH the bottom.
		System.arraycopy(sortedOthersArray, 0, allArrays, 0, sortedOthersArray.length);
		System.arraycopy(sortedBasementArray, 0, allArrays, sortedOthersArray.length, sortedBasementArray.length);
		System.arraycopy(sortedLevelNumberArray, 0, allArrays, sortedOthersArray.length + sortedBasementArray.length, sortedLevelNumberArray.length);
		
		return allArrays;

	}
	
	/**
	 * Used for both numbered and other floors; other floors are never integers, so
	 * sortNumericFirst leaves them in plain string order.
	 */
	private String[] sortLevel(Set<String> levelSet){
		String[] sortedArray = new String[levelSet.size()];
		levelSet.toArray(sortedArray);
		
		sortNumericFirst(sortedArray);
		return sortedArray;
	}

	/**
	 * Expects every entry to be "B" followed by an integer, as getSortedLevel ensures; any other
	 * entry makes Long.valueOf throw NumberFormatException.
	 */
	public static String[] sortBasement(Set<String> basementSet){
		String[] sortedArray = new String[basementSet.size()];
		basementSet.toArray(sortedArray);
		// Deepest first, so the grid, reading from the end, draws B1 above B2.
		Arrays.sort(sortedArray, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int c = Long.valueOf(b.substring(1)).compareTo(Long.valueOf(a.substring(1)));
				// Equal depths such as "B01" and "B1" fall back to string order, which keeps the
				// ordering consistent.
				return c != 0 ? c : a.compareTo(b);
			}
		});
		return sortedArray;
	}

	/**
	 * Sorts in place. Integer strings compare by their Long value and come before every
	 * non-integer; non-integers compare as strings.
	 */
	public static void sortNumericFirst(String[] array){
		Arrays.sort(array, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				boolean aInt = StringUtil.isInteger(a);
				boolean bInt = StringUtil.isInteger(b);
				if (aInt && bInt) {
					int c = Long.valueOf(a).compareTo(Long.valueOf(b));
					// Same value but different text, such as "01" and "1", falls back to string
					// order, so "01" comes first.
					return c != 0 ? c : a.compareTo(b);
				}
				if (aInt != bInt) {
					return aInt ? -1 : 1;
				}
				return a.compareTo(b);
			}
		});
	}

	
	/**
	 * Lays one label per stack from left to right in sorted order, each stackWidth wide, to match
	 * the columns built by populateDataTable; the tag holds the 0-based column index. The
	 * container width set at the end is replaced with 5000 in onPostExecute.
	 */
	private void populateStackScrollView(String[] stackDataArray, String block) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int xoffset = 0;


		for(int i = 0; i < stackDataArray.length; i++){
			RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.elevation_plan_stack_label,null);
			final String stack = stackDataArray[i];			 
			itemView.setTag(String.valueOf(i));
			itemView.setTag(R.id.stackItemCheckAll, false);
			TextView tv = (TextView) itemView.findViewById(R.id.stackLabel);
			tv.setText(stack);
			
			stackContainer.addView(itemView);
			itemView.setX(xoffset);
			itemView.setTag(String.valueOf(i));
			
			ViewGroup.LayoutParams lp = itemView.getLayoutParams();
			lp.width = stackWidth;
			Log.e("xoffset", ""+ xoffset);
			Log.e("lp.width", ""+ lp.width);
			xoffset += lp.width; 
			
			
		}
		
		ViewGroup.LayoutParams lp = stackContainer.getLayoutParams();
		lp.width = xoffset;
	}


	/**
	 * Iterates from the end of the array so the top label is the last floor, matching the row
	 * order of populateDataTable; each label is levelHeight tall and tagged with its array index.
	 * onPostExecute later sets the container height to 1000.
	 */
	public void populateLevelScrollView(String[] levelDataArray) {
		if(levelContainer!= null){
			levelContainer.removeAllViews();
		}
		int yoffset = 0;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i = levelDataArray.length - 1; i >= 0; i--){

			RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.elevation_plan_level_label,null);
			final String level = levelDataArray[i];
			itemView.setTag(String.valueOf(i));
			itemView.setTag(R.id.levelItemCheckAll, false);
			TextView tv = (TextView) itemView.findViewById(R.id.levelTextLabel);
			tv.setText(level);
			itemView.setTag(String.valueOf(i));
			levelContainer.addView(itemView);
			itemView.setY(yoffset);

			ViewGroup.LayoutParams lp = itemView.getLayoutParams();
			lp.height = levelHeight;
			yoffset += lp.height; 
			
			
		}
		
		ViewGroup.LayoutParams lp = levelContainer.getLayoutParams();
		lp.height = yoffset;
	
	}
	
    
 
	/**
	 * Assumes every cell is as tall as the first cell and every column as wide as the last column.
	 * Example: cells 120 tall, 8 floors and 5 columns 200 wide give a grid 960 tall and 1000 wide.
	 * With no cells it returns at once, leaving levelHeight and stackWidth unchanged.
	 */
	private void resizeTableAfterDataPopulation(String[] sortedLevel){
		LinearLayout columnView = null;
		if(cellLayoutList == null || cellLayoutList.isEmpty()){
			return;
		}
		View cellView = cellLayoutList.get(0);
		for(int i = 0; i < unitsContainer.getChildCount(); i++){
			columnView = (LinearLayout) unitsContainer.getChildAt(i);
			ViewGroup.LayoutParams lp = columnView.getLayoutParams();
			lp.height = cellView.getMeasuredHeight() * sortedLevel.length;
		}
		ViewGroup.LayoutParams lp = unitsContainer.getLayoutParams();

		lp.height = cellView.getMeasuredHeight() * sortedLevel.length;
		lp.width = columnView.getMeasuredWidth() * unitsContainer.getChildCount();
		
		levelHeight = cellView.getMeasuredHeight();
		stackWidth = columnView.getMeasuredWidth();
	}
	
	
	
	/**
	 * For each stack, builds a vertical column of cells from the top floor down, placing the
	 * columns side by side at the running sum of their measured widths. For each cell it scans all
	 * units for the first whose stack and floor match, ignoring case, so the work grows with
	 * stacks times floors times units.
	 */
	private void populateDataTable(List<NewProjectElevationPlanUnitPO> units, String[] sortedStack, String[] sortedLevel, String block, final Date priceListDateUpdDate, final CurrencyConverter selectedCurrencyConverter){
		int xOffSet = 0;
		for(int i = 0; i < sortedStack.length; i++){
		
			String stack = sortedStack[i];
			LinearLayout columnView = new LinearLayout(context);
			columnView.setOrientation(LinearLayout.VERTICAL);
			// Column tags are 1-based, unlike the 0-based tags on the stack labels.
			columnView.setTag("" + String.valueOf(i + 1));
			int yOffSet = 0;
			unitsContainer.addView(columnView);
			columnView.setX(xOffSet);
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for(int k = sortedLevel.length - 1; k >= 0; k--){ 
				View cellView = inflater.inflate(R.layout.elevation_plan_cell_view, unitsContainer, false);
				final String level = sortedLevel[k];
				boolean found = false;
				
				TextView priceTV = (TextView) cellView.findViewById(R.id.textView_price);
				TextView sizeTV = (TextView) cellView.findViewById(R.id.textView_size);
				TextView psfTV = (TextView) cellView.findViewById(R.id.textView_psf);
				TextView unitTypeTV = (TextView) cellView.findViewById(R.id.textView_unitType);
				TextView interestCountTV = (TextView) cellView.findViewById(R.id.textView_interestCount);
				ImageView statusIV = (ImageView) cellView.findViewById(R.id.imageView_unitStatus);
				final LinearLayout unitInfoLayout = (LinearLayout) cellView.findViewById(R.id.linearLayout_unitInfo);

				ImageView starBuyIV = (ImageView) cellView.findViewById(R.id.imageView_starBuy);
				
				for (final NewProjectElevationPlanUnitPO unitPO: units){
					final NewProjectElevationPlanUnitPO _unitPO = unitPO;
					// Stamps the block name on every unit the scan visits, whether it matches or
					// not.
					unitPO.setBlock(block);
					if(stack.equalsIgnoreCase(unitPO.getStack()) && level.equalsIgnoreCase(unitPO.getFloor())){
						String specialIndStr = "";
						List<String> specialIndList = unitPO.getSpecialSymbols();
						if(specialIndList != null){
							for(String specialInd : specialIndList){
	
								specialIndStr = specialIndStr + specialInd + ",";
							 	// "*" shows the star image; any other symbol adds a legend row to
							 	// the cell.
							 	if("*".equals(specialInd)){
		
							 		starBuyIV.setVisibility(View.VISIBLE);
							 	}else{
								 	View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
								 	TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
								 	specialIndTV.setText(specialInd);
								 	LinearLayout specialIndContainer = (LinearLayout) cellView.findViewById(R.id.linearlayout_specialIndContainer);
								 	specialIndContainer.addView(specialIndView);
							 	}
							}
							
						}
					
						sizeTV.setText(String.valueOf(unitPO.getSize()) + " sqft");
						sizeTV.setTag(unitPO.getSize());
						List<NewProjectElevationPlanUnitPricePO> priceType = unitPO.getPrices();
						String price = null;
						String priceDateUpd = null;
						
						// The last entry matching the selected price type wins
						for(int j=0;j<priceType.size();j++){
							if(priceType.get(j).getPriceTypeId().equals(priceTypeId)){
								price = priceType.get(j).getPrice();
								// Carries over between cells, so after a load it holds the
								// matching price entry of the last unit found.
								this.selectedPriceTypePO = priceType.get(j);
								priceDateUpd = priceType.get(j).getPriceUpdDte();
							}
						}

						Date priceUpdDate = null;
						if (priceDateUpd != null){
							priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
						}
						// With no list update date, the price shows and the tag holds the price
						// string. If the list date is later than this price's own update date, the
						// price, its text and psf are cleared and the tag holds the whole price
						// list. Otherwise, including when the price has no date, the price shows
						// and the tag holds the list, so code reading this tag must handle either
						// a String or a List.
						if (priceListDateUpdDate==null){
							priceTV.setText(StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price));
							priceTV.setTag(price);
						}else if (priceUpdDate!=null && priceListDateUpdDate.after(priceUpdDate)){
							price = "";
							priceTV.setText("");
							psfTV.setText("");
							priceTV.setTag(priceType);
						}else{
							priceTV.setText(StringUtil.isNullOrEmpty(price) ? "" : NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price));
							priceTV.setTag(priceType);
						}
						
						// Price and size must be plain integer strings, or parseInt throws; a size
						// of "0" shows no psf. Integer division truncates: 1299999 / 1000
						// shows 1299 psf.
						if(!StringUtil.isNullOrEmpty(price) && !StringUtil.isNullOrEmpty(unitPO.getSize()) && Integer.parseInt(unitPO.getSize()) > 0){
							String size = unitPO.getSize();
							int sizeInt = Integer.parseInt(size);
							int priceInt = Integer.parseInt(price);
							
							psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(priceInt/sizeInt)) + " psf");
						}			
						
						unitTypeTV.setText(unitPO.getUnitType());
						interestCountTV.setText("(" + unitPO.getNumInterested() + ")");	

						// Status codes: empty or "A" is available, "R" interested, "S" sold, and
						// "U" dimmed and disabled with status id 0. Any other code keeps status id
						// 0 and white text. "R", "S" and "U" hide the interest count.
						int statusResourceId = 0;
						int textColorResourceId = R.color.white;
						// The background is reset to the normal colour first, so only "U" changes
						// it.
						unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
						if(StringUtil.isNullOrEmpty(unitPO.getAvailability()) || "A".equals(unitPO.getAvailability())){
							statusResourceId = R.drawable.available;
							textColorResourceId = R.color.white;
						}else if("R".equals(unitPO.getAvailability())){
							interestCountTV.setVisibility(View.GONE);
							statusResourceId = (R.drawable.interested);
							textColorResourceId= R.color.yellow;
						}else if("S".equals(unitPO.getAvailability())){
							interestCountTV.setVisibility(View.GONE);
							statusResourceId = (R.drawable.sold);
							textColorResourceId = R.color.sold_red;
						}else if("U".equals(unitPO.getAvailability())){
							interestCountTV.setVisibility(View.GONE);
							unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
							textColorResourceId = R.color.gray;
							unitInfoLayout.setEnabled(false);

						}
						
						statusIV.setImageResource(statusResourceId);
						
						sizeTV.setTextColor(getResources().getColor(textColorResourceId));
						unitTypeTV.setTextColor(getResources().getColor(textColorResourceId));
						psfTV.setTextColor(getResources().getColor(textColorResourceId));
						priceTV.setTextColor(getResources().getColor(textColorResourceId));
						
						final View clickCellView = cellView;
						// Only units not marked "U" get a touch listener, which passes the unit
						// and its cell to the delegate.
						if (!"U".equals(unitPO.getAvailability())){
							unitInfoLayout.setClickable(true);

							
							unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface() {
								
								@Override
								public void doAction(View v) {
									delegate.showUpdatePopup(_unitPO, clickCellView);
									
								}
							});
						}
						found = true;
						break;
					}				
				} 
			
				// No unit on this floor in this stack: the cell loses its contents and turns
				// transparent for an empty stack name, or grey otherwise.
				if(!found){
					unitInfoLayout.removeAllViews();
					if(("").equals(stack)){
						unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					}else{
						unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.grey));
					}
				}
				
		       

				columnView.addView(cellView);		
				cellLayoutList.add(cellView);
				// Measuring after each add gives the sizes that resizeTableAfterDataPopulation
				// later reads from the first cell and the last column.
				columnView.measure(this.unitsContainer.getWidth(), this.unitsContainer.getHeight());
				yOffSet += columnView.getMeasuredHeight();
			}	
						
			columnView.measure(this.unitsContainer.getWidth(), this.unitsContainer.getHeight());
			// The next column starts at this column's right edge.
			xOffSet += columnView.getMeasuredWidth();
		}
	}
	
	
	
	
	
	/**
	 * Loads no data in the background: doInBackground only sleeps for 500 ms. All view work runs
	 * in onPostExecute on the UI thread, between showing and dismissing the progress dialog.
	 */
	private class PopulateElevationPlanTask extends AsyncTask<Void, Void, Void> {
	
		NewProjectElevationPlanBlockPO blockPO;
		Date priceListDateUpdDate;
		CurrencyConverter selectedCurrencyConverter;
		ProgressDialog pd;
		List<NewProjectElevationPlanBlockPO> blocks;

		
		public PopulateElevationPlanTask(NewProjectElevationPlanBlockPO blockPO, Date priceListDateUpdDate, CurrencyConverter selectedCurrencyConverter) {
			this.blockPO = blockPO;	
			this.priceListDateUpdDate = priceListDateUpdDate;
			this.selectedCurrencyConverter = selectedCurrencyConverter;
		}
		
		@Override
		protected void onPreExecute() {
			
			pd =  ProgressDialog.show(context, "Please wait...", "Retrieving data ...", false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
			    Thread.sleep(500);
			} catch(Exception e) { }

			return null;	
		}

		@Override
		protected void onPostExecute(Void result) {
			// Zero pivots make the grid and labels shrink toward their top-left corner together.
			// The label containers then get fixed sizes of 5000 wide and 1000 tall, replacing the
			// totals computed while building them.
			populateElevationPlan(blockPO, priceListDateUpdDate, selectedCurrencyConverter);
	      	 unitsContainer.setPivotX(0);
	      	 unitsContainer.setPivotY(0);
	      	 unitsContainer.setScaleX(scale);
	      	 unitsContainer.setScaleY(scale);
	      	
	      	 unitsContainer.setPivotX(0);
	      	 unitsContainer.setPivotY(0);
	      	  
	      	  stackContainer.getLayoutParams().width = 5000;
	      	  stackContainer.setPivotX(0);
	      	  stackContainer.setScaleX(scale);
	      	  stackContainer.setScaleY(scale);
	      	  
	      	  levelContainer.getLayoutParams().height = 1000;
	      	  levelContainer.setPivotY(0);
	      	  levelContainer.setScaleX(scale);
	      	  levelContainer.setScaleY(scale);
	      	  pd.dismiss();
		}
	     
	 }

}
