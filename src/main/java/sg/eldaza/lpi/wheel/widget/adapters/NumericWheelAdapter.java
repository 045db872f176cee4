/*
 * Maps a wheel position to minValue plus that position, shown as decimal text, over the inclusive
 * range from minValue to maxValue.
 */
package sg.eldaza.lpi.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over the integers minValue..maxValue (both included); item 0 is minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// The +1 counts both ends: 1 to 12 gives 12 items, and index 11 shows "12".
		return maxValue - minValue + 1;
	}
}
