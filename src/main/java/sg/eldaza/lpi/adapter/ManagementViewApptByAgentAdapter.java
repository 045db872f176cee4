/*
 * Shows agents in a list, each row carrying the agent's name, mobile and email over a collapsible
 * panel of that agent's appointments, which is rebuilt in code every time the row is bound. Two
 * lists are kept: members is what the list shows, and originalMembers is an unfiltered copy. The
 * filter always rebuilds members from that copy, either by keyword or by invite type or status
 * code. Whether a row is expanded is stored on the member itself, so recycled views can restore
 * it. Touches on an appointment's remarks or status are passed to the fragment.
 */
package sg.eldaza.lpi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.ManagementViewFragment;

public class ManagementViewApptByAgentAdapter extends BaseAdapter implements Filterable {

	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {

		private TextView agentNameTV;
		private TextView agentMobileTV;
		private TextView agentEmailTV;
		private LinearLayout agentDetailsLayout;
		private LinearLayout apptDetailsLayout;
		private LinearLayout dateServedLayout;

	}

	/**
	 * The displayed list is the same object passed to the constructor or to setMembers, so
	 * filtering clears and refills the caller's list too.
	 */
	private List<NewProjectMemberPO> members;
	/**
	 * Filtering reads only from this copy, so the entries cleared from members by an earlier
	 * filter can come back.
	 */
	private List<NewProjectMemberPO> originalMembers;
	private Activity context;
	/**
	 * Picks the mode performFiltering uses, so it must be set before filter() is called.
	 */
	private boolean filterByKeyword = false;
	private ManagementViewFragment fragment;

	public ManagementViewApptByAgentAdapter(List<NewProjectMemberPO> clients, Activity ctx,
			ManagementViewFragment fragment) {
		this.members = clients;
		this.context = ctx;
		this.fragment = fragment;

		originalMembers = new ArrayList<NewProjectMemberPO>();
		originalMembers.addAll(this.members);
	}

	public boolean isFilterByKeyword() {
		return filterByKeyword;
	}

	public void setFilterByKeyword(boolean filterByKeyword) {
		this.filterByKeyword = filterByKeyword;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.management_view_by_agent_row, parent, false);

			viewholder = new ViewHolder();
			viewholder.agentNameTV = (TextView) convertView.findViewById(R.id.textView_name);
			viewholder.agentMobileTV = (TextView) convertView.findViewById(R.id.textView_mobile);
			viewholder.agentEmailTV = (TextView) convertView.findViewById(R.id.textView_email);

