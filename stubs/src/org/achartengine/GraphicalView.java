// Stand-in for achartengine's org.achartengine.GraphicalView (chart library not served by any
// registry we reach): a View that paints its BarChart and, where the renderer allows panning along
// x, moves the visible x range with a horizontal drag, within the renderer's pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final BarChart mChart;
	private final Paint mPaint = new Paint();
	private float mLastX;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mChart.draw(canvas, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XYMultipleSeriesRenderer r = mChart.getRenderer();
		if (!r.isPanXEnabled() || Double.isNaN(r.getXAxisMin()) || Double.isNaN(r.getXAxisMax())) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int[] margins = r.getMargins();
			int plotWidth = Math.max(1, getWidth() - margins[1] - margins[3]);
			double dx = (mLastX - event.getX()) * (r.getXAxisMax() - r.getXAxisMin()) / plotWidth;
			double[] limits = r.getPanLimits();
			if (limits != null) {
				if (r.getXAxisMax() + dx > limits[1]) dx = limits[1] - r.getXAxisMax();
				if (r.getXAxisMin() + dx < limits[0]) dx = limits[0] - r.getXAxisMin();
			}
			r.setXAxisMin(r.getXAxisMin() + dx);
			r.setXAxisMax(r.getXAxisMax() + dx);
			mLastX = event.getX();
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
