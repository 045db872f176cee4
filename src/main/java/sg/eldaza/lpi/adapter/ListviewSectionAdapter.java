/*
 * Renders amenity key/value pairs as a sectioned list. A pair whose key equals "category",
 * ignoring case, becomes a non-clickable section header showing its value, and any other pair
 * becomes an entry row with the value as its title. A fresh view is inflated on each call from one
 * of the two layouts.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.AmentyKeyValuePair;

public class ListviewSectionAdapter extends ArrayAdapter<AmentyKeyValuePair> {
	private Context context;
	private List<AmentyKeyValuePair> items;
	private LayoutInflater vi;

	public ListviewSectionAdapter(Context context,
			List<AmentyKeyValuePair> amenties) {
		super(context, 0, amenties);
		this.context = context;
		this.items = amenties;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is returned unchanged only when the item is null; otherwise it is replaced,
		// because a recycled view may have the other layout.
		View v = convertView;
		final AmentyKeyValuePair i = items.get(position);
		String type = i != null ? i.getKey() : null;

		if (i != null) {
			if (type.equalsIgnoreCase("category")) {
				System.out.println("equal with category");
				// Inflated without a parent, so the layout parameters of the row's root are
				// dropped.
				v = vi.inflate(R.layout.list_item_section, null);

				// section headers are not clickable
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(i.getValue());
			} else {
				v = vi.inflate(R.layout.list_item_entry, null);
				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				// A missing title view leaves the entry blank instead of failing.
				if (title != null) {
					title.setText(i.getValue());
				}
			}
		}
		return v;
	}
}
