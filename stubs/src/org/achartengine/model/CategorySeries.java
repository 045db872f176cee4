// Stand-in for achartengine's org.achartengine.model.CategorySeries (chart library not served by
// any registry we reach): a titled list of values, convertible to an XYSeries.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String mTitle;
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public synchronized void add(double value) {
		mValues.add(value);
	}

	/**
	 * The values as points at x = 1, 2, ... in the order they were added.
	 */
	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		int x = 0;
		for (double value : mValues) {
			series.add(++x, value);
		}
		return series;
	}
}
