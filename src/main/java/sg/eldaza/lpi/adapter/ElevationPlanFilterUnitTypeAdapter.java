/*
 * Shows a checkable list of unit types in which rows whose id is "Header" act as group headers for
 * every other row with the same room type description. Selection is kept in checkBoxState, one
 * flag per list position, and each change is mirrored to ElevationPlanFragment through
 * addToSelectedUnitTypes or removeSelectedUnitTypes. Checking or unchecking a header gives every
 * matching child the same state, and unchecking a child clears its group's header. Rows are
 * recycled, so getView redraws each checkbox from checkBoxState rather than trusting the view.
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
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.fragment.ElevationPlanFragment;

public class ElevationPlanFilterUnitTypeAdapter extends BaseAdapter {

	private Context context;
	private List<NewProjectElevationPlanUnitTypePO> epUnitTypes;
	/**
	 * One flag per position in epUnitTypes, shared by header and child rows; it must match the
	 * list's length, which is why the three-argument constructor and setEpUnitTypes both allocate
	 * a fresh all-false array.
	 */
	private boolean[] checkBoxState;
	private ElevationPlanFragment fragment;

	/**
	 * Leaves epUnitTypes and checkBoxState null, so getCount reports 0 until setEpUnitTypes
	 * supplies a list.
	 */
	public ElevationPlanFilterUnitTypeAdapter(Context context) {
		this.context = context;
	}
	

	public ElevationPlanFilterUnitTypeAdapter(Context context,
			List<NewProjectElevationPlanUnitTypePO> epUnitTypes, ElevationPlanFragment fragment) {
		this.context = context;
		this.epUnitTypes = epUnitTypes;
		checkBoxState = new boolean[epUnitTypes.size()];
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return epUnitTypes == null ? 0 : epUnitTypes.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0; getView reads items straight from
		// epUnitTypes by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A row is inflated and its views cached in a ViewHolder tag only when no recycled view is
		// supplied; otherwise the cached holder is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.elevation_plan_filter_row, parent, false);
			viewholder = new ViewHolder();

			viewholder.unitTypeTV = (TextView) convertView
					.findViewById(R.id.textView_unitType);
			viewholder.sizeTV = (TextView) convertView
					.findViewById(R.id.textView_size);
			viewholder.bedroomTV = (TextView) convertView
					.findViewById(R.id.textView_bedroom);
			viewholder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox_check);
			viewholder.bedroomHeaderTV = (TextView) convertView
					.findViewById(R.id.textView_bedroomHeader);
			viewholder.headerCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkBox_checkHeader);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final NewProjectElevationPlanUnitTypePO po = epUnitTypes.get(position);
		// Each row layout holds both a header section and a child section; the id, compared
		// ignoring case, decides which one is shown.
		if (po.getId().equalsIgnoreCase("Header")) {
			convertView.findViewById(R.id.Layout_unitTypeHeader)
					.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.Layout_unitTypeChild).setVisibility(
					View.GONE);
		} else {
			convertView.findViewById(R.id.Layout_unitTypeHeader).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.Layout_unitTypeChild)
					.setVisibility(View.VISIBLE);
		}
		viewholder.unitTypeTV.setText(po.getName());
		viewholder.sizeTV.setText(po.getSize() + " sqft");
		viewholder.bedroomTV.setText(po.getRoomTypeDesc());
		// The header label is filled for child rows too, so the click handlers can read any row's
		// room type from bedroomHeaderTV.
		viewholder.bedroomHeaderTV.setText(po.getRoomTypeDesc());

		final ViewHolder holder = viewholder; // final to be visible in inner
												// class

		convertView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Header path: the box is toggled by hand, then its new state is copied to every
				// non-header row whose room type matches ignoring case, each being added to or
				// removed from the fragment's selection, and the method returns before the child
				// logic runs.
				if (po.getId().equalsIgnoreCase("Header")) {
					holder.headerCheckBox.setChecked(!holder.headerCheckBox
							.isChecked());

					System.out.println("header position" + position);

					checkBoxState[position] = holder.headerCheckBox
							.isChecked();

					/* for header, check all non-header that has same bedDesc */

					for (int i = 0; i < epUnitTypes.size(); i++) {
						NewProjectElevationPlanUnitTypePO childPO = epUnitTypes
								.get(i);
						String type = holder.bedroomHeaderTV.getText()
								.toString();
						if (type.equalsIgnoreCase(childPO.getRoomTypeDesc())
								&& !childPO.getId().equalsIgnoreCase("Header")) {
							System.out.println(childPO.getName() + " "
									+ holder.headerCheckBox.isChecked());
							checkBoxState[i] = holder.headerCheckBox
									.isChecked();

							if (holder.headerCheckBox.isChecked()) {
								fragment.addToSelectedUnitTypes(childPO);

							} else {
								fragment.removeSelectedUnitTypes(childPO);

							}
						}
					}
					for (int i = 0; i < checkBoxState.length; i++) {
						if (checkBoxState[i]) {
							System.out.println("checked units"
									+ epUnitTypes.get(i).getName()
									+ epUnitTypes.get(i).getRoomTypeDesc());
						}
					}

					// Redraws the list so the visible child checkboxes pick up their new flags.
					notifyDataSetChanged();

					return;
				}
				// Child path: a row touch does not go through the CheckBox, so the box is toggled
				// here before its state is stored.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				checkBoxState[position] = holder.checkBox.isChecked();
				// Unchecking a child means its group is no longer fully selected, so the header
				// with the same room type is found and its flag cleared; if several headers match,
				// the last one wins. Example: unchecking a child at position 5 whose header sits
				// at position 2 sets checkBoxState[2] to false.
				if (!holder.checkBox.isChecked()) {
					int pos = 0;
					String type = holder.bedroomHeaderTV.getText().toString();
					System.out.println("viewholder.checkBox.getText().toString()"+type);
					for (int i = 0; i < epUnitTypes.size(); i++) {
						if (epUnitTypes.get(i).getId()
								.equalsIgnoreCase("Header") && epUnitTypes.get(i).getRoomTypeDesc().equalsIgnoreCase(type)) {
							pos = i;
							System.out.println(epUnitTypes.get(i).getId() + " " + pos);
						}
					}
					System.out.println("pos"+pos);
					checkBoxState[pos] = false;

					notifyDataSetChanged();
				}

				// Brings the row's flag and the fragment's selection in line with the box's final
				// state.
				handleSelectedPO(position, holder, po);

			}
		});

		// A direct click on the header box has already toggled it, so setHeaderCheckBoxState only
		// reads the new state and passes it on.
		viewholder.headerCheckBox
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setHeaderCheckBoxState(holder, position);
					}
				});

		// Only one of the two boxes is visible in a row, so both take the same flag from
		// checkBoxState.
		viewholder.checkBox.setChecked(checkBoxState[position]);
		viewholder.headerCheckBox.setChecked(checkBoxState[position]);
		viewholder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Here the CheckBox has toggled itself before onClick runs, so unlike the touch
				// path no manual toggle is made; the header-clearing search is the same as on the
				// touch path.
				if (!holder.checkBox.isChecked()) {
					int pos = 0;
					String type = holder.bedroomHeaderTV.getText().toString();
					System.out.println("viewholder.checkBox.getText().toString()"+type);
					for (int i = 0; i < epUnitTypes.size(); i++) {
						if (epUnitTypes.get(i).getId()
								.equalsIgnoreCase("Header") && epUnitTypes.get(i).getRoomTypeDesc().equalsIgnoreCase(type)) {
							pos = i;
							System.out.println(epUnitTypes.get(i).getId() + " " + pos);
						}
					}
					System.out.println("pos"+pos);
					checkBoxState[pos] = false;

					notifyDataSetChanged();
				}

				handleSelectedPO(position, holder, po);
			}
		});

		return convertView;
	}

	/**
	 * Writes the child box's current state into checkBoxState and adds the unit type to, or
	 * removes it from, the fragment's selection to match.
	 */
	private void handleSelectedPO(int position, ViewHolder viewholder,
			NewProjectElevationPlanUnitTypePO po) {
		if (viewholder.checkBox.isChecked()) {
			checkBoxState[position] = true;
			fragment.addToSelectedUnitTypes(po);

		} else {
			checkBoxState[position] = false;
			fragment.removeSelectedUnitTypes(po);

		}
	}

	private static class ViewHolder {
		private TextView unitTypeTV;
		private TextView sizeTV;
		private TextView bedroomTV;
		private CheckBox checkBox;

		private TextView bedroomHeaderTV;
		private CheckBox headerCheckBox;
	}



	public List<NewProjectElevationPlanUnitTypePO> getEpUnitTypes() {
		return epUnitTypes;
	}

	public void setEpUnitTypes(
			List<NewProjectElevationPlanUnitTypePO> epUnitTypes) {
		this.epUnitTypes = epUnitTypes;
		// All selections are reset, since the flags are tied to positions in the old list.
		checkBoxState = new boolean[epUnitTypes.size()];
	}

	/**
	 * Returns the live array, not a copy, so a caller's writes change what getView draws.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * The array given must have at least getCount() entries, since getView indexes it by position.
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	/**
	 * Gives a header box's current checked state to its own position and to every non-header row
	 * with the same room type, updating the fragment's selection for each, then re-applies the
	 * header flag and refreshes the list.
	 */
	public void setHeaderCheckBoxState(ViewHolder viewholder, int position) {
		System.out.println("header position" + position);
		checkBoxState[position] = viewholder.headerCheckBox
				.isChecked();

		for (int i = 0; i < epUnitTypes.size(); i++) {
			NewProjectElevationPlanUnitTypePO pojo = epUnitTypes
					.get(i);
			String type = viewholder.bedroomHeaderTV.getText().toString();
			if (type.equalsIgnoreCase(pojo.getRoomTypeDesc()) && !pojo.getId().equalsIgnoreCase("Header")) {
				System.out.println(pojo.getName() + " "
						+ viewholder.headerCheckBox.isChecked());
				checkBoxState[i] = viewholder.headerCheckBox
						.isChecked();
				
				if (viewholder.headerCheckBox.isChecked()) {
					fragment.addToSelectedUnitTypes(pojo);

				} else {
					fragment.removeSelectedUnitTypes(pojo);

				}
			}
		}
		// Prints every checked unit for debugging; it changes no state.
		for (int i = 0; i < checkBoxState.length; i++) {
			if (checkBoxState[i]) {
				System.out.println("checked units"
						+ epUnitTypes.get(i).getName()
						+ epUnitTypes.get(i).getRoomTypeDesc());
			}
		}
		viewholder.headerCheckBox
				.setChecked(checkBoxState[position]);
		notifyDataSetChanged();
	
	}
}
