/*
 * Shows sold units as list rows, one NewProjectElevationPlanUnitPO per row, with block, floor,
 * stack, formatted price, sale time, size, unit type and room type. getView inflates a row only
 * when the ListView has no recycled view to give it, and caches the row's TextViews in a
 * ViewHolder stored as the view's tag. The unit list is held by reference and can be swapped
 * through setUnits.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;

public class ManagementViewSoldUnitsAdapter extends BaseAdapter {

	private Context context;
	private List<NewProjectElevationPlanUnitPO> units;

	public ManagementViewSoldUnitsAdapter(Context context,
			List<NewProjectElevationPlanUnitPO> units) {
		this.context = context;
		this.units = units;
	}

	@Override
	public int getCount() {
		return this.units.size();
	}

	@Override
	public Object getItem(int position) {
		return this.units.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewProjectElevationPlanUnitPO unitPO = this.units.get(position);
		ViewHolder viewholder;

		// Recycled rows reuse the tagged ViewHolder, so the eight findViewById lookups happen once
		// per inflated row.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.management_view_sold_units_row, parent, false);
			viewholder = new ViewHolder();
			viewholder.soldBlockTV = (TextView) convertView
					.findViewById(R.id.textView_soldBlock);
			viewholder.soldFloorTV = (TextView) convertView
					.findViewById(R.id.textView_soldFloor);
			viewholder.soldStackTV = (TextView) convertView
					.findViewById(R.id.textView_soldStack);
			viewholder.soldPriceTV = (TextView) convertView
					.findViewById(R.id.textView_soldPrice);
			viewholder.soldDateTV = (TextView) convertView
					.findViewById(R.id.textView_soldDate);
			viewholder.soldSizeTV = (TextView) convertView
					.findViewById(R.id.textView_soldSize);
			viewholder.soldUnitTypeTV = (TextView) convertView
					.findViewById(R.id.textView_soldUnitType);
			viewholder.soldRoomTypeTV = (TextView) convertView
					.findViewById(R.id.textView_soldRoomType);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.soldBlockTV.setText(unitPO.getBlock());
		viewholder.soldFloorTV.setText(unitPO.getFloor());
		viewholder.soldStackTV.setText(unitPO.getStack());
		// An empty string is passed as the currency symbol argument when formatting the price.
		viewholder.soldPriceTV.setText(NumberUtil
				.formatPriceCommaWithCurrencySymbol("", unitPO.getPrice()));
		// The update time is parsed with a two-digit-year pattern. It is shown as day, month name
		// and four-digit year, with the time on a second line. The date view is cleared when
		// parsing yields null.
		Date soldDate = DateUtil
				.convert(unitPO.getPriceUpd(), "dd-MM-yy HH:mm:ss");
		if (soldDate != null) {
			viewholder.soldDateTV.setText(DateUtil.convert(soldDate,
					"dd MMM yyyy\nHH:mm:ss"));
		} else {
			// Clearing the text matters: without it, a recycled row would keep the previous unit's
			// date.
			viewholder.soldDateTV.setText("");
		}
		viewholder.soldSizeTV.setText(unitPO.getSize());
		viewholder.soldUnitTypeTV.setText(unitPO.getUnitType());
		viewholder.soldRoomTypeTV.setText(unitPO.getRoomType());

		return convertView;
	}

	private static class ViewHolder {

		private TextView soldBlockTV;
		private TextView soldFloorTV;
		private TextView soldStackTV;
		private TextView soldPriceTV;
		private TextView soldDateTV;
		private TextView soldSizeTV;
		private TextView soldUnitTypeTV;
		private TextView soldRoomTypeTV;
	}

	public List<NewProjectElevationPlanUnitPO> getUnits() {
		return units;
	}

	/**
	 * Only swaps the reference. The caller has to call notifyDataSetChanged for the ListView to
	 * redraw with the new units.
	 */
	public void setUnits(List<NewProjectElevationPlanUnitPO> units) {
		this.units = units;
	}

}
