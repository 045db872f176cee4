// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer (chart library not served
// by any registry we reach): how one series is painted. Only the members the app calls, plus the
// getters BarChart reads.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private Paint.Align mChartValuesTextAlign = Paint.Align.CENTER;
	private float mChartValuesTextSize = 10;
	private boolean mDisplayChartValues;
	private NumberFormat mChartValuesFormat;
	private boolean mFillPoints;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public Paint.Align getChartValuesTextAlign() {
		return mChartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		mChartValuesTextAlign = align;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	/**
	 * Null means the value is shown as a plain number.
	 */
	public NumberFormat getChartValuesFormat() {
		return mChartValuesFormat;
	}

	public void setChartValuesFormat(NumberFormat format) {
		mChartValuesFormat = format;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}
