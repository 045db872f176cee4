/*
 * A layout that turns a list of per-status counts into three figures, a total and a graph. Rows
 * are matched on the status codes "A", "R" and "S" for available, reserved and sold; a status with
 * no row stays "0". SummarySummaryHelper builds the graph from those three strings, and each
 * populate method adds it to relativeLayout_graph, which must already be inflated.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.achartengine.GraphicalView;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.SummarySummaryPO;
import sg.eldaza.lpi.fragment.SummarySummaryHelper;

public class SummarySummaryLayout extends LinearLayout {
	private Context context;

	public SummarySummaryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SummarySummaryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SummarySummaryLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Rows whose count is not an integer are skipped, and a later row with the same status
	 * replaces an earlier one. The total sums every integer count, other statuses included: rows
	 * A=5, R=2, S=3 and X=1 show 5, 2, 3 and a total of 11.
	 */
	public void populateData(List<SummarySummaryPO> summaryList){
		String reserved = "0";
		String sold = "0";
		String available = "0";
		int total = 0;
		for(SummarySummaryPO po : summaryList){
			if(StringUtil.isInteger(po.getCount())){
				if("A".equals(po.getStatus())){
					available = po.getCount();
				}else if("R".equals(po.getStatus())){
					reserved = po.getCount();
				}else if ("S".equals(po.getStatus())){
					sold = po.getCount();
				}
				total += Integer.parseInt(po.getCount());
			}
		}
		
		((TextView) findViewById(R.id.textView_available)).setText(available);
		((TextView) findViewById(R.id.textView_reserved)).setText(reserved);
		((TextView) findViewById(R.id.textView_sold)).setText(sold);
		((TextView) findViewById(R.id.textView_total)).setText(String.valueOf(total));

		((RelativeLayout)findViewById(R.id.relativeLayout_graph)).addView(SummarySummaryHelper.generateGraph(context, reserved, sold, available));
	}
	
	/**
	 * Same status matching as populateData but with no text views or total, for layouts that hold
	 * only the graph.
	 */
	public void populateGraphData(List<SummarySummaryPO> summaryList){
		String reserved = "0";
		String sold = "0";
		String available = "0";
		for(SummarySummaryPO po : summaryList){
			if(StringUtil.isInteger(po.getCount())){
				if("A".equals(po.getStatus())){
					available = po.getCount();
				}else if("R".equals(po.getStatus())){
					reserved = po.getCount();
				}else if ("S".equals(po.getStatus())){
					sold = po.getCount();
				}
			}
		}
		
		((RelativeLayout)findViewById(R.id.relativeLayout_graph)).addView(SummarySummaryHelper.generateGraph(context, reserved, sold, available));
	}
	
	/**
	 * Returns the graph without adding it anywhere, and skips the integer check, so each count
	 * string reaches the helper exactly as given.
	 */
	public GraphicalView generateGraph(List<SummarySummaryPO> summaryList){
		String reserved = "0";
		String sold = "0";
		String available = "0";
		for(SummarySummaryPO po : summaryList){
			if("A".equals(po.getStatus())){
				available = po.getCount();
			}else if("R".equals(po.getStatus())){
				reserved = po.getCount();
			}else if ("S".equals(po.getStatus())){
				sold = po.getCount();
			}
		}
		return SummarySummaryHelper.generateGraph(context, reserved, sold, available);
	}
}