			viewholder.agentDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_agentDetails);
			viewholder.apptDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_apptDetails);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Everything below runs on each bind, whether the row was just inflated or recycled.
		final NewProjectMemberPO member = members.get(position);
		viewholder.agentNameTV.setText(member.getName());
		viewholder.agentMobileTV.setText(member.getMobile());
		viewholder.agentEmailTV.setText(member.getEmail());

		List<NewProjectAppointmentPO> appts = member.getNewProjectAppointments();

		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row still holds the previous agent's appointment views, so the panel is
		// emptied before it is refilled.
		viewholder.apptDetailsLayout.removeAllViews();

		// Set by any appointment whose status is "O"; it later turns the agent header red.
		boolean containsServingStatus = false;

		for (NewProjectAppointmentPO apptPO : appts) {

			// Captured by the touch listeners below, which run after this loop has moved on.
			final NewProjectAppointmentPO finalApptPO = apptPO;

			View apptView = inflator.inflate(R.layout.management_view_by_agent_appt_row, null);

			TextView clientNameTV = (TextView) apptView.findViewById(R.id.textView_clientName);
			TextView clientMobileTV = (TextView) apptView.findViewById(R.id.textView_clientMobile);
			TextView clientTypeTV = (TextView) apptView.findViewById(R.id.textView_clientType);
			TextView apptDateTV = (TextView) apptView.findViewById(R.id.textView_apptDate);
			TextView dateServedTV = (TextView) apptView.findViewById(R.id.textView_dateServed);
			TextView servedByTV = (TextView) apptView.findViewById(R.id.textView_servedBy);
			TextView statusTV = (TextView) apptView.findViewById(R.id.textView_status);
			TextView remarksTV = (TextView) apptView.findViewById(R.id.textView_viewRemarks);
			TextView nationalityTV = (TextView) apptView.findViewById(R.id.textView_nationality);
			TextView invitiedByTV = (TextView) apptView.findViewById(R.id.textView_invitedBy);

			NewProjectClientPO clientPO = apptPO.getClient();

			clientNameTV.setText(clientPO.getName());
			// The client mobile is passed through StringUtil.padLeft with a length of 8 and the
			// fill character 'X' before it is shown.
			clientMobileTV.setText(StringUtil.padLeft(clientPO.getMobile(), Integer.valueOf(8), 'X'));
			apptDateTV.setText(apptPO.getDateAppointment());
			dateServedTV.setText(apptPO.getDateStart());
			statusTV.setText(apptPO.getStatusName());
			int textColor;

			// A status of "O" colours this appointment's name, mobile and dates red; any other
			// status leaves them black.
			if ("O".equals(apptPO.getStatus())) {
				containsServingStatus = true;
				textColor = R.color.red;
			} else {
				textColor = R.color.black;
			}

			clientNameTV.setTextColor(context.getResources().getColor(textColor));
			clientMobileTV.setTextColor(context.getResources().getColor(textColor));
			apptDateTV.setTextColor(context.getResources().getColor(textColor));
			dateServedTV.setTextColor(context.getResources().getColor(textColor));

			clientTypeTV.setText(clientPO.getInviteType());

			// The invited-by line is hidden when there is no inviter rather than showing an empty
			// label.
			if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
				invitiedByTV.setVisibility(View.GONE);
			} else {
				invitiedByTV.setVisibility(View.VISIBLE);
				invitiedByTV.setText("Invited By: " + clientPO.getInvitedBy());
			}

			// Served-by has three cases: a served-by name shows "Served By: <name>", no name but
			// an inviter shows "Served By: Unassigned", and neither hides the line.
			if (StringUtil.isNullOrEmpty(clientPO.getServedBy())) {

				if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
					servedByTV.setVisibility(View.GONE);
				} else {
					servedByTV.setVisibility(View.VISIBLE);
					servedByTV.setText("Served By: Unassigned");
				}
			} else {
				servedByTV.setVisibility(View.VISIBLE);
				servedByTV.setText("Served By: " + clientPO.getServedBy());
			}

			viewholder.apptDetailsLayout.addView(apptView);
			// A spacer follows every appointment, and the one after the last appointment is
			// removed once the loop ends.
			viewholder.apptDetailsLayout.addView(UIUtil.createTransparentSpace(context));

			// Both touch handlers hand the captured appointment or its client to the fragment,
			// which shows the remarks view or the status update.
			remarksTV.setOnTouchListener(new OnTouchEffectInterface() {

				@Override
				public void doAction(View v) {
					fragment.showViewRemarks(finalApptPO.getClient());
				}
			});

			statusTV.setOnTouchListener(new OnTouchEffectInterface() {

				@Override
				public void doAction(View v) {
					fragment.showUpdateStatus(finalApptPO, finalApptPO.getClient());
				}
			});

			// The nationality shows in parentheses using StringUtil's short form, or stays blank
			// when the client has none.
			if (StringUtil.isNullOrEmpty(clientPO.getNationalityType())) {
				nationalityTV.setText("");
			} else {
				nationalityTV.setText("(" + StringUtil.getNationalityShortForm(clientPO.getNationalityType()) + ")");
			}

		}

		{
			int textColor;
			// The header is red if at least one appointment has status "O", so a collapsed row
			// still shows it.
			if (containsServingStatus) {
				textColor = R.color.red;
			} else {
				textColor = R.color.black;
			}

			viewholder.agentNameTV.setTextColor(context.getResources().getColor(textColor));
			viewholder.agentMobileTV.setTextColor(context.getResources().getColor(textColor));
			viewholder.agentEmailTV.setTextColor(context.getResources().getColor(textColor));

			// Drop the spacer added after the last appointment
			if (appts != null && !appts.isEmpty()) {
				// With 3 appointments the panel holds 6 children (view, spacer, repeated), so
				// index 5, the last spacer, is removed and 5 remain.
				viewholder.apptDetailsLayout.removeViewAt(viewholder.apptDetailsLayout.getChildCount() - 1);
			}
		}

		final ViewHolder holder = viewholder;
		final float padding = context.getResources().getDimension(R.dimen.managementViewClient_byAgentPadding);
		holder.agentDetailsLayout.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		// Background and panel visibility come from the flag stored on the member, not the view,
		// so a recycled row shows the right state for its new agent.
		holder.agentDetailsLayout
				.setBackgroundResource(member.isApptsLayerShowed() ? R.drawable.cmselectedcell : R.drawable.cmgreycell);
		holder.apptDetailsLayout.setVisibility(member.isApptsLayerShowed() ? View.VISIBLE : View.GONE);

		// Each tap flips the member's flag and animates the header background: forward when
		// expanding, reversed when collapsing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!member.isApptsLayerShowed()) {
					holder.apptDetailsLayout.setVisibility(View.VISIBLE);
					changeBackground(holder.agentDetailsLayout, false);

					member.setApptsLayerShowed(true);
				} else {
					holder.apptDetailsLayout.setVisibility(View.GONE);
					changeBackground(holder.agentDetailsLayout, true);
					member.setApptsLayerShowed(false);
				}
				// Setting a background resource can replace a view's padding with the drawable's,
				// so the padding is applied again after the transition background is set.
				holder.agentDetailsLayout.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
			}
		});

		return convertView;
	}

	/**
	 * The parameter receives the agent header, not the appointment panel. The cast expects both
	 * drawables to be transitions, and each transition plays over 500 ms.
	 */
	private void changeBackground(LinearLayout apptDetailsLayout, boolean reverse) {

		if (reverse) {
			apptDetailsLayout.setBackgroundResource(R.drawable.client_bg_transition_reverse);
		} else {
			apptDetailsLayout.setBackgroundResource(R.drawable.client_bg_transition);
		}
		TransitionDrawable transition = (TransitionDrawable) apptDetailsLayout.getBackground();

		// Begin the transition
		transition.startTransition(500);
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter whose two methods read and write the adapter's lists.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filtered list from performFiltering is swapped into members here on the UI
				// thread, then the controls and the list are refreshed.
				if (results.values != null) {
					// The list is refilled in place rather than reassigned, so the caller's list
					// reference stays valid.
					members.clear();
					members.addAll((List<NewProjectMemberPO>) results.values);
				}
				// The fragment resets its controls before the list redraws with the new members.
				fragment.resetControls();
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<NewProjectMemberPO> resultMembers = new ArrayList<NewProjectMemberPO>();
				String searchKeyword = constraint.toString();

				// Keyword mode keeps an agent whole, with all appointments, if the keyword appears
				// case-insensitively in its own name, mobile or email, or in any client's. For
				// example, "9123" matches the mobile 91234567.
				if (isFilterByKeyword()) {
					for (NewProjectMemberPO agent : originalMembers) {
						String name = agent.getName();
						String mobile = agent.getMobile();
						String email = agent.getEmail();

						if (name.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1
								|| mobile.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1
								|| email.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
							resultMembers.add(agent);
						} else {
							List<NewProjectAppointmentPO> appts = agent.getNewProjectAppointments();
							for (NewProjectAppointmentPO apptPO : appts) {
								NewProjectClientPO clientPO = apptPO.getClient();

								name = clientPO.getName();
								mobile = clientPO.getMobile();
								email = clientPO.getEmail();

								if (name.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1
										|| mobile.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1
										|| email.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
									resultMembers.add(agent);
									// Stops after the first matching client so the agent is added
									// only once.
									break;
								}
							}

						}
					}
				} else {
					// "-" restores every member with its full appointment list.
					if (constraint.equals("-")) {
						resultMembers.addAll(originalMembers);
					} else {
						List<NewProjectMemberPO> tempMembers = new ArrayList<NewProjectMemberPO>();
						tempMembers.addAll(originalMembers);

						// Every other constraint trims each member to its matching appointments.
						// "Invite" and "Walk-In" are matched against the client's invite type as a
						// case-insensitive substring, and any other value must equal the status
						// code exactly. For example, statuses A, O, O filtered by "O" keep two
						// appointments, and members with no match are dropped.
						for (NewProjectMemberPO member : tempMembers) {
							List<NewProjectAppointmentPO> appts = member.getNewProjectAppointments();

							List<NewProjectAppointmentPO> newAppts = new ArrayList<NewProjectAppointmentPO>();

							boolean found = false;
							for (NewProjectAppointmentPO apptPO : appts) {

								if ("Invite".equals(searchKeyword) || "Walk-In".equals(searchKeyword)) {
									NewProjectClientPO client = apptPO.getClient();

									if (client.getInviteType().toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
										newAppts.add(apptPO);
										found = true;
									}
								} else {
									if (searchKeyword.equals(apptPO.getStatus())) {
										newAppts.add(apptPO);
										found = true;
									}
								}
							}

							if (found) {
								// The trimmed list is set on a new member filled through copyTo,
								// so the member in originalMembers keeps its own appointment list
								// for later filters.
								NewProjectMemberPO tempMember = new NewProjectMemberPO();
								member.copyTo(tempMember);
								tempMember.setNewProjectAppointments(newAppts);

								resultMembers.add(tempMember);
							}
						}
					}
				}

				results.values = resultMembers;
				results.count = resultMembers.size();
				return results;
			}
		};
		return filter;
	}

	public List<NewProjectMemberPO> getMembers() {
		return members;
	}

	/**
	 * Replaces the displayed list and refreshes the unfiltered copy from it. It does not call
	 * notifyDataSetChanged.
	 */
	public void setMembers(List<NewProjectMemberPO> members) {
		this.members = members;

		originalMembers.clear();
		originalMembers.addAll(members);
	}

}
