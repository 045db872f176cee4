package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.AgentManagementFragment;

/**
 * Base of the agent lists of agent management and the status view. A row (layout
 * agent_management_agent_row) shows the agent's name and mobile; a tap on it, or "open all",
 * opens the sub detail with the agent's email, the clients of the agent's appointments and the
 * action buttons a subclass enables. The open state is kept on the member
 * (clientSubDetailShowed), so it survives recycling and filtering.
 */
public abstract class AgentManagementAgentsBaseAdapter extends BaseAdapter implements Filterable {

	private static class ViewHolder {
		private TextView nameTV;
		private TextView mobileTV;
		private TextView emailTV;
		private LinearLayout subDetailLayout;
		private LinearLayout apptDetailsLayout;
		private LinearLayout buttonsLayout;
		private TextView addToQueueTV;
		private TextView removeFromQueueTV;
		private TextView viewClientTV;
	}

	/**
	 * members is the caller's list and is filtered in place; originalMembers is the full set that
	 * every filter pass reads from.
	 */
	private List<NewProjectMemberPO> members;
	private List<NewProjectMemberPO> originalMembers;
	protected ProjectInformationMainActivity activity;
	protected AgentManagementFragment fragment;

	public AgentManagementAgentsBaseAdapter(ProjectInformationMainActivity activity, AgentManagementFragment fragment,
			List<NewProjectMemberPO> members) {
		this.activity = activity;
		this.fragment = fragment;
		this.members = members;
		originalMembers = new ArrayList<NewProjectMemberPO>();
		originalMembers.addAll(members);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The name shown on the row.
	 */
	protected String getAgentLabel(NewProjectMemberPO member) {
		return member.getName();
	}

	protected boolean showAddToQueue() {
		return false;
	}

	protected boolean showRemoveFromQueue() {
		return false;
	}

	protected boolean showViewClient() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.agent_management_agent_row, parent, false);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.textView_agentName);
			holder.mobileTV = (TextView) convertView.findViewById(R.id.textView_agentMobile);
			holder.emailTV = (TextView) convertView.findViewById(R.id.textView_email);
			holder.subDetailLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_clientSubDetail);
			holder.apptDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_apptDetails);
			holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_buttons);
			holder.addToQueueTV = (TextView) convertView.findViewById(R.id.textView_addToQueue);
			holder.removeFromQueueTV = (TextView) convertView.findViewById(R.id.textView_removeFromQueue);
			holder.viewClientTV = (TextView) convertView.findViewById(R.id.textView_viewClient);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewProjectMemberPO member = members.get(position);
		holder.nameTV.setText(getAgentLabel(member));
		holder.mobileTV.setText(member.getMobile());
		holder.emailTV.setText(member.getEmail());

		// One line per appointment: the client and the appointment's status.
		holder.apptDetailsLayout.removeAllViews();
		List<NewProjectAppointmentPO> appts = member.getNewProjectAppointments();
		if (appts != null) {
			for (NewProjectAppointmentPO appt : appts) {
				if (appt.getClient() == null) {
					continue;
				}
				TextView clientTV = new TextView(activity);
				clientTV.setTextColor(activity.getResources().getColor(R.color.black));
				clientTV.setText(appt.getClient().getName()
						+ (appt.getStatusName() == null ? "" : " (" + appt.getStatusName() + ")"));
				holder.apptDetailsLayout.addView(clientTV);
			}
		}

		holder.addToQueueTV.setVisibility(showAddToQueue() ? View.VISIBLE : View.GONE);
		holder.removeFromQueueTV.setVisibility(showRemoveFromQueue() ? View.VISIBLE : View.GONE);
		holder.viewClientTV.setVisibility(showViewClient() ? View.VISIBLE : View.GONE);
		holder.buttonsLayout.setVisibility(showAddToQueue() || showRemoveFromQueue() || showViewClient() ? View.VISIBLE
				: View.GONE);

		// Listeners are set on each bind, so they act on the member this recycled row now shows.
		holder.addToQueueTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.addToQueueAction(member);
			}
		});
		holder.removeFromQueueTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(
				R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.removeFromQueueAction(member);
			}
		});
		holder.viewClientTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.getAgentAppointmentAction(member);
			}
		});

		holder.subDetailLayout.setVisibility(member.isClientSubDetailShowed() ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				member.setClientSubDetailShowed(!member.isClientSubDetailShowed());
				holder.subDetailLayout.setVisibility(member.isClientSubDetailShowed() ? View.VISIBLE : View.GONE);
			}
		});

		return convertView;
	}

	/**
	 * A case-insensitive substring match on name, mobile or email; an empty keyword brings back
	 * every member. The matches are written into the caller's list.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<NewProjectMemberPO> resultMembers = new ArrayList<NewProjectMemberPO>();
				String searchKeyword = constraint == null ? "" : constraint.toString().toLowerCase();

				for (NewProjectMemberPO member : originalMembers) {
					if (contains(member.getName(), searchKeyword) || contains(member.getMobile(), searchKeyword)
							|| contains(member.getEmail(), searchKeyword)) {
						resultMembers.add(member);
					}
				}
				results.values = resultMembers;
				results.count = resultMembers.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swapped in on the UI thread, where the list view reads the list.
				members.clear();
				members.addAll((List<NewProjectMemberPO>) results.values);
				notifyDataSetChanged();
			}
		};
	}

	private static boolean contains(String field, String keyword) {
		return field != null && field.toLowerCase().indexOf(keyword) > -1;
	}
}
