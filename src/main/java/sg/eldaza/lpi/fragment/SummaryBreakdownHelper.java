package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.GraphUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByStatusPO;

/**
 * Helper class to generate graphs for Summary Breakdown in Summary page.
 *
 */
public class SummaryBreakdownHelper {

    /**
     * This method generates Breakdown by Price graph
     *
     * @param context       of the caller
     * @param summaryList list containing Breakdown by price data
     * @return GraphicalView containing Breakdown by price graph
     */
    public static GraphicalView generatePriceBreakdownGraph(Context context, List<SummaryBreakdownByPricePO> summaryList) {

        // String array containing HiPrice and LowPrice
        String[] titles = new String[]{context.getString(R.string.summary_hiPrice), context.getString(R.string.summary_lowPrice)};

        // A list of double array containing hi and low prices
        List<double[]> values = new ArrayList<>();
        // One array per series, indexed by position in summaryList, in the same order as titles
        // and colors.
        values.add(new double[summaryList.size()]);
        values.add(new double[summaryList.size()]);

        // Fill in the prices (in thousands) and get highest value of HiPrice
        int position = 0;
        // Tracks the largest maximum price in thousands, for example 1,250,000 becomes 1250, so
        // the y axis can be sized above the tallest bar.
        int tempHighValue = 0;
        for (SummaryBreakdownByPricePO obj : summaryList) {
            if (StringUtil.isInteger(obj.getMaxPrice())) {
                // Integer division drops the remainder, so 999 becomes 0 and 1,999,999 becomes
                // 1999.
                if ((Integer.parseInt(obj.getMaxPrice()) / 1000) > tempHighValue)
                    tempHighValue = Integer.parseInt(obj.getMaxPrice()) / 1000;
            }
            // Prices are stored in thousands to match the "$#,##0K" value format. A price that
            // fails the check is plotted as 0.
            values.get(0)[position] = StringUtil.isDouble(obj.getMaxPrice())?(int) (Double.parseDouble(obj.getMaxPrice())/1000): 0 ;
            values.get(1)[position] = StringUtil.isDouble(obj.getMinPrice())? (int) (Double.parseDouble(obj.getMinPrice()) /1000): 0;
            position++;
        }

        // Colors to use here for series
        int[] colors = new int[]{Color.RED, Color.BLUE};

        // Create a multiple renderer
        XYMultipleSeriesRenderer renderer = buildMultiRenderer(summaryList.size(), colors, new DecimalFormat("$#,##0K"));

        // Setting y axis max value so that graph will have empty space on top to avoid labels from cut off
        renderer.setYAxisMax(tempHighValue + 3000);

        // Set the width of the bar
        renderer.setBarWidth(20);

        // Insert X labels
        position = 1;
        // Labels start at x = 1 to line up with the bars, which buildDataset places at x = 1 to n.
        for (SummaryBreakdownByPricePO obj : summaryList) {
            // Setting getyLabel as a text label
            renderer.addXTextLabel(position, getNewStringWithNextLine(obj.getyLabel()));
            position++;
        }

        // Prepare dataset for the graph
        XYMultipleSeriesDataset dataset = buildDataset(titles, values);

        return GraphUtil.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * Return a String to display on new line in graph
     *
     * @param label to process
     * @return String with new line character before the third word
     */
    private static String getNewStringWithNextLine(String label) {
        // A null label throws a NullPointerException here. An empty label gives " ".
        String[] array = label.split(" ");
        String newLabel = "";
        for(int count = 0; count < array.length; count++){
            if(count == 2){
                // The line break goes before the third word, so "3 Room Flat Unit" becomes "3 Room
                // \nFlat Unit ". Every word keeps a trailing space.
                newLabel += "\n";
            }
            newLabel += array[count] + " ";
        }
        return newLabel;
    }

    /**
     * This method generates Breakdown by Availability graph
     *
     * @param context       of the caller
     * @param byStatusPOList list containing Breakdown by Availability data
     * @return GraphicalView containing Breakdown by Availability graph
     */
    public static GraphicalView generateAvailabilityBreakdownGraph(Context context, List<SummaryBreakdownByStatusPO> byStatusPOList) {
        //String array containing Available, Sold and Reserved
        String[] titles = new String[]{context.getString(R.string.summary_available), context.getString(R.string.summary_sold), context.getString(R.string.summary_reserved)};
        //A list of double array containing all data required by renderer
        List<double[]> values = new ArrayList<>();
        // Three arrays in the order Available, Sold, Reserved, matching titles and the green, red
        // and yellow colors.
        values.add(new double[byStatusPOList.size()]);
        values.add(new double[byStatusPOList.size()]);
        values.add(new double[byStatusPOList.size()]);

        //Fill in the counts and get highest value of Availability/Sold/Reserve
        int position = 0;
        // Holds the largest count across all three statuses, so the y axis fits the tallest bar of
        // any series.
        int xHighestValue = 0;
        for (SummaryBreakdownByStatusPO obj : byStatusPOList) {
            values.get(0)[position] = obj.getAvailableCount();
            values.get(1)[position] = obj.getSoldCount();
            values.get(2)[position] = obj.getReservedCount();

            if (obj.getAvailableCount() > xHighestValue) xHighestValue = obj.getAvailableCount();
            if (obj.getSoldCount() > xHighestValue) xHighestValue = obj.getSoldCount();
            if (obj.getReservedCount() > xHighestValue) xHighestValue = obj.getReservedCount();
            position++;
        }
        //Colors to use here for series
        int[] colors = new int[]{Color.GREEN, Color.RED, Color.YELLOW};

        //Create a multiple renderer
        XYMultipleSeriesRenderer renderer = buildMultiRenderer(byStatusPOList.size(), colors, NumberFormat.getIntegerInstance());
        //Setting y axis max value so that graph will have empty space on top to avoid labels from cut off
        renderer.setYAxisMax(xHighestValue + 20);

        //set the width of the bar
        renderer.setBarWidth(20);

        //Insert X labels
        position = 1;
        for (SummaryBreakdownByStatusPO obj : byStatusPOList) {
            //Setting getyLabel as a text label
            renderer.addXTextLabel(position, getNewStringWithNextLine(obj.getyLabel()));
            position++;
        }

        //Prepare dataset for the graph
        XYMultipleSeriesDataset dataset = buildDataset(titles, values);

        return GraphUtil.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
    }

    /**
     * Build a XYMultipleSeriesRenderer for graph to be rendered
     *
     * @param dataSize           number of data points, used for the pan limits
     * @param colors             to be applied on each of the series
     * @param numberFormat format of the values shown on the graph
     * @return XYMultipleSeriesRenderer with all the information set and ready to append data to be rendered
     */
    private static XYMultipleSeriesRenderer buildMultiRenderer(int dataSize, int[] colors, NumberFormat numberFormat) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(12);
        renderer.setLegendTextSize(14);

        // Series renderers are added in color order. Series i of the dataset is drawn with
        // colors[i], so colors must have one entry per title.
        for (int color : colors) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);

