/*
 * Binds each SummaryBreakdownByPricePO to a row showing its average PSF, minimum and maximum price
 * and y label, with alternating row colours. Views are cached in a ViewHolder kept in the row's
 * tag. Each price shows "N.A." when absent, and otherwise goes through
 * NumberUtil.formatPriceComma.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;

/**
 * The Summary Breakdown by Price listview adapter
 *
 *
 */
public class SummaryBreakdownByPriceAdapter extends BaseAdapter {
    private Context context;
    private List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList;

    /**
     * Create a summary breakdown by price adapter
     *
     *
     * @param context
     * @param summaryBreakdownByPriceList
     */
    public SummaryBreakdownByPriceAdapter(Context context, List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList) {
        this.context = context;
        this.summaryBreakdownByPriceList = summaryBreakdownByPriceList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return summaryBreakdownByPriceList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return summaryBreakdownByPriceList.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_by_price_row, parent, false);
            viewholder = new ViewHolder();
            viewholder.avgPSFTV = (TextView) convertView.findViewById(R.id.textView_avgPsf);
            viewholder.minPriceTV = (TextView) convertView.findViewById(R.id.textView_minPrice);
            viewholder.maxPriceTV = (TextView) convertView.findViewById(R.id.textView_maxPrice);
            viewholder.yLabelTV = (TextView) convertView.findViewById(R.id.textView_yLabel);
            viewholder.containerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_container);
            convertView.setTag(viewholder);
        }
        else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        SummaryBreakdownByPricePO byPricePO = summaryBreakdownByPriceList.get(position);
        // Each price falls back to "N.A." when StringUtil.isNullOrEmpty holds, so the formatter
        // only receives values that pass that check.
        viewholder.avgPSFTV.setText(StringUtil.isNullOrEmpty(byPricePO.getAvgPSF()) ? "N.A." : NumberUtil.formatPriceComma(byPricePO.getAvgPSF()));
        viewholder.minPriceTV.setText(StringUtil.isNullOrEmpty(byPricePO.getMinPrice()) ? "N.A." : NumberUtil.formatPriceComma(byPricePO.getMinPrice()));
        viewholder.maxPriceTV.setText(StringUtil.isNullOrEmpty(byPricePO.getMaxPrice()) ? "N.A." : NumberUtil.formatPriceComma(byPricePO.getMaxPrice()));
        // String.valueOf turns the y label into text whatever its type.
        viewholder.yLabelTV.setText(String.valueOf(byPricePO.getyLabel()));
        // Even positions (0, 2, 4) take summaryOddRow and odd positions take summaryEvenRow, so
        // the first row, counted from one, is the odd row. The colour is set on every bind so
        // recycled rows keep the stripes in step.
        viewholder.containerLayout.setBackgroundColor(this.context.getResources().getColor(
                (position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow)));
        return convertView;
    }

    /**
     * View holder for a price breakdown row.
     */
    private static class ViewHolder {
       private TextView avgPSFTV;
       private TextView minPriceTV;
       private TextView maxPriceTV;
       private TextView yLabelTV;
       private LinearLayout containerLayout;
   }
}
