/*
 * Shows a list of price types as rows, each with a label and a checkbox, and keeps a parallel
 * array of checked flags seeded from each entry whose default-display indicator is "1". Touching a
 * row toggles its checkbox and records the new state. It then sets that entry's indicator to "1"
 * and every other entry's to "0", redraws the list, and passes the list and the touched entry's id
 * to the fragment. The checkbox itself ignores clicks, so only the row's touch handler changes it.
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
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.fragment.SummaryFragment;

public class SummaryChangePriceTypeAdapter extends BaseAdapter {
	private Context context;
	private SummaryFragment fragment;
	private List<NewProjectPriceTypePO> priceTypeList;
	/**
	 * Indexed the same way as priceTypeList and sized once in the constructor, so the list must
	 * keep its length while this adapter uses it.
	 */
	private boolean[] checkBoxState;

	public SummaryChangePriceTypeAdapter(Context context, SummaryFragment fragment, List<NewProjectPriceTypePO> priceTypeList) {
		this.context = context;
		this.priceTypeList = priceTypeList;
		this.fragment = fragment;
		this.checkBoxState = new boolean[priceTypeList.size()];
		for (int i=0; i< priceTypeList.size(); i ++) {
			// A null indicator would throw here, because equals is called on the value itself.
			if (priceTypeList.get(i).getDefaultDisplayInd().equals("1")) {
				checkBoxState[i] = true;
			}
		}
	}

	@Override
	public int getCount() {
		return this.priceTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.priceTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.elevation_plan_change_price_type_row, parent, false);
	
			holder = new ViewHolder();
			holder.priceTypeTV = (TextView) convertView.findViewById(R.id.textView_priceType);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
			// Clicks on the box are ignored so that touches reach the row's listener instead.
			holder.checkBox.setClickable(false);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the listener is set again on every bind; it captures this call's
		// position and holder.
		convertView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				// Only the touched index is written to the array; the other flags keep their
				// values even though their indicators are reset below.
				checkBoxState[position] = holder.checkBox.isChecked();
				String defaultPriceType = null;
				// the touched row becomes the default price type, all others are cleared
				for (int i=0; i< priceTypeList.size(); i++) {
					if (i == position) {
						priceTypeList.get(i).setDefaultDisplayInd("1");
						defaultPriceType = priceTypeList.get(i).getId();
					} else {
						priceTypeList.get(i).setDefaultDisplayInd("0");
					}
				}
				notifyDataSetChanged();
				fragment.refreshChangePriceList(priceTypeList, defaultPriceType);
			}
		});
		// The checkbox is drawn from the flag array, not from the entry's indicator.
		holder.checkBox.setChecked(checkBoxState[position]);
		holder.priceTypeTV.setText(priceTypeList.get(position).getPriceType());
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView priceTypeTV;
		private CheckBox checkBox;
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
}