            //Set values on the graph
            r.setChartValuesTextAlign(Paint.Align.LEFT);
            r.setChartValuesTextSize(13);
            r.setDisplayChartValues(true);

            //Set the format of the text on the graph
            r.setChartValuesFormat(numberFormat);
        }

        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setXAxisMin(0);
        // Shows x from 0 to 4 at a time. Panning along x up to dataSize + 1 reveals the remaining
        // bars.
        renderer.setXAxisMax(4);

        //Label color on the graph
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0,Color.BLACK);

        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        renderer.setShowLegend(false);
        renderer.setPanEnabled(true, false);
        // Limits are {xMin, xMax, yMin, yMax}. Pan stops one unit past the last bar, which sits at
        // x = dataSize.
        renderer.setPanLimits(new double[] {0,dataSize+1,0,0});
        // Margins are {top, left, bottom, right}. The 90 px bottom margin leaves room for the
        // two-line x labels.
        renderer.setMargins(new int[]{0, 0, 90, 0});
        renderer.setZoomEnabled(false, false);
        // Hides the numeric x labels, so only the text labels added by the callers appear.
        renderer.setXLabels(0);
        // This replaces the CENTER alignment set above. RIGHT is the alignment in effect.
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setBarSpacing(0.3);
        return renderer;
    }

    /**
     * Build a XYMultipleSeriesDataset with data and series information
     *
     * @param titles String array of titles for the series
     * @param values A list of double array containing values
     * @return a XYMultipleSeriesDataset data set
     */
    private static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Only titles.length series are built, so values must hold at least that many arrays.
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            for (double value : v) {
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }
}
