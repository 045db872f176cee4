package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Plain one-line list of strings. Each row is android.R.layout.simple_list_item_1, so the text
 * sits in a TextView with id android.R.id.text1, where item click listeners read it back.
 */
public class SimpleListViewAdapter extends ArrayAdapter<String> {

	public SimpleListViewAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
	}
}
