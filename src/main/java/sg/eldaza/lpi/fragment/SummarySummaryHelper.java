package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.GraphUtil;

public class SummarySummaryHelper {

    /**
     * This method generates Summary graph
     *
     * @param context   of the caller
     * @param reserved value
     * @param sold value
     * @param available value
     * @return GraphicalView with Summary Graph
     */
    public static GraphicalView generateGraph(Context context, String reserved, String sold, String available) {

        List<XYSeries> xySeriesList = new ArrayList<>();
        int x = 1;
        // Bars go at x = 1, 3 and 5. Each x += 2 is evaluated before its call. Integer.parseInt
        // throws NumberFormatException for a null or non-numeric count.
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_reserved), x, Integer.parseInt(reserved)));
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_sold), x += 2, Integer.parseInt(sold)));
        xySeriesList.add(createXYSeries(context.getString(R.string.summary_available), x += 2, Integer.parseInt(available)));

        List<XYSeriesRenderer> rendererList = new ArrayList<>();
        // Renderer order must match series order: yellow for reserved, red for sold, green for
        // available.
        rendererList.add(createXYSeriesRenderer(Color.YELLOW));
        rendererList.add(createXYSeriesRenderer(Color.RED));
        rendererList.add(createXYSeriesRenderer(Color.GREEN));

        return generateSummaryGraph(context, xySeriesList, rendererList);
    }

    /**
     * This method create the XYSeries to be added to XYSeries list for the Summary Graph
     *
     * @param title  title of the series
     * @param x X value of the data
     * @param y Y value of the data
     * @return XYSeries data
     */
    public static XYSeries createXYSeries(String title, double x, double y) {
        XYSeries series = new XYSeries(title);
        series.add(x, y);
        return series;
    }

    /**
     * This method create the XYSeriesRenderer to be added to XYSeriesRenderer list for the Summary Graph
     *
     * @param color data are to be paint with using their respective unique colors
     * @return XYSeriesRenderer for the data
     */
    public static XYSeriesRenderer createXYSeriesRenderer(int color) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setChartValuesTextSize(18);
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(true);
        renderer.setChartValuesTextAlign(Paint.Align.LEFT);
        return renderer;
    }

    /**
     * This methods generates a Bar Graph
     *
     * @param context    of the caller
     * @param seriesList list of data for the graph
     * @param rendererList list of renderer such as color of each data
     * @return GraphicalView with Summary graph
     */
    public static GraphicalView generateSummaryGraph(Context context, List<XYSeries> seriesList, List<XYSeriesRenderer> rendererList) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (XYSeries serie : seriesList)
            dataset.addSeries(serie);

        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
        multiRenderer.setAxisTitleTextSize(16);
        multiRenderer.setChartTitleTextSize(20);
        multiRenderer.setLabelsTextSize(15);
        multiRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);

        double highestValue = 0;
        for (XYSeries obj : seriesList){
            // Each series holds a single point, so index 0 gives its x position and its value.
            multiRenderer.addXTextLabel(obj.getX(0), obj.getTitle());
            double y = obj.getY(0);
            if (y > highestValue){
                highestValue = y;
            }
        }

        // Numeric x labels are hidden, so each bar shows only its series title.
        multiRenderer.setXLabels(0);
        multiRenderer.setBarSpacing(2);
        multiRenderer.setBarWidth(40);
        multiRenderer.setMargins(new int[]{0, 0, 65, 0});
        multiRenderer.setXLabelsAlign(Paint.Align.RIGHT);

        for (XYSeriesRenderer obj : rendererList) {
            multiRenderer.addSeriesRenderer(obj);
        }

        // The y axis always starts at 0. The maximum is set below.
        multiRenderer.setYAxisMin(0);

        // Round the y axis max up to the next multiple of the step
        double step = 50;
        // The maximum rounds up to the next multiple of 50: 120 gives 120 % 50 = 20 and 50 - 20 +
        // 120 = 150. An exact multiple still gets a full extra step, so 100 gives 150. All zeros
        // give 50.
        double tempResult = highestValue % step;
        double yAxisMax =  step - tempResult + highestValue;
        multiRenderer.setYAxisMax(yAxisMax);

        multiRenderer.setXAxisMin(0);
        // For three series this is 6, leaving space to the right of the last bar at x = 5.
        multiRenderer.setXAxisMax(seriesList.size() * 2);

        multiRenderer.setLabelsColor(Color.BLACK);
        multiRenderer.setXLabelsColor(Color.BLACK);
        multiRenderer.setYLabelsColor(0,Color.BLACK);

        multiRenderer.setBackgroundColor(Color.TRANSPARENT);
        // An alpha of 0 makes the margins fully transparent.
        multiRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        multiRenderer.setShowLegend(false);
        multiRenderer.setPanEnabled(false, false);
        multiRenderer.setZoomEnabled(false, false);

        // STACKED is used even though each series has one point at its own x, so no bars overlap.
        return GraphUtil.getBarChartView(context, dataset, multiRenderer, BarChart.Type.STACKED);
    }

}
