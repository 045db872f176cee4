package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.CountriesPO;

/**
 * Spinner adapter over CountriesPO items. Each row shows the country's label (getValue); the code
 * (getName) is what the caller reads back from getItem.
 */
public class CountrySpinnerAdapter<T> extends ArrayAdapter<T> {

	private Context context;
	private int resource;
	private int dropDownResource;

	/**
	 * The list is kept by reference, so items the caller adds to it later show after
	 * notifyDataSetChanged.
	 */
	public CountrySpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.dropDownResource = resource;
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		this.dropDownResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, resource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, dropDownResource);
	}

	/**
	 * The layout holds a TextView with id spinnertext (it may be the root itself).
	 */
	private View createView(int position, View convertView, ViewGroup parent, int layout) {
		View view = convertView;
		if (view == null) {
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.spinnertext);
		textView.setText(getLabel(getItem(position)));
		return view;
	}

	protected String getLabel(T item) {
		return ((CountriesPO) item).getValue();
	}
}
