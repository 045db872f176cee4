package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

    private static String UNIT_CELL_TAG_DIVIDER = "{}";
    /**
     * This has the same three-part shape as the availability{}unitType{}price tag on unit cells.
     * Splitting on the divider therefore yields three parts for padding cells too.
     */
    private static String UNIT_CELL_TAG_EMPTY_BLOCK = "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK";

    private View elevationPlanView;
    private RelativeLayout stackContainer;
    private RelativeLayout levelContainer;
    private RelativeLayout unitsContainer;
    private int levelHeight = 0;
    private int stackWidth = 0;
    private List<String> selectedUnitIds;
    private boolean markMultipleUnitView = false;
    private boolean showCompareFloorPlan = false;
    private List<String> compareSelectedUnitTypeList;
    private String priceTypeId;
    private CurrencyConverter selectedCurrencyConverter;
    private Date priceListDateUpdDate;

    /**
     * Returns the distinct stacks in string order, so "10" sorts before "2". Every unit needs a
     * non-null stack, because Arrays.sort compares the entries. With includeEmptySpace an extra ""
     * is appended last, and populateDataTable renders it as a transparent padding column.
     */
    private String[] getSortedStack(List<NewProjectElevationPlanUnitPO> units, boolean includeEmptySpace){
        Set<String> stackSet = new HashSet<String>();
        for(NewProjectElevationPlanUnitPO unitPO : units){
            stackSet.add(unitPO.getStack());
        }
        String[] sortedArray = new String[stackSet.size()];
        stackSet.toArray(sortedArray);
        Arrays.sort(sortedArray);

        if(includeEmptySpace){
            sortedArray = Arrays.copyOf(sortedArray, sortedArray.length + 1);
            sortedArray[sortedArray.length - 1] = "";
        }
        return sortedArray;
    }

    private void populateStackScrollView(String[] stackDataArray, AtomicInteger xoffset, String block){
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < stackDataArray.length; i++){

            final RelativeLayout itemView = (RelativeLayout)inflater.inflate(R.layout.elevation_plan_stack_label, null);
            final String stack = stackDataArray[i];
            itemView.setTag(String.valueOf(i));
            itemView.setTag(R.id.stackItemCheckAll, false);
            ((TextView)itemView.findViewById(R.id.stackLabel)).setText(stack);

            itemView.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    // Stack label taps act only in multi-unit mode. Each tap flips this label's
                    // own flag and shows or hides the ticks on eligible cells of this stack.
                    if(markMultipleUnitView){
                        Boolean checkAll = (Boolean)itemView.getTag(R.id.stackItemCheckAll);
                        checkAll = !checkAll;

                        for(View cellView : ProjectInformationMainActivity.cellLayoutList){
                            NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO)cellView.getTag(R.id.cellTagUnitPO);
                            if(unitPO != null){
                                String cellStack = unitPO.getStack();
                                if(cellStack != null && cellStack.equals(stack)){
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                       ImageView tickIV = (ImageView) cellView.findViewById(R.id.imageView_tick);
                                       tickIV.setVisibility(checkAll ? View.VISIBLE : View.GONE);
                                    }
                                }

                            }
                        }
                        itemView.setTag(R.id.stackItemCheckAll, checkAll);
                    }
                }
            });

            // The label must be added to stackContainer before its layout params are read. It was
            // inflated with a null parent, so it has no layout params until it is added.
            stackContainer.addView(itemView);
            itemView.setX(xoffset.intValue());
            itemView.setTag(String.valueOf(i));

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = stackWidth;
            xoffset.set(xoffset.intValue() + lp.width);
        }
        ViewGroup.LayoutParams lp = stackContainer.getLayoutParams();
        lp.width = xoffset.intValue();
    }

    /**
     * Levels are laid out from the last entry down to the first, top to bottom. For example,
     * ["1","2","3"] puts "3" at y 0 and "1" at 2 × levelHeight. levelHeight must already be set,
     * or every label gets height 0.
     */
    public void populateLevelScrollView(String[] levelDataArray){
        if(levelContainer != null){
            levelContainer.removeAllViews();
        }

        int yoffset = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = levelDataArray.length - 1; i >= 0; i--){

            final RelativeLayout itemView = (RelativeLayout)inflater.inflate(R.layout.elevation_plan_level_label, null);
            final String level = levelDataArray[i];
            itemView.setTag(String.valueOf(i));
            itemView.setTag(R.id.levelItemCheckAll,  false);
            ((TextView)itemView.findViewById(R.id.levelTextLabel)).setText(level);
            itemView.setTag(String.valueOf(i));

            // Added before setY and before the layout-params read below, because a view inflated
            // with a null parent gets layout params only when it is added.
            levelContainer.addView(itemView);
            itemView.setY(yoffset);
            itemView.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    // Same as the stack labels, but matching cells by floor.
                    if(markMultipleUnitView){
                        Boolean checkAll = (Boolean)itemView.getTag(R.id.levelItemCheckAll);
                        checkAll = !checkAll;

                        for(View cellView : ProjectInformationMainActivity.cellLayoutList){
                            NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO)cellView.getTag(R.id.cellTagUnitPO);
                            if(unitPO != null){
                                String cellLevel = unitPO.getFloor();
                                if(cellLevel != null && cellLevel.equals(level)){
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                        ImageView tickIV = (ImageView) cellView.findViewById(R.id.imageView_tick);
                                        tickIV.setVisibility(checkAll ? View.VISIBLE : View.GONE);
                                    }
                                }

                            }
                        }
                        itemView.setTag(R.id.levelItemCheckAll,  checkAll);
                    }
                }
            });

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.height = levelHeight;
            yoffset+=lp.height;
        }
        ViewGroup.LayoutParams lp = levelContainer.getLayoutParams();
        lp.height = yoffset;
    }

    /**
     * Keeps the level column in step with vertical scrolling and the stack header in step with
     * horizontal scrolling.
     */
    @Override
    public void scrollPositionChanged(int x, int y, CustomScrollView view) {
        levelContainer.scrollTo(0, y);
        stackContainer.scrollTo(x, 0);

        setToTopPosition();
    }

    /**
     * Row height comes from the first cell and column width from the last column, so all cells
     * must share one size. They must also already be measured, which populateDataTable does. The
     * total width leaves room for two extra columns: 5 columns of 120 px give 840 px. The
     * levelHeight and stackWidth set here are what the label populators use, so this must run
     * before them.
     */
    private void resizeTableAfterDataPopulation(String[] sortedLevel){
        LinearLayout columnView = null;
        if(ProjectInformationMainActivity.cellLayoutList != null && !ProjectInformationMainActivity.cellLayoutList.isEmpty()){
            View cellView = ProjectInformationMainActivity.cellLayoutList.get(0);
            for(int i = 0; i < unitsContainer.getChildCount(); i++){
                columnView = (LinearLayout)unitsContainer.getChildAt(i);
                ViewGroup.LayoutParams lp = columnView.getLayoutParams();
                lp.height = cellView.getMeasuredHeight() * sortedLevel.length;
            }

            ViewGroup.LayoutParams lp = unitsContainer.getLayoutParams();
            lp.height = cellView.getMeasuredHeight();
            lp.width = columnView.getMeasuredWidth() * (unitsContainer.getChildCount() + 2);

            levelHeight = cellView.getMeasuredHeight();
            stackWidth = columnView.getMeasuredWidth();
        }
    }

    /**
     * Rebuilds the shared cellLayoutList and resets selectedUnitIds. One vertical column is added
     * per stack, left to right. Each column is filled from the last level down to the first, so
     * cellLayoutList ends up column by column, top to bottom. The counters are AtomicIntegers so
     * their totals reach the caller. xOffSet advances by each column's measured width.
     */
    private void populateDataTable(List<NewProjectElevationPlanUnitPO> units, String sortedStack[], String[] sortedLevel, AtomicInteger xOffSet, AtomicInteger availableCount, AtomicInteger interestedCount, AtomicInteger soldCount, final String block){

        selectedUnitIds = new ArrayList<String>();
        ProjectInformationMainActivity.cellLayoutList.clear();
        for(int i = 0; i < sortedStack.length; i++ ){
            final String stack = sortedStack[i];
            LinearLayout columnView = new LinearLayout(getActivity());
            columnView.setOrientation(LinearLayout.VERTICAL);
            // Column tags are 1-based.
            columnView.setTag("" + String.valueOf(i + 1));

            int yOffSet = 0;
            unitsContainer.addView(columnView);
            columnView.setX(xOffSet.intValue());

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(int k = sortedLevel.length - 1; k >= 0; k-- ){
                View cellView = (View)inflater.inflate(R.layout.elevation_plan_cell_view, unitsContainer, false);
                String level = sortedLevel[k];
                boolean found = false;
                TextView priceTV, sizeTV, psfTV, unitTypeTV, interestCountTV;
                priceTV = ((TextView)cellView.findViewById(R.id.textView_price));
                sizeTV = ((TextView)cellView.findViewById(R.id.textView_size));
                psfTV  = ((TextView)cellView.findViewById(R.id.textView_psf));
                unitTypeTV = ((TextView)cellView.findViewById(R.id.textView_unitType));
                interestCountTV = ((TextView)cellView.findViewById(R.id.textView_interestCount));
                ImageView statusIV = ((ImageView)cellView.findViewById(R.id.imageView_unitStatus));
                final LinearLayout unitInfoLayout = (LinearLayout)cellView.findViewById(R.id.linearLayout_unitInfo);

                ImageView starBuyIV = ((ImageView)cellView.findViewById(R.id.imageView_starBuy));
                RelativeLayout tickContainerLayout = (RelativeLayout)cellView.findViewById(R.id.relativeLayout_ticksContainer);

                for(NewProjectElevationPlanUnitPO unitPO : units){
                    final NewProjectElevationPlanUnitPO unitPOForTouch = unitPO;
                    // Every unit scanned, matched or not, is stamped with the current block.
                    unitPOForTouch.setBlock(block);

                    // Stack and floor match ignoring case. The break after the first match means a
                    // second unit for the same cell is ignored.
                    if(stack.equalsIgnoreCase(unitPO.getStack()) && level.equalsIgnoreCase(unitPO.getFloor())){

                        List<String> specialIndList = unitPO.getSpecialSymbols();
                        String specialIndStr = "";
                        if(specialIndList != null){
                            for(String specialInd : specialIndList){
                                // specialIndStr keeps a trailing comma, so ["*", "B"] gives
                                // "*,B,". A "*" only shows the star icon and gets no legend row.
                                specialIndStr += specialInd + ",";
                                if("*".equals(specialInd)){
                                    starBuyIV.setVisibility(View.VISIBLE);
                                    continue;
                                }

                                View specialIndView = (View)inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
                                TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
                                specialIndTV.setText(specialInd);
                                LinearLayout specialIndContainer = (LinearLayout) cellView.findViewById(R.id.linearlayout_specialIndContainer);
                                specialIndContainer.addView(specialIndView);
                            }
                        }
                        sizeTV.setText(unitPO.getSize() + " sqft");
                        sizeTV.setTag(unitPO.getSize());
                        List<NewProjectElevationPlanUnitPricePO> priceType = unitPO.getPrices();
                        String price = null;
                        String priceDateUpd = null;
                        // the last price entry matching the selected price type wins
                        for(int j = 0; j < priceType.size(); j++){
                            if(priceType.get(j).getPriceTypeId().equals(priceTypeId)){
                                price = priceType.get(j).getPrice();
                                // This static field ends up holding the match from the last cell
                                // processed, not one per unit.
                                ProjectInformationMainActivity.selectedPriceTypePO = priceType.get(j);
                                priceDateUpd = priceType.get(j).getPriceUpdDte();
                            }
                        }

                        Date priceUpdDate = null;
                        if(priceDateUpd != null){
                            // Price update dates are expected in "dd-MM-yy HH:mm:ss" form.
                            priceUpdDate =  DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
                        }

                        String priceStr = "";
                        // When a price-list date is set, a unit whose own price update is older
                        // than it shows no price and no psf. Its price is cleared, so the psf and
                        // highest/lowest steps skip it. A unit with no update date still shows its
                        // price.
                        if(priceListDateUpdDate == null){
                            if(StringUtil.isNullOrEmpty(price)){
                                priceStr = "";
                            }else{
                                priceStr = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
                            }

                            priceTV.setText(priceStr);
                            priceTV.setTag(priceType);
                        }else{
                            if(priceUpdDate != null && priceListDateUpdDate.after(priceUpdDate)){
                                price = "";
                                priceTV.setText("");
                                psfTV.setText("");
                                priceTV.setTag(priceType);
                            }else{

                                if(StringUtil.isNullOrEmpty(price)){
                                    priceStr = "";
                                }else{
                                    priceStr = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
                                }

                                priceTV.setText(priceStr);
                                priceTV.setTag(priceType);
                            }
                        }

                        // Price and size must be plain integer strings and size must be nonzero,
                        // since both go through Integer.parseInt. Integer division truncates:
                        // price 1250000 and size 1001 give 1248 psf.
                        if(!StringUtil.isNullOrEmpty(price) && !StringUtil.isNullOrEmpty(unitPO.getSize())){
                            String size = unitPO.getSize();
                            int sizeInt = Integer.parseInt(size);
                            int priceInt = Integer.parseInt(price);
                            psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(priceInt / sizeInt)) + " psf");
                        }

                        unitTypeTV.setText(unitPO.getUnitType());
                        interestCountTV.setText("(" + unitPO.getNumInterested() + ")");
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
                        int imageRes = 0;
                        int textColorRes = R.color.white;

                        // Empty availability and "A" count as available. "R" also counts as
                        // available but gets the interested icon. "S" counts as sold and hides
                        // price and psf. "U" is counted nowhere, is greyed and disabled, and
                        // leaves imageRes at 0. Any other code keeps the defaults and is counted
                        // nowhere.
                        if(StringUtil.isNullOrEmpty(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            imageRes = R.drawable.available;
                            textColorRes = R.color.white;
                            availableCount.set(availableCount.intValue() + 1);
                        }else if("A".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            imageRes = R.drawable.available;
                            textColorRes = R.color.white;
                            availableCount.set(availableCount.intValue() + 1);
                        }else if("R".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            interestCountTV.setVisibility(View.GONE);
                            imageRes = R.drawable.interested;
                            textColorRes = R.color.yellow;
                            availableCount.set(availableCount.intValue() + 1);
                        }else if("S".equals(unitPO.getAvailability())){
                            interestCountTV.setVisibility(View.GONE);
                            imageRes = R.drawable.sold;
                            textColorRes = R.color.sold_red;

                            priceTV.setVisibility(View.INVISIBLE);
                            psfTV.setVisibility(View.INVISIBLE);
                            soldCount.set(soldCount.intValue() + 1);
                        }else if("U".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            interestCountTV.setVisibility(View.GONE);
                            unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
                            textColorRes = R.color.gray;

                            unitInfoLayout.setEnabled(false);
                        }

                        // Only units marked "A" or "R" that have a displayed price feed the
                        // highest and lowest price. Units with empty availability are counted as
                        // available but are skipped here. Prices blanked by the price-list date
                        // leave priceStr empty and are skipped too.
                        if(StringUtil.isNullOrEmpty(priceStr) || ("U".equals(unitPO.getAvailability()) || "S".equals(unitPO.getAvailability()))){
                        }else{
                            if("A".equals(unitPO.getAvailability()) || "R".equals(unitPO.getAvailability())){
                                int priceInt = Integer.parseInt(price);
                                determineHighestLowestPrice(priceInt);
                            }
                        }

                        statusIV.setImageResource(imageRes);
                        sizeTV.setTextColor(getResources().getColor(textColorRes));
                        unitTypeTV.setTextColor(getResources().getColor(textColorRes));
                        psfTV.setTextColor(getResources().getColor(textColorRes));
                        priceTV.setTextColor(getResources().getColor(textColorRes));

                        cellView.setTag(R.id.cellTagSpecialInd, specialIndStr);
                        cellView.setTag(R.id.cellTagUnitPO, unitPO);
                        // The plain tag has the form availability{}unitType{}price, and a null
                        // part appears as "null".
                        cellView.setTag(unitPO.getAvailability() + UNIT_CELL_TAG_DIVIDER + unitPO.getUnitType() + UNIT_CELL_TAG_DIVIDER + price);

                        // "U" cells get no tap action for the update popup.
                        if(!"U".equals(unitPO.getAvailability())){
                            unitInfoLayout.setClickable(true);
                            unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface() {
                                @Override
                                public void doAction(View v) {
                                    showUpdatePopup(unitPOForTouch);
                                }
                            });
                        }

                        final ImageView tickIV = (ImageView)cellView.findViewById(R.id.imageView_tick);
                        tickContainerLayout.setOnTouchListener(new OnTouchEffectInterface() {
                            @Override
                            public void doAction(View v) {
                                int visible = tickIV.getVisibility();
                                visible = visible == View.VISIBLE ? View.GONE : View.VISIBLE;

                                if(showCompareFloorPlan){
                                    String selectedText = "Selected Unit Types: ";

                                    // At most four unit types can be selected. The limit is
                                    // checked only when adding, so deselecting always goes
                                    // through.
                                    if(visible == View.VISIBLE && compareSelectedUnitTypeList.size() == 4){
                                        UIUtil.getAlertDialog(activity, "Compare Floor Plans", "You can only select up to 4 unit types!").show();
                                    } else {
                                        // In compare mode the tick is not toggled here. Marking is
                                        // delegated by unit type.
                                        markAllUnitsWithSameUnitType(unitPO.getUnitType(), visible == View.VISIBLE);

                                        if(visible == View.GONE){
                                            // The break stops the for-each right after the
                                            // removal, so the loop never reads its iterator again.
                                            // Only the first equal entry is removed.
                                            for(String selectedUnitType : compareSelectedUnitTypeList){
                                                if(selectedUnitType.equals(unitPO.getUnitType())){
                                                    compareSelectedUnitTypeList.remove(selectedUnitType);
                                                    break;
                                                }
                                            }
                                        }else{
                                            compareSelectedUnitTypeList.add(unitPO.getUnitType());
                                        }

                                        if(!compareSelectedUnitTypeList.isEmpty()){
                                            for(String unitType : compareSelectedUnitTypeList){
                                                selectedText += unitType + ", ";
                                            }
                                            // Drops the trailing ", " left by the loop.
                                            selectedText = selectedText.substring(0, selectedText.length() - 2);
                                        }else{
                                            selectedText += "None";
                                        }

                                        ((TextView)elevationPlanView.findViewById(R.id.textView_selectedCompareUnitType)).setText(selectedText);
                                    }
                                }else{
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                        if(visible == View.VISIBLE){
                                            selectedUnitIds.add(unitPO.getId());
                                        }
                                        tickIV.setVisibility(visible);
                                    }
                                }
                            }
                        });

                        found = true;
                        break;
                    }
                }

                // No unit exists for this stack and level. In the "" padding column from
                // getSortedStack the cell turns transparent and gets the empty-block tag; any
                // other gap shows grey.
                if(!found){
                    unitInfoLayout.removeAllViews();
                    if("".equals(stack)){
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        cellView.setTag(UNIT_CELL_TAG_EMPTY_BLOCK);
                    }else{
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                    }
                    cellView.setTag(R.id.unitInfoLayout, unitInfoLayout);
                }

                columnView.addView(cellView);
                ProjectInformationMainActivity.cellLayoutList.add(cellView);
                // Measuring here gives the cells and the column measured sizes, which
                // resizeTableAfterDataPopulation and the xOffSet step below rely on.
                columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
                yOffSet+=columnView.getMeasuredHeight();
            }
            columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
            xOffSet.set(xOffSet.intValue() + columnView.getMeasuredWidth());
        }
    }

    /**
     * Only units with empty availability, "A" or "U" can be ticked, whether one by one or through
     * a stack or level label. "R" and "S" units never are.
     */
    private boolean isEligibleForMassBlockUnblockCheck(NewProjectElevationPlanUnitPO unitPO){
        return StringUtil.isNullOrEmpty(unitPO.getAvailability()) || ("A".equals(unitPO.getAvailability()) || "U".equals(unitPO.getAvailability()));
    }
}
