package sg.eldaza.lpi.common;

import android.content.Context;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphUtil {

	/**
	 * A bar chart view of dataset drawn with renderer; series i uses series renderer i.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return ChartFactory.getBarChartView(context, dataset, renderer, type);
	}
}
