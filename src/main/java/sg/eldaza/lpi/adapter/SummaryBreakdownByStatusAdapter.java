/*
 * Binds each SummaryBreakdownByStatusPO to a row showing its reserved, sold, available and total
 * unit counts and its y label, with alternating row colours. The total is read from the PO, not
 * summed here. Views are cached in a ViewHolder kept in the row's tag.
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
import sg.eldaza.lpi.domain.SummaryBreakdownByStatusPO;

/**
 * The Summary Breakdown by Status listview adapter
 *
 *
 */
public class SummaryBreakdownByStatusAdapter extends BaseAdapter {
    private Context context;
    private List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList;

    /**
     * Keeps the list by reference; the adapter only reads it.
     */
    public SummaryBreakdownByStatusAdapter(Context context, List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList) {
        this.context = context;
        this.summaryBreakdownByStatusList = summaryBreakdownByStatusList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return summaryBreakdownByStatusList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return summaryBreakdownByStatusList.get(position);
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
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_by_status_row, parent, false);
            viewholder = new ViewHolder();
            viewholder.reservedTV = (TextView) convertView.findViewById(R.id.textView_reserved);
            viewholder.soldTV = (TextView) convertView.findViewById(R.id.textView_sold);
            viewholder.availableTV = (TextView) convertView.findViewById(R.id.textView_available);
            viewholder.totalTV = (TextView) convertView.findViewById(R.id.textView_total);
            viewholder.yLabelTV = (TextView) convertView.findViewById(R.id.textView_yLabel);
            viewholder.containerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_container);
            convertView.setTag(viewholder);
        }
        else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        SummaryBreakdownByStatusPO byStatusPO = summaryBreakdownByStatusList.get(position);
        // Counts go through String.valueOf because, if a count is an int, setText would take it as
        // a string resource id instead of text.
        viewholder.reservedTV.setText(String.valueOf(byStatusPO.getReservedCount()));
        viewholder.soldTV.setText(String.valueOf(byStatusPO.getSoldCount()));
        viewholder.availableTV.setText(String.valueOf(byStatusPO.getAvailableCount()));
        viewholder.totalTV.setText(String.valueOf(byStatusPO.getTotalCount()));
        viewholder.yLabelTV.setText(String.valueOf(byStatusPO.getyLabel()));
        // Even positions (0, 2, 4) get summaryOddRow and odd positions get summaryEvenRow, as in
        // the price breakdown adapter. The colour is set on every bind so recycled rows take the
        // right colour.
        viewholder.containerLayout.setBackgroundColor(this.context.getResources().getColor((position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow)));
        return convertView;
    }

    /**
     * View holder for a status breakdown row.
     */
    private static class ViewHolder {
        private TextView reservedTV;
        private TextView soldTV;
        private TextView availableTV;
        private TextView totalTV;
        private TextView yLabelTV;
        private LinearLayout containerLayout;
    }
}
