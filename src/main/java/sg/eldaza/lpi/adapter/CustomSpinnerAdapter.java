package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner adapter with a hint. The hint is kept as one extra item after the real ones and is not
 * counted, so it never appears in the drop-down; selecting position getCount() shows it greyed in
 * the closed spinner. The row layout needs a TextView with id android.R.id.text1.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	private String hintText;

	public CustomSpinnerAdapter(Context context, int layout, String[] items, String hintText) {
		super(context, layout, android.R.id.text1, toList(items, hintText));
		this.hintText = hintText;
	}

	private static List<String> toList(String[] items, String hintText) {
		List<String> list = new ArrayList<String>(Arrays.asList(items));
		list.add(hintText);
		return list;
	}

	@Override
	public int getCount() {
		// the last item is the hint
		return super.getCount() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView textView = (TextView) v.findViewById(android.R.id.text1);
		if (position == getCount()) {
			textView.setText("");
			textView.setHint(hintText);
		}
		return v;
	}
}
