package sg.eldaza.lpi.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

    private static String UNIT_CELL_TAG_DIVIDER = "{}";

    private String currentBlk;
    private View elevationPlanView;
    private RelativeLayout unitsContainer, stackContainer,
            levelContainer;

    private LinearLayout specialIndPopUpLayout;
    private LinearLayout changeCurrencyLL;
    private TextView filterSpecialTypeTV;
    private CurrencyConverter selectedCurrencyConverter;
    private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
    private ImageView updateStatusAvailabliltyImageView;
    private boolean isLoading = false;
    private LinearLayout advancedOptionLinearLayout, advancedOptionMenuSelectionLL;
    private boolean advancedOptionMenuShowed = false;
    private boolean markSpecialPopupShowed = false;
    private ElevationPlanFragment fragment = this;
    private List<String> selectedSpecialIndList;

    private SeekBar priceSB;
    private TextView lowestPriceTV;
    private TextView highestPriceTV;
    private TextView desiredPriceTV;
    private String selectedFilterStatus = "";
    private int lowestPrice = 0;
    private int highestPrice = -1;
    private int desiredPrice = -1;
    private LinearLayout blkDropDownBox;
    private List<NewProjectElevationPlanBlockPO> epBlocks;
    private Bitmap[] priceListBitmapsArray;

    private void hideMarkSpecialIndPopup() {
        markSpecialPopupShowed = false;
        specialIndPopUpLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The filter button turns blue while any special indicator is selected.
     */
    private void hideFilterSpecialIndPopup() {
        if (selectedSpecialIndList != null && selectedSpecialIndList.size() > 0) {
            filterSpecialTypeTV.setBackgroundResource(R.drawable.blue_button);
        } else {
            filterSpecialTypeTV.setBackgroundResource(R.drawable.button);
        }
        markSpecialPopupShowed = false;
        specialIndPopUpLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Drops the status image and cached price list bitmaps with the view, and resets the current
     * block to empty.
     */
    private void clearCache() {
        updateStatusAvailabliltyImageView.setImageDrawable(null);
        priceListBitmapsArray = null;

        currentBlk = "";
    }

    /**
     * The site map is loaded in the background only when the project has one. Otherwise an info
     * alert is shown.
     */
    private void viewSiteMapAction() {
        NewProjectPhotoPO sitemapPhotoPO = this.projectPO.getSiteMap();

        if (sitemapPhotoPO != null) {
            PopulateSiteMapBitmapTask task = new PopulateSiteMapBitmapTask();
            task.execute();
        } else {
            UIUtil.getAlertDialog(activity, "Info", "No Site Map Available").show();
        }
    }

    @Override
    public void showMainScreen(boolean show) {
        if (show) {
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns the first unit type whose name equals the unit's type, or null if none matches.
     */
    private NewProjectElevationPlanUnitTypePO getElevationPlanUnit(NewProjectElevationPlanUnitPO unitPO) {

        NewProjectElevationPlanUnitTypePO unitTypePO = null;
        List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO
                .getEpUnitTypes();
        unitTypePO = null;
        Iterator<NewProjectElevationPlanUnitTypePO> iterator = epUnitTypes
                .iterator();
        while (iterator.hasNext()) {
            unitTypePO = iterator.next();
            if (unitTypePO.getName().equals(unitPO.getUnitType())) {
                return unitTypePO;
            } else {
                unitTypePO = null;
            }
        }
        return unitTypePO;

    }

    /**
     * Unlike getElevationPlanUnit, the last matching unit type wins here. Returns null if none
     * matches.
     */
    private List<NewProjectPhotoPO> getFloorPlansForUnit(
            NewProjectElevationPlanUnitPO unitPO) {
        List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO
                .getEpUnitTypes();
        List<NewProjectPhotoPO> floorPlansPhotoList = null;
        for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
            if (unitTypePO.getName().equals(unitPO.getUnitType())) {
                floorPlansPhotoList = unitTypePO.getFloorPlans();
            }
        }
        return floorPlansPhotoList;
    }

    @Override
    public void refresh() {
        loadFromOnline(false);

    }

    public List<NewProjectElevationPlanUnitTypePO> getSelectedUnitTypes() {
        return selectedUnitTypes;
    }

    public void setSelectedUnitTypes(
            List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes) {
        this.selectedUnitTypes = selectedUnitTypes;
    }

    /**
     * Ids are compared case-insensitively, and only the first match is removed. A null list is
     * ignored.
     */
    public void removeSelectedUnitTypes(
            NewProjectElevationPlanUnitTypePO selectedPO) {
        if (selectedUnitTypes != null) {
            NewProjectElevationPlanUnitTypePO unitTypePO = null;
            for (NewProjectElevationPlanUnitTypePO po : selectedUnitTypes) {
                if (po.getId().equalsIgnoreCase(selectedPO.getId())) {
                    unitTypePO = po;
                    break;
                }
            }
            if (unitTypePO != null) {
                selectedUnitTypes.remove(unitTypePO);
                unitTypePO = null;
            }
        }
    }

    /**
     * Removing first keeps one entry per id and moves the re-added type to the end.
     * selectedUnitTypes must not be null here.
     */
    public void addToSelectedUnitTypes(NewProjectElevationPlanUnitTypePO po) {
        removeSelectedUnitTypes(po);
        selectedUnitTypes.add(po);
    }

    private void updateSeekBarValue() {
        // lowestPrice and highestPrice both at -1 means no price is known, so the bar is disabled
        // and shows "N.A".
        if (lowestPrice == -1 && highestPrice == -1) {
            lowestPriceTV.setText("N.A");
            highestPriceTV.setText("N.A");
            desiredPriceTV.setText("N.A");
            priceSB.setEnabled(false);
        } else {
            Log.e("highestPrice", highestPrice + "");
            Log.e("lowestPrice", lowestPrice + "");
            Log.e("desiredPrice", desiredPrice + "");
            priceSB.setEnabled(true);
            // One seek bar step is 1000 price units, and integer division drops the remainder. For
            // lowest 800000 and highest 1250000, max is 450. A desired price of 1000000 gives
            // progress 200.
            int max = (highestPrice - lowestPrice) / 1000;
            priceSB.setMax(max);
            // A desired price that is unset (below 0), equal to the highest or above it snaps to
            // the top of the bar, and desiredPrice is rewritten to highestPrice.
            if (desiredPrice >= 0 && desiredPrice < highestPrice) {
                int progress = (desiredPrice - lowestPrice) / 1000;
                priceSB.setProgress(progress);
            } else {
                priceSB.setProgress(max);
                desiredPrice = highestPrice;
            }

            lowestPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            lowestPrice + ""));
            highestPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            highestPrice + ""));
            desiredPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            desiredPrice + ""));
        }
    }

    private void detemineHighestLowestPriceFromFilteredStatus() {
        String selectedStatus = "";
        for (View cell : ProjectInformationMainActivity.cellLayoutList) {
            if (cell.getTag() == null) {
                continue;
            }
            String tag = cell.getTag().toString();
            // Every tagged cell must contain the divider: if it is missing, indexOf returns -1 and
            // substring(0, -1) throws. The status is the text before the first divider.
            selectedStatus = tag.substring(0,
                    tag.indexOf(UNIT_CELL_TAG_DIVIDER));
            // An empty selectedFilterStatus matches every status, so all priced cells count toward
            // the range.
            if (selectedStatus.equals(selectedFilterStatus) || "".equals(selectedFilterStatus)) {
                // The price is the text after the last divider. For a tag "S{}X{}1250000" the
                // status is "S" and the price is 1250000.
                String subString = tag.substring(
                        tag.lastIndexOf(UNIT_CELL_TAG_DIVIDER)
                                + UNIT_CELL_TAG_DIVIDER.length(), tag.length());
                // Cells whose tail is not an integer are skipped and do not affect the price
                // range.
                if (StringUtil.isInteger(subString)) {
                    int price = Integer.parseInt(subString);
                    determineHighestLowestPrice(price);
                }
            }
        }
    }

    /**
     * Only the axis each header scrolls along gets its pivot reset.
     */
    public void setToTopPosition() {
        unitsContainer.setPivotX(0);
        unitsContainer.setPivotY(0);

        stackContainer.setPivotX(0);
        levelContainer.setPivotY(0);
    }

    /**
     * Pivots at 0 make scaling grow from the top-left corner. The stack header scales from its
     * left edge and the level header from its top, so both stay lined up with the units grid.
     */
    @Override
    public void zoomToScale(float scale) {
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
    }

    /**
     * Turns the view's current position and size, scaled, into margins and size. This only takes
     * effect on a later layout pass.
     */
    protected void onUpdateScale(float scale, View view) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        params.leftMargin = (int) (view.getX() * scale);
        params.topMargin = (int) (view.getY() * scale);
        params.width = (int) (view.getWidth() * scale);
        params.height = (int) (view.getHeight() * scale);
    }

    private void showMarkSpecialInd(Point p) {
        specialIndPopUpLayout.setX(p.x);
        specialIndPopUpLayout.setY(p.y);
        showHideMarkSpecialIndPopup();
    }

    /**
     * Toggles visibility. Calling it twice restores the previous state.
     */
    private void showHideMarkSpecialIndPopup() {
        markSpecialPopupShowed = !markSpecialPopupShowed;
        specialIndPopUpLayout.setVisibility(!markSpecialPopupShowed ? View.INVISIBLE : View.VISIBLE);
    }

    private void showAdvancedOptionMenu(Point p) {
        Log.e("Point X", p.x + "");
        Log.e("Point Y", p.y + "");
        advancedOptionLinearLayout.setX(p.x);
        advancedOptionLinearLayout.setY(p.y);
        showHideAdvancedOptionMenu();
    }

    /**
     * Sets the menu state explicitly. Both this and the toggle below reset the menu to its
     * selection list and hide the currency list.
     */
    private void showAdvancedOptionMenu(boolean show) {
        advancedOptionMenuShowed = show;
        advancedOptionLinearLayout.setVisibility(advancedOptionMenuShowed ? View.VISIBLE : View.INVISIBLE);
        advancedOptionMenuSelectionLL.setVisibility(View.VISIBLE);
        changeCurrencyLL.setVisibility(View.GONE);
    }

    private void showHideAdvancedOptionMenu() {
        advancedOptionMenuShowed = !advancedOptionMenuShowed;
        advancedOptionLinearLayout.setVisibility(advancedOptionMenuShowed ? View.VISIBLE : View.INVISIBLE);
        advancedOptionMenuSelectionLL.setVisibility(View.VISIBLE);
        changeCurrencyLL.setVisibility(View.GONE);
    }

    /**
     * Scales a view and all its descendants in place from their current measured size, so a view
     * not yet laid out gets width and height 0. Applying a factor twice compounds it: 1.5 then 1.5
     * gives 2.25.
     */
    private void resize(View view, float scaleFactor) {
        if (view == null) {
            return;
        }
        int refChildWidth = view.getWidth();
        int refChildHeight = view.getHeight();
        // resize text size
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            float textSize = tv.getTextSize();
            // Text size is read in pixels and written back in pixels, so the scale is not
            // reapplied through density.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * scaleFactor));
        }

        // assume all view has marginLayoutParams
        view.getLayoutParams().width = Math.round(refChildWidth * scaleFactor);
        view.getLayoutParams().height = Math.round(refChildHeight * scaleFactor);
        // Every view in the tree must carry MarginLayoutParams, otherwise this cast throws.
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        vlp.rightMargin = Math.round(vlp.rightMargin * scaleFactor);
        vlp.bottomMargin = Math.round(vlp.bottomMargin * scaleFactor);
        vlp.leftMargin = Math.round(vlp.leftMargin * scaleFactor);
        vlp.topMargin = Math.round(vlp.topMargin * scaleFactor);
        view.setPadding(Math.round(view.getPaddingLeft() * scaleFactor), Math.round(view.getPaddingTop() * scaleFactor), Math.round(view.getPaddingRight() * scaleFactor), Math.round(view.getPaddingBottom() * scaleFactor));
        if(view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                resize(((ViewGroup)view).getChildAt(i), scaleFactor);
            }
        }
    }

    /**
     * The block name is stored under the key "blockName".
     */
    private Map<String, ?> createSelectedUnitItem(String block) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("blockName", block);
        return item;
    }

    /**
     * The box is moved before the toggle, so a hide also repositions it.
     */
    private void popUpBlkDropDown(int x, int y) {
        blkDropDownBox.setX(x);
        blkDropDownBox.setY(y);

        if (blkDropDownBox.getVisibility() == View.VISIBLE) {
            blkDropDownBox.setVisibility(View.GONE);
        } else {
            blkDropDownBox.setVisibility(View.VISIBLE);
        }
    }

    private class LoadLastStateTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = UIUtil.getProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // loadLastState runs on the UI thread. The one-second sleep keeps the progress dialog
            // visible for at least that long.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadLastState();
                }
            });

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

        }

    }

    public class PopulateElevationPlanAllBlockTask extends
            AsyncTask<Void, Void, Void> {

        List<NewProjectElevationPlanBlockPO> epBlocks;
        boolean showProgressBar = false;

        public PopulateElevationPlanAllBlockTask(
                List<NewProjectElevationPlanBlockPO> epBlks,
                boolean showProgress) {
            this.epBlocks = epBlks;
            this.showProgressBar = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity).showProgressDialog(
                        "Please wait...", "Loading...");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Unlike PopulateElevationPlanTask, this task calls populateElevationPlanForAllBlocks
            // on the background thread.
            populateElevationPlanForAllBlocks(epBlocks);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity)
                        .hideProgressDialog();
            }
            // Finishing this task also clears the isLoading guard used by
            // PopulateElevationPlanTask.
            isLoading = false;
        }

    }

    public class PopulateElevationPlanTask extends AsyncTask<Void, Void, Void> {

        boolean showProgressBar = false;

        NewProjectElevationPlanBlockPO blockPO;

        List<NewProjectElevationPlanBlockPO> blocks;

        boolean forAllBlocks = false;

        public PopulateElevationPlanTask(NewProjectElevationPlanBlockPO blockPO,
                                         boolean showProgressBar) {
            this.blockPO = blockPO;
            this.showProgressBar = showProgressBar;
        }

        public PopulateElevationPlanTask(
                List<NewProjectElevationPlanBlockPO> blocks,
                boolean showProgressBar) {
            this.blocks = blocks;
            this.showProgressBar = showProgressBar;
            this.forAllBlocks = true;
        }

        @Override
        protected void onPreExecute() {
            // Only one load runs at a time. A task started while isLoading is set cancels itself,
            // and AsyncTask then skips its onPostExecute, so the running task keeps ownership of
            // isLoading.
            if (!isLoading) {
                if (showProgressBar) {
                    ((ProjectInformationMainActivity) activity)
                            .showProgressDialog("Please wait...", "Loading...");
                }
                isLoading = true;
            } else {
                this.cancel(true);
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The block rendering touches views, so it is posted to the UI thread. doInBackground
            // only waits.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (forAllBlocks) {
                        populateElevationPlanForAllBlocks(blocks);
                    } else {
                        // A units container already held by the activity is reused instead of
                        // rebuilding the block plan.
                        if(ProjectInformationMainActivity.unitsContainer == null) {
                            populateElevationPlan(blockPO);
                        }else{
                            if(ProjectInformationMainActivity.unitsContainer != null)
                                unitsContainer = ProjectInformationMainActivity.unitsContainer;
                        }
                    }
                }
            });

            try {
                // Keeps the progress dialog up and isLoading set for about 3 seconds after the
                // work is posted.
                Thread.sleep(3000);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity)
                        .hideProgressDialog();
            }

            isLoading = false;

        }

    }

}
