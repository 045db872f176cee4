// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (chart library
// not served by any registry we reach): the settings of one chart and its series renderers. Only
// the members the app calls, plus the getters BarChart and GraphicalView read. An axis bound left
// unset is NaN and is then taken from the data.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one chart's settings and series renderers as plain fields; orientation, title, axis-title
 * and legend text sizes, legend visibility, y panning, zooming, the x label count and bar spacing
 * can be set, but unlike achartengine's class, which has getters for them, this stub has no getter
 * that returns them.
 */
public class XYMultipleSeriesRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private Orientation mOrientation = Orientation.HORIZONTAL;
	private float mAxisTitleTextSize = 12;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int[] mYLabelsColor = { Color.LTGRAY };
	private int mBackgroundColor = Color.TRANSPARENT;
	private int mMarginsColor = Color.TRANSPARENT;
	private boolean mShowLegend = true;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private double[] mPanLimits;
	private int[] mMargins = { 20, 30, 10, 20 };
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private int mXLabels = 5;
	private double mBarSpacing = 0;
	private float mBarWidth = -1;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor[scale] = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public void setPanEnabled(boolean x, boolean y) {
		mPanXEnabled = x;
		mPanYEnabled = y;
	}

	/**
	 * {xMin, xMax, yMin, yMax}, or null for no limit.
	 */
	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanLimits(double[] limits) {
		mPanLimits = limits;
	}

	/**
	 * {top, left, bottom, right} in pixels.
	 */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		mZoomXEnabled = x;
		mZoomYEnabled = y;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	/**
	 * In pixels; -1 (the default) lets BarChart size the bars from the space between points.
	 */
	public float getBarWidth() {
		return mBarWidth;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}
}
