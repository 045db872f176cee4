package sg.eldaza.lpi.adapter;

import android.content.Context;

import java.util.List;

import sg.eldaza.lpi.domain.PropertyTypeClassificationsPO;

/**
 * Spinner adapter over PropertyTypeClassificationsPO items. Each row shows the property type's
 * label (getValue); the code (getName) is what the caller reads back from getItem.
 */
public class PropertyTypeSpinnerAdapter<T> extends CountrySpinnerAdapter<T> {

	public PropertyTypeSpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	@Override
	protected String getLabel(T item) {
		return ((PropertyTypeClassificationsPO) item).getValue();
	}
}
