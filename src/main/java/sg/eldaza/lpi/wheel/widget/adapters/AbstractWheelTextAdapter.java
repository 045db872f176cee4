/*
 * Turns a wheel position into a styled, single-line TextView. getItem checks the index against the
 * subclass's getItemsCount, takes the text from getItemText and passes the view to
 * configureTextView; getEmptyItem styles a blank view the same way. A convertView that is a
 * TextView is reused, so styling is applied again on every call and reflects the current size and
 * colour. Data-set observers are kept in a list that is created on the first registration.
 */
package sg.eldaza.lpi.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text wheel adapters: each item is a centred TextView showing getItemText(index).
 * Subclasses may restyle the TextView in configureTextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Default text colour */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	/** Default text size (sp) */
	public static final int DEFAULT_TEXT_SIZE = 24;

	/**
	 * Used only to build a new TextView when no reusable TextView is passed in.
	 */
	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Stays null until registerDataSetObserver first runs; unregisterDataSetObserver checks for
	 * that null so it may be called before any registration.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The text of item index.
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * Text size in sp.
	 */
	public void setTextSize(int textSize) {
		// Affects only views configured afterwards, because configureTextView reads this field on
		// each getItem or getEmptyItem call.
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range positions return null before getItemText is reached, so subclasses only
		// ever see indexes 0 to getItemsCount() - 1.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		CharSequence text = getItemText(index);
		// A null text from the subclass is shown as an empty line, not the word "null".
		textView.setText(text == null ? "" : text);
		configureTextView(textView);
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setText("");
		configureTextView(textView);
		return textView;
	}

	/**
	 * Styles an item: colour, centred, size, bold, one line.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		view.setLines(1);
		// getTextSize returns pixels, so padding scales with screen density: 24 sp at density 2
		// gives 48 px, then 16 px left and right and 8 px above and below.
		int padding = (int) (view.getTextSize() / 3);
		view.setPadding(padding, padding / 2, padding, padding / 2);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
