/*
 * Binds each appointment client to an expandable list row and filters which clients are shown.
 * getView fills a cached ViewHolder from the client, its agent and its appointment. A tap on a row
 * flips the client's apptsLayerShowed flag, which later binds read to show or hide the appointment
 * details. getFilter searches originalClients, a snapshot taken in the constructor and in
 * setClients, in one of two modes chosen by filterByKeyword, then writes the matches into clients,
 * which getCount and getView read. Touches on the status and remarks views are passed to the
 * owning ManagementViewFragment.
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
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.fragment.ManagementViewFragment;

public class ManagementViewApptByClientAdapter extends BaseAdapter implements Filterable {

	private Activity context;
	/**
	 * List the rows are drawn from. It is the same list object the caller passed in or set through
	 * setClients, so a filter pass clears and refills the caller's list as well.
	 */
	private List<NewProjectClientPO> clients;
	/**
	 * Unfiltered snapshot that every filter pass searches, so a narrow result never hides clients
	 * from a later, wider search. Only the constructor and setClients refresh it.
	 */
	private List<NewProjectClientPO> originalClients;
	private ManagementViewFragment fragment;

	/**
	 * Chooses the filter mode. True matches the text against the client's and then the agent's
	 * name, mobile and email. False treats the text as "-", an invite type, or an appointment
	 * status code.
	 */
	private boolean filterByKeyword = false;

	public ManagementViewApptByClientAdapter(List<NewProjectClientPO> clients,
			Activity ctx, ManagementViewFragment fragment) {
		this.clients = clients;
		this.context = ctx;
		this.fragment = fragment;

		this.originalClients = new ArrayList<NewProjectClientPO>();
		this.originalClients.addAll(clients);
	}

	@Override
	public int getCount() {
		return this.clients.size();
	}

	@Override
	public Object getItem(int position) {
		return this.clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;

		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.management_view_by_client_row, parent, false);
			viewholder = new ViewHolder();
			viewholder.clientNameTV = (TextView) convertView
					.findViewById(R.id.textView_name);
			viewholder.clientMobileTV = (TextView) convertView
					.findViewById(R.id.textView_mobile);
			viewholder.clientEmailTV = (TextView) convertView
					.findViewById(R.id.textView_email);
			viewholder.clientNationalityTV = (TextView) convertView
					.findViewById(R.id.textView_nationality);
			viewholder.agentNameTV = (TextView) convertView
					.findViewById(R.id.textView_agentName);
			viewholder.agentMobileTV = (TextView) convertView
					.findViewById(R.id.textView_agentMobile);
			viewholder.appDateTV = (TextView) convertView
					.findViewById(R.id.textView_apptDate);
			viewholder.dateServedTV = (TextView) convertView
					.findViewById(R.id.textView_dateServed);
			viewholder.clientDetailsLayout = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_clientDetails);
			viewholder.apptDetailsLayout = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_apptDetails);
			viewholder.dateServedLayout = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_dateServed);
			viewholder.statusTV = (TextView) convertView
					.findViewById(R.id.textView_status);
			viewholder.clientTypeTV = (TextView) convertView
					.findViewById(R.id.textView_clientType);
			viewholder.invitedByTV = (TextView) convertView
					.findViewById(R.id.textView_invitedBy);
			viewholder.servedByTV = (TextView) convertView
					.findViewById(R.id.textView_servedBy);
			viewholder.remarksTV = (TextView) convertView
					.findViewById(R.id.textView_viewRemarks);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();

		}

		final NewProjectClientPO clientPO = this.clients.get(position);
		viewholder.clientNameTV.setText(clientPO.getName());

		viewholder.clientMobileTV
				.setText(StringUtil.padLeft(clientPO.getMobile(), 8, 'X'));
		viewholder.clientEmailTV.setText(clientPO.getEmail());
		// The email text is set but the view is INVISIBLE, so it keeps its space in the row
		// without being shown.
		viewholder.clientEmailTV.setVisibility(View.INVISIBLE);

		if (StringUtil.isNullOrEmpty(clientPO.getNationalityType())) {
			viewholder.clientNationalityTV.setText("");
		} else {
			viewholder.clientNationalityTV.setText("("
					+ StringUtil.getNationalityShortForm(clientPO
							.getNationalityType()) + ")");
		}

		final NewProjectMemberPO memberPO = clientPO.getAgent();
		viewholder.agentNameTV.setText(memberPO.getName());
		viewholder.agentMobileTV.setText(memberPO.getMobile());

		final NewProjectAppointmentPO apptPO = clientPO.getAppointment();
		viewholder.appDateTV.setText(apptPO.getDateAppointment());

		// With no start date the served-date block is made INVISIBLE rather than GONE, so it keeps
		// its space and the row layout does not shift.
		if (StringUtil.isNullOrEmpty(apptPO.getDateStart())) {

			viewholder.dateServedLayout.setVisibility(View.INVISIBLE);
		} else {
			viewholder.dateServedLayout.setVisibility(View.VISIBLE);
			viewholder.dateServedTV.setText(apptPO.getDateStart());
		}

		viewholder.statusTV.setText(apptPO.getStatusName());
		viewholder.clientTypeTV.setText(clientPO.getInviteType());

		if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
			viewholder.invitedByTV.setVisibility(View.GONE);
		} else {
			viewholder.invitedByTV.setVisibility(View.VISIBLE);
			viewholder.invitedByTV.setText("Invited By: "
					+ clientPO.getInvitedBy());
		}

		// There are three cases. A served-by value is shown as is. An empty served-by with an
		// invited-by value shows "Served By: Unassigned". When both are empty the line is hidden.
		if (StringUtil.isNullOrEmpty(clientPO.getServedBy())) {
			if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
				viewholder.servedByTV.setVisibility(View.GONE);
			} else {
				viewholder.servedByTV.setVisibility(View.VISIBLE);
				viewholder.servedByTV.setText("Served By: Unassigned");
			}
		} else {
			viewholder.servedByTV.setVisibility(View.VISIBLE);
			viewholder.servedByTV.setText("Served By: "
					+ clientPO.getServedBy());
		}

		// Expansion state is kept on the client object, not on the view, so a recycled row shows
		// the state of the client it is now bound to.
		viewholder.apptDetailsLayout.setVisibility(clientPO
				.isApptsLayerShowed() ? View.VISIBLE : View.GONE);
		viewholder.clientDetailsLayout
				.setBackgroundResource(clientPO.isApptsLayerShowed() ? R.drawable.cmselectedcell
						: R.drawable.cmgreycell);

		// When the appointment status is exactly "O", the client, agent and date texts turn red.
		// Any other status, including null, gives black.
		boolean nowServingStatus = "O".equals(apptPO.getStatus());
		int i = nowServingStatus ? R.color.red : R.color.black;
		viewholder.clientNameTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.clientMobileTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.clientEmailTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.clientNationalityTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.agentNameTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.agentMobileTV.setTextColor(this.context.getResources()
				.getColor(i));
		viewholder.appDateTV.setTextColor(this.context.getResources().getColor(
				i));
		viewholder.dateServedTV.setTextColor(this.context.getResources()
				.getColor(i));

		final ViewHolder holder = viewholder;
		final float padding = context.getResources().getDimension(
				R.dimen.managementViewClient_padding);
		// setBackgroundResource can replace a view's padding with the background drawable's own
		// padding, so the padding is applied here and again after every toggle in the click
		// listener.
		holder.clientDetailsLayout.setPadding((int) padding, 0, (int) padding,
				(int) padding);
		// A new listener is built on each bind so it captures this row's clientPO and holder. A
		// tap flips the flag and animates the background, and later binds rebuild the row from the
		// stored flag.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!clientPO.isApptsLayerShowed()) {
					holder.apptDetailsLayout.setVisibility(View.VISIBLE);
					changeBackground(holder.clientDetailsLayout, false);
					clientPO.setApptsLayerShowed(true);
				} else {
					holder.apptDetailsLayout.setVisibility(View.GONE);
					changeBackground(holder.clientDetailsLayout, true);
					clientPO.setApptsLayerShowed(false);
				}

				holder.clientDetailsLayout.setPadding((int) padding, 0,
						(int) padding, (int) padding);
			}
		});

		// Both touch handlers pass this row's appointment and client to the fragment's
		// showUpdateStatus and showViewRemarks.
		viewholder.statusTV
				.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {

						fragment.showUpdateStatus(apptPO, clientPO);
					}
				});

		viewholder.remarksTV
				.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {

						fragment.showViewRemarks(clientPO);
					}
				});

		return convertView;
	}

	/**
	 * Puts a transition background on the given layout and runs it over 500 ms. revert is true
	 * when collapsing and picks the reverse drawable. Both drawables must be TransitionDrawables
	 * for the cast below to succeed.
	 */
	private void changeBackground(LinearLayout apptDetailsLayout, boolean revert) {

		if (revert) {
			apptDetailsLayout
					.setBackgroundResource(R.drawable.client_bg_transition_reverse);
		} else {
			apptDetailsLayout
					.setBackgroundResource(R.drawable.client_bg_transition);
		}

		TransitionDrawable transition = (TransitionDrawable) apptDetailsLayout
				.getBackground();

		transition.startTransition(500);

	}

	@Override
	public Filter getFilter() {

		// Filtered rows are returned in the results, and publishResults copies them into
		// `clients` on the UI thread before refreshing the list.
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// A null result leaves clients unchanged, but the fragment's controls are still
				// reset and the list is still refreshed.
				if (results != null && results.values != null) {
					clients.clear();
					clients.addAll((List<NewProjectClientPO>) results.values);
				}
				fragment.resetControls();
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				List<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();

				// In keyword mode an empty keyword matches every client, because indexOf of an
				// empty string returns 0.
				String searchKeyword = constraint.toString();

				if (isFilterByKeyword()) {

					for (NewProjectClientPO client : originalClients) {

						String name = client.getName();
						String mobile = client.getMobile();
						String email = client.getEmail();

						// This is a case-insensitive substring test. For example, keyword "TAN"
						// keeps a client named "Joe Tan". When all of the client's own fields
						// miss, the agent's name, mobile and email are tried next.
						if (name.toLowerCase().indexOf(
								searchKeyword.toLowerCase()) > -1
								|| mobile.toLowerCase().indexOf(
										searchKeyword.toLowerCase()) > -1
								|| email.toLowerCase().indexOf(
										searchKeyword.toLowerCase()) > -1) {
							resultClients.add(client);

						} else {

							// fall back to matching on the client's agent
							NewProjectMemberPO memberPO = client.getAgent();

							name = memberPO.getName();
							mobile = memberPO.getMobile();
							email = memberPO.getEmail();

							if (name.toLowerCase().indexOf(
									searchKeyword.toLowerCase()) > -1
									|| mobile.toLowerCase().indexOf(
											searchKeyword.toLowerCase()) > -1
									|| email.toLowerCase().indexOf(
											searchKeyword.toLowerCase()) > -1) {
								resultClients.add(client);
							}
						}
					}
				} else {

					// In status mode "-" returns the whole snapshot unfiltered.
					if (constraint.equals("-")) {
						resultClients.addAll(originalClients);
					} else {

						List<NewProjectClientPO> tempClients = new ArrayList<NewProjectClientPO>();
						tempClients.addAll(originalClients);

						for (NewProjectClientPO client : tempClients) {

							NewProjectAppointmentPO apptPO = client
									.getAppointment();

							// The two invite-type keywords are matched as a case-insensitive
							// substring of the client's invite type, so "Walk-In" keeps a client
							// whose type is "walk-in". Any other keyword must equal the
							// appointment's status exactly.
							if ("Invite".equals(searchKeyword)
									|| "Walk-In".equals(searchKeyword)) {

								if (client
										.getInviteType()
										.toLowerCase()
										.indexOf(searchKeyword.toLowerCase()) > -1) {
									resultClients.add(client);
								}
							} else if (searchKeyword
									.equals(apptPO.getStatus())) {
								resultClients.add(client);
							}
						}
					}

				}

				// publishResults reads only values. count just mirrors the list size.
				results.values = resultClients;
				results.count = resultClients.size();

				return results;
			}
		};

		return filter;
	}

	private static class ViewHolder {

		private TextView clientNameTV;
		private TextView clientMobileTV;
		private TextView clientEmailTV;
		private TextView clientNationalityTV;
		private TextView agentNameTV;
		private TextView agentMobileTV;
		private TextView appDateTV;
		private TextView dateServedTV;
		private LinearLayout clientDetailsLayout;
		private LinearLayout apptDetailsLayout;
		private LinearLayout dateServedLayout;
		private TextView statusTV;
		private TextView clientTypeTV;
		private TextView invitedByTV;
		private TextView servedByTV;
		private TextView remarksTV;

	}

	public boolean isFilterByKeyword() {
		return filterByKeyword;
	}

	public void setFilterByKeyword(boolean filterByKeyword) {
		this.filterByKeyword = filterByKeyword;
	}

	public List<NewProjectClientPO> getClients() {
		return clients;
	}

	/**
	 * Replaces the shown list and re-snapshots it for filtering. It does not call
	 * notifyDataSetChanged, so the caller has to refresh the list.
	 */
	public void setClients(List<NewProjectClientPO> clients) {
		this.clients = clients;

		this.originalClients.clear();
		this.originalClients.addAll(clients);
	}
	
}
