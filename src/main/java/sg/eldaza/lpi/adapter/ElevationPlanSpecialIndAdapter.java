/*
 * Lists special indicators, each row showing a name, a symbol and a checkbox, and keeps which ones
 * are ticked in checkBoxState, one flag per position, sized from the list passed to the
 * constructor. Touching a row toggles its box and stores the result, and getView redraws each
 * recycled row's box from that array. Callers read the selection through getCheckBoxState.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectSpecialIndPO;

public class ElevationPlanSpecialIndAdapter extends BaseAdapter {
	private Context context;
	private List<NewProjectSpecialIndPO> specialInds;
	private boolean[] checkBoxState;

	public ElevationPlanSpecialIndAdapter(Context context, List<NewProjectSpecialIndPO> specialInds) {
		this.context = context;
		this.specialInds = specialInds;
		// Needs a non-null list; the array starts all false and is not resized if the list later
		// changes length.
		checkBoxState = new boolean[specialInds.size()];

	}

	@Override
	public int getCount() {
		return specialInds.size();
	}

	@Override
	public Object getItem(int position) {
		return specialInds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.elevation_plan_special_ind_popup_row, parent, false);
			viewholder = new ViewHolder();

			viewholder.specialIndNameTV = (TextView) convertView.findViewById(R.id.textView_specialIndName);
			viewholder.specialIndSymbolTV = (TextView) convertView.findViewById(R.id.textView_specialIndSymbol);
			viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder holder = viewholder; // final to be visible in inner class
		convertView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// A row touch does not reach the CheckBox itself, so the box is toggled here and
				// the new value recorded by position.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				checkBoxState[position] = holder.checkBox.isChecked();

			}
		});

		// A recycled row may still show another position's tick, so the box is reset from
		// checkBoxState on every call.
		viewholder.checkBox.setChecked(checkBoxState[position]);
		viewholder.specialIndNameTV.setText(specialInds.get(position).getName());
		viewholder.specialIndSymbolTV.setText(specialInds.get(position).getSymbol());

		return convertView;
	}

	private static class ViewHolder {
		private TextView specialIndNameTV;
		private TextView specialIndSymbolTV;
		private CheckBox checkBox;
	}

	/**
	 * Returns the live array, so a caller's writes affect later redraws.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

}
