/*
 * Shows announcements in the communication_content row layout, one row per announcement. Each bind
 * writes the project name, message, sent date and agency name into the row's four TextViews, so a
 * reused row keeps none of its earlier text.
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
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.newProjectAnnouncementPO;

public class CustomeAnnoucementAdapter extends BaseAdapter {
	private Context context;
	private List<newProjectAnnouncementPO> lstAnnouncement;

	public CustomeAnnoucementAdapter(Context context,
			List<newProjectAnnouncementPO> lstAnnouncement) {
		this.context = context;
		this.lstAnnouncement = lstAnnouncement;
	}

	@Override
	public int getCount() {

		return lstAnnouncement.size();
	}

	@Override
	public Object getItem(int position) {
		return lstAnnouncement.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		// A row is inflated only when the list has none to reuse. It is inflated with attachToRoot
		// false because the parent list adds it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView  = inflater.inflate(R.layout.communication_content, parent, false);
		}
		// The position indexes straight into the list, so it must lie between 0 and getCount() -
		// 1.
		newProjectAnnouncementPO announce = lstAnnouncement.get(position);
		TextView projTitle = (TextView) convertView
				.findViewById(R.id.project_title);
		TextView message = (TextView) convertView
				.findViewById(R.id.description);
		TextView timeStamp = (TextView) convertView.findViewById(R.id.timestamp);
		TextView agencyName = (TextView) convertView.findViewById(R.id.agency_name);
		
		if(!StringUtil.isNullOrEmpty(announce.getAgencyName())){
			announce.getAgencyName();
		}
		
		// All four fields are written on every bind, including a reused row.
		projTitle.setText(announce.getProjectName());
		message.setText(announce.getMessage());
		timeStamp.setText(announce.getDateSent());
		agencyName.setText(announce.getAgencyName());
		
	
		return convertView;
	}

}
