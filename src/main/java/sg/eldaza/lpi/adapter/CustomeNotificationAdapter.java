/*
 * Shows notifications in the same communication_content row layout used for announcements. Each
 * bind fills the project name, sent date, agency name and message from the notification. The
 * message colour is then chosen from the notification's type.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.newProjectNotificationPO;

public class CustomeNotificationAdapter extends BaseAdapter {

	private Context context;
	private List<newProjectNotificationPO> lstNotifications;

	public CustomeNotificationAdapter(Context context,
			List<newProjectNotificationPO> lstsNotifications) {
		this.context = context;
		this.lstNotifications = lstsNotifications;

	}

	@Override
	public int getCount() {

		return lstNotifications.size();
	}

	@Override
	public Object getItem(int position) {
		return lstNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		// A row is inflated only when none is passed in for reuse. All its TextViews are found by
		// id on each bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.communication_content,
					parent, false);
		}

		newProjectNotificationPO po = lstNotifications.get(position);
		TextView projTitle = (TextView) convertView
				.findViewById(R.id.project_title);
		TextView message = (TextView) convertView
				.findViewById(R.id.description);
		TextView timeStamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		TextView agencyName = (TextView) convertView
				.findViewById(R.id.agency_name);
		projTitle.setText(po.getProjectName());
		timeStamp.setText(po.getDateSent());
		agencyName.setText(po.getAgencyName());
		message.setText(po.getMessage());

		// Type "R" colours the message orange, "S" red and "A" green. Any other type, null or empty,
		// colours it black (a recycled row must not keep the previous colour).
		String state = po.getType();
		System.out.println("state" + state);
		// The null check comes before equals, so a missing type goes to the outer black branch
		// without a NullPointerException. For example, type "R" reaches the first inner branch.
		if (state != null && !state.equals("")) {
			if (state.equals("R")) {
				// This getColor takes only a resource id and reads the colour from the context's
				// resources.
				message.setTextColor(context.getResources().getColor(
						R.color.notiOrange));
			} else if (state.equals("S")) {
				message.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (state.equals("A")) {
				message.setTextColor(context.getResources().getColor(
						R.color.notiGreen));
			} else {
				message.setTextColor(context.getResources().getColor(R.color.black));
			}
		} else {
			message.setTextColor(context.getResources().getColor(R.color.black));
		}

		return convertView;

	}

}
