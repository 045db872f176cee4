// Stand-in for achartengine's org.achartengine.chart.BarChart (chart library not served by any
// registry we reach). It paints plain vertical bars inside the renderer's margins: a y axis with
// five value labels, one bar per point (DEFAULT puts the series side by side, STACKED draws them
// at the same x, one over the other), the chart values above the bars and the x text labels under
// the axis. Orientation, legend, titles and zoom settings are kept by the renderer but not drawn.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class BarChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
		mType = type;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	public void draw(Canvas canvas, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] margins = r.getMargins();
		int left = margins[1], top = margins[0], right = width - margins[3], bottom = height - margins[2];
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(r.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);

		// Bounds the renderer leaves unset come from the data.
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMaxY = 0, dataMinY = 0;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		double xMin = Double.isNaN(r.getXAxisMin()) ? dataMinX - 1 : r.getXAxisMin();
		double xMax = Double.isNaN(r.getXAxisMax()) ? dataMaxX + 1 : r.getXAxisMax();
		double yMin = Double.isNaN(r.getYAxisMin()) ? dataMinY : r.getYAxisMin();
		double yMax = Double.isNaN(r.getYAxisMax()) ? dataMaxY : r.getYAxisMax();
		if (!(xMax > xMin)) xMax = xMin + 1;
		if (!(yMax > yMin)) yMax = yMin + 1;
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		// Axes and y labels
		float labelsSize = r.getLabelsTextSize();
		paint.setTextSize(labelsSize);
		paint.setColor(r.getLabelsColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(r.getYLabelsColor(0));
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i <= 4; i++) {
			double value = yMin + (yMax - yMin) * i / 4;
			canvas.drawText(getLabel(value), left + 2, bottom - (float) ((value - yMin) * yScale) - 2, paint);
		}

		// Bars and x labels are clipped at the sides, so a panned chart hides what is off range.
		canvas.save();
		canvas.clipRect(left, 0, right, height);
		int seriesCount = mDataset.getSeriesCount();
		float barWidth = r.getBarWidth() > 0 ? r.getBarWidth()
				: xScale / 2 / (mType == Type.STACKED ? 1 : Math.max(1, seriesCount));
		float base = bottom - (float) ((Math.max(yMin, Math.min(0, yMax)) - yMin) * yScale);
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float cx = left + (float) ((series.getX(i) - xMin) * xScale);
				if (mType == Type.DEFAULT) {
					cx += (s - (seriesCount - 1) / 2f) * barWidth;
				}
				double y = series.getY(i);
				float barTop = bottom - (float) ((y - yMin) * yScale);
				paint.setColor(sr.getColor());
				canvas.drawRect(cx - barWidth / 2, Math.min(barTop, base), cx + barWidth / 2, Math.max(barTop, base), paint);
				if (sr.isDisplayChartValues()) {
					paint.setTextSize(sr.getChartValuesTextSize());
					paint.setTextAlign(sr.getChartValuesTextAlign());
					String text = sr.getChartValuesFormat() != null ? sr.getChartValuesFormat().format(y) : getLabel(y);
					canvas.drawText(text, cx, Math.min(barTop, base) - 4, paint);
				}
			}
		}
		paint.setTextSize(labelsSize);
		paint.setTextAlign(r.getXLabelsAlign());
		paint.setColor(r.getXLabelsColor());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			float x = left + (float) ((label.getKey() - xMin) * xScale);
			String[] lines = label.getValue().split("\n");
			for (int i = 0; i < lines.length; i++) {
				canvas.drawText(lines[i], x, bottom + labelsSize * (i + 1) + 4, paint);
			}
		}
		canvas.restore();
	}

	/**
	 * Whole numbers without decimals, e.g. 25.0 gives "25".
	 */
	private static String getLabel(double value) {
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
	}
}
