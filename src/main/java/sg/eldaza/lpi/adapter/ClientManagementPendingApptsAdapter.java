/*
 * Shows a list of pending appointments. Each row holds the client's name, mobile and email, the
 * appointment date, type and status, and the client's first remark in that remark's colour. A row
 * is inflated once and then reused through a ViewHolder kept in the view's tag, so each bind
 * writes every field again. After binding, the inherited handleElements gets the position and the
 * filled row.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.fragment.ClientManagementFragment;

public class ClientManagementPendingApptsAdapter extends ClientManagementApptsBaseAdapter {
	private List<NewProjectAppointmentPO> appts;
	private Context context;
	private ClientManagementFragment fragment;

	/**
	 * The same list, context and fragment go to the base class and are also kept here. getCount,
	 * getItem and getView read this list by position, so it must not be null.
	 */
	public ClientManagementPendingApptsAdapter(List<NewProjectAppointmentPO> appts, Context ctx, ClientManagementFragment fragment) {
		super(appts,ctx,fragment);
		this.appts = appts;
		this.context = ctx;
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		return appts.size();
	}

	@Override
	public Object getItem(int position) {
		return appts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		ViewHolder viewholder;
		
		// A new row is inflated with attachToRoot false, because the parent list adds the row
		// itself. Its seven TextViews are looked up once and cached in the view's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView  = inflater.inflate(R.layout.client_management_pa_row, parent, false);
			
			viewholder = new ViewHolder();
			viewholder.clientNameTV = (TextView) convertView.findViewById(R.id.textView_name);
			viewholder.apptDateTV = (TextView) convertView.findViewById(R.id.textView_apptDate);
			viewholder.apptTypeTV = (TextView) convertView.findViewById(R.id.textView_apptType);
			viewholder.mobileTV = (TextView) convertView.findViewById(R.id.textView_mobile);
			viewholder.emailTV = (TextView) convertView.findViewById(R.id.textView_email);
			viewholder.remarkTV = (TextView) convertView.findViewById(R.id.textView_remark);
			viewholder.statusTV = (TextView) convertView.findViewById(R.id.textView_status);
			
			convertView.setTag(viewholder);
		}
		else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		NewProjectAppointmentPO po = appts.get(position);
		// When the client is null, name, mobile and email are set to empty text so a reused row
		// shows nothing from its previous client.
		viewholder.clientNameTV.setText(po.getClient() != null ? po.getClient().getName() : "");
		viewholder.apptDateTV.setText(po.getDateAppointment());
		viewholder.mobileTV.setText(po.getClient() != null ? po.getClient().getMobile() : "");
		viewholder.emailTV.setText(po.getClient() != null ? po.getClient().getEmail() : "");
		viewholder.apptTypeTV.setText(po.getTypeName());
		viewholder.statusTV.setText(po.getStatusName());
		viewholder.remarkTV.setText("");
		if(po.getClient()!=null){
		    List<NewProjectRemarksPO> remarksList = po.getClient().getRemarks();
		    if(remarksList!=null && !remarksList.isEmpty()){
		        // Index 0 is the remark shown, so with remarks [A, B] the row displays A.
		        NewProjectRemarksPO lastRemarkPO = remarksList.get(0);
		        viewholder.remarkTV.setText(lastRemarkPO.getRemark());
		        // The stored colour has no leading hash, so one is added. Color.parseColor throws
		        // IllegalArgumentException when the result, such as #FF0000, is not a valid colour
		        // string.
		        viewholder.remarkTV.setTextColor(Color.parseColor("#"+lastRemarkPO.getColor()));
		    } else {
		        // A recycled row must not keep another client's remark.
		        viewholder.remarkTV.setText("");
		    }
		}
		// handleElements runs after every field is set, so it sees the row as the user will see
		// it.
		handleElements(position, convertView);
		return convertView;
	}
	/**
	 * Caches a row's views so that findViewById runs only when the row is first inflated.
	 */
	private static class ViewHolder {
		private TextView clientNameTV;
		private TextView apptDateTV;
		private TextView mobileTV;
		private TextView emailTV;
		private TextView apptTypeTV;
		private TextView remarkTV;
		private TextView statusTV;
	}

}
