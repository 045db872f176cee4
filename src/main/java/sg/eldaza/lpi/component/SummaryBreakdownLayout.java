/*
 * A layout that fills its inflated children from breakdown data: status counts and price figures
 * go into text views, each row list gets an adapter, and SummaryBreakdownHelper builds the graph
 * views that are added to container layouts. Every child is found by id, so the populate methods
 * need the matching layout already inflated, and each one fills only the ids it names. None of
 * them removes earlier children, so calling one twice adds a second graph to the same container.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.SummaryBreakdownByPriceAdapter;
import sg.eldaza.lpi.adapter.SummaryBreakdownByStatusAdapter;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.lpi.fragment.SummaryBreakdownHelper;

public class SummaryBreakdownLayout extends LinearLayout {
	private Context context;

	public SummaryBreakdownLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SummaryBreakdownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SummaryBreakdownLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Totals come from the single summary object and the rows and graph from the per-status list,
	 * so the two inputs are expected to describe the same data.
	 */
	public void populateDataForAvailablityBreakdown(SummaryBreakdownByStatusPO summaryTotalCountPO, List<SummaryBreakdownByStatusPO> byStatusPOList){
		((TextView) findViewById(R.id.textView_reservedCount)).setText(String.valueOf(summaryTotalCountPO.getReservedCount()));
		((TextView) findViewById(R.id.textView_soldCount)).setText(String.valueOf(summaryTotalCountPO.getSoldCount()));
		((TextView) findViewById(R.id.textView_availableCount)).setText(String.valueOf(summaryTotalCountPO.getAvailableCount()));
		((TextView) findViewById(R.id.textView_totalCount)).setText(String.valueOf(summaryTotalCountPO.getTotalCount()));
		
		ListView byStatusListView = (ListView)findViewById(R.id.listView_bystatus);
		SummaryBreakdownByStatusAdapter byStatusAdapter = new SummaryBreakdownByStatusAdapter(context, byStatusPOList);
		byStatusListView.setAdapter(byStatusAdapter);
		
		View graphView = SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(context, byStatusPOList);
		((RelativeLayout)findViewById(R.id.relativeLayout_availabilityGraph)).addView(graphView);
		
		// The sizes are set only after addView, because addView gives a view default layout params
		// when it has none; before that getLayoutParams could return null.
		graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Each price figure shows "N.A" when it is null or empty and is otherwise passed to
	 * formatPriceComma; the graph keeps the size the container assigns.
	 */
	public void populateDataForPriceBreakdown(List<SummaryBreakdownByPricePO> completeList,SummaryBreakdownByPricePO totalBreakdownPO, List<String> entityTypes){
		ListView byPriceListView = (ListView)findViewById(R.id.listView_byprice);
		SummaryBreakdownByPriceAdapter byStatusAdapter = new SummaryBreakdownByPriceAdapter(context, completeList);
		byPriceListView.setAdapter(byStatusAdapter);
		
		((TextView) findViewById(R.id.textView_totalAvgPSF)).setText(StringUtil.isNullOrEmpty(totalBreakdownPO.getAvgPSF()) ? "N.A" : NumberUtil.formatPriceComma(totalBreakdownPO.getAvgPSF()));
		((TextView) findViewById(R.id.textView_minPrice)).setText(StringUtil.isNullOrEmpty(totalBreakdownPO.getMinPrice()) ? "N.A" : NumberUtil.formatPriceComma(totalBreakdownPO.getMinPrice()));
		((TextView) findViewById(R.id.textView_maxPrice)).setText(StringUtil.isNullOrEmpty(totalBreakdownPO.getMaxPrice()) ? "N.A" : NumberUtil.formatPriceComma(totalBreakdownPO.getMaxPrice()));
		
		View graphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(context, completeList);
		((RelativeLayout)findViewById(R.id.relativeLayout_priceGraph)).addView(graphView);
	}
	
	/**
	 * Unlike populateDataForPriceBreakdown, this draws into the relativeLayout_graph container and
	 * stretches the graph to fill it.
	 */
	public void populateDataForPriceGraphBreakdown(List<SummaryBreakdownByPricePO> completeList){
		View graphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(context, completeList);
		((RelativeLayout)findViewById(R.id.relativeLayout_graph)).addView(graphView);
		
		graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * summaryTotalCountPO is not read; only the list feeds the graph.
	 */
	public void populateDataForAvailabilityGraph(SummaryBreakdownByStatusPO summaryTotalCountPO, List<SummaryBreakdownByStatusPO> byStatusPOList){
		View graphView = SummaryBreakdownHelper.generateAvailabilityBreakdownGraph(context, byStatusPOList);
		((RelativeLayout)findViewById(R.id.relativeLayout_availabilityGraph)).addView(graphView);
		
		graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}
}
