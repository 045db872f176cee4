/*
 * Binds client records to list rows and filters them. Each row shows a client's contact fields
 * and, when expanded, one inflated sub-row per appointment plus the first remark. getView fills a
 * recycled row through a ViewHolder, then handleElements wires touch handlers that call back into
 * the fragment, and a click handler that toggles the expanded layer. The expanded state is stored
 * on each client through isApptsLayerShowed, so it follows the data across recycled rows. The
 * filter always reads from originalClients, a snapshot taken in the constructor, and writes its
 * result into clients, the list the adapter counts and shows.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.EmailUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.fragment.ClientManagementFragment;

public class ClientManagementAllClientsAdapter extends BaseAdapter implements Filterable {
	/**
	 * Rows are read from this list. publishResults clears and refills it in place, so filtering
	 * also changes the list object passed to the constructor.
	 */
	private List<NewProjectClientPO> clients;
	/**
	 * Copied once from the constructor's list and never changed afterwards. Every filter pass
	 * starts from it, so clearing clients loses nothing, but clients added to the caller's list
	 * later are not in it.
	 */
	private List<NewProjectClientPO> originalClients;
	private ProjectInformationMainActivity context;
	private ClientManagementFragment fragment;
	private int expandedPosition = -1;
	private View previousExpandedView = null;
	private LinearLayout previousApptDetailView = null;
	/**
	 * Chooses the filter mode. True matches the constraint against name, mobile and email. False
	 * treats it as "-", an invite type or an appointment status code.
	 */
	private boolean filterByKeyword = false;

	public ClientManagementAllClientsAdapter(List<NewProjectClientPO> appts, ProjectInformationMainActivity ctx, ClientManagementFragment f) {
		super();
		this.clients = appts;
		this.context = ctx;
		this.fragment = f;

		// The copy must be made here, before any filter pass clears clients, which is the same
		// list as appts.
		originalClients = new ArrayList<NewProjectClientPO>();
		originalClients.addAll(appts);
	}

	@Override
	public int getCount() {
		return clients.size();
	}

	@Override
	public Object getItem(int position) {
		return clients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// Views are inflated and looked up only for a new row; a recycled convertView reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.client_management_all_clients_row, parent, false);

			viewholder = new ViewHolder();
			viewholder.clientNameTV = (TextView) convertView.findViewById(R.id.textView_name);
			viewholder.mobileTV = (TextView) convertView.findViewById(R.id.textView_mobile);
			viewholder.emailTV = (TextView) convertView.findViewById(R.id.textView_email);
			viewholder.emailClientLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_emailClient);
			viewholder.apptDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_apptDetails);
			viewholder.remarkTV = (TextView) convertView.findViewById(R.id.textView_viewRemarks);
			viewholder.updateInfo = (TextView) convertView.findViewById(R.id.textView_updateInfo);
			viewholder.inviteTypeTV = (TextView) convertView.findViewById(R.id.textView_clientType);
			viewholder.inviteByTV = (TextView) convertView.findViewById(R.id.textView_invitedBy);
			viewholder.servedByTV = (TextView) convertView.findViewById(R.id.textView_servedBy);
			viewholder.statusButtonLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_buttons);
			viewholder.clientDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_clientDetails);
			viewholder.emailClientTV = (TextView) convertView.findViewById(R.id.textView_emailClient);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		final NewProjectClientPO clientPO = clients.get(position);
		viewholder.clientNameTV.setText(clientPO.getName());
		viewholder.mobileTV.setText(clientPO.getMobile());
		viewholder.emailTV.setText(clientPO.getEmail());
		viewholder.inviteTypeTV.setText(clientPO.getInviteType());
		// The invited-by line is hidden when that field is null or empty.
		if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
			viewholder.inviteByTV.setVisibility(View.GONE);
		} else {
			viewholder.inviteByTV.setVisibility(View.VISIBLE);
			viewholder.inviteByTV.setText("Invited By: " + clientPO.getInvitedBy());
		}
		// The served-by line reads "Unassigned" only when the client was invited but has no
		// server. It is hidden when both fields are empty.
		if (StringUtil.isNullOrEmpty(clientPO.getServedBy())) {
			if (StringUtil.isNullOrEmpty(clientPO.getInvitedBy())) {
				viewholder.servedByTV.setVisibility(View.GONE);
			} else {
				viewholder.servedByTV.setVisibility(View.VISIBLE);
				viewholder.servedByTV.setText("Served By: Unassigned");
			}
		} else {
			viewholder.servedByTV.setVisibility(View.VISIBLE);
			viewholder.servedByTV.setText("Served By: " + clientPO.getServedBy());
		}

		// Sizes clientDetailsLayout from the status buttons before the appointment rows are
		// rebuilt.
		setHeightForClientDetailsLayout(viewholder);

		List<NewProjectAppointmentPO> appts = clientPO.getAppointments();
		// Clears the rows left by whichever client this recycled view showed last.
		viewholder.apptDetailsLayout.removeAllViews();

		boolean containsNowServing = false;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each appointment adds its own row followed by a transparent spacer, so a client with two
		// appointments adds four children.
		for (NewProjectAppointmentPO apptPO : appts) {
			View apptView = inflater.inflate(R.layout.client_management_clients_app_row, null);

			TextView apptDateTV = (TextView) apptView.findViewById(R.id.textView_apptDate);
			TextView dateServedTV = (TextView) apptView.findViewById(R.id.textView_dateServed);
			TextView statusTV = (TextView) apptView.findViewById(R.id.textView_status);
			TextView apptDateLabelTV = (TextView) apptView.findViewById(R.id.textView_apptDateLabel);
			TextView dateServedLabelTV = (TextView) apptView.findViewById(R.id.textView_dateServedLabel);

			apptDateTV.setText(apptPO.getDateAppointment());
			dateServedTV.setText(apptPO.getDateStart());
			statusTV.setText(apptPO.getStatusName());
			ImageView lockIV = (ImageView)apptView.findViewById(R.id.imageView_lock);
			
			// The lock test ignores case. INVISIBLE keeps the icon's space, so unlocked rows stay
			// aligned with locked ones.
			if ("Yes".equalsIgnoreCase(apptPO.getLockInd())) {
				lockIV.setVisibility(View.VISIBLE);
			} else {
				lockIV.setVisibility(View.INVISIBLE);
			}

			// Status code "O" selects red for this appointment's date values and labels; any other
			// status selects black.
			boolean nowServingStatus = "O".equals(apptPO.getStatus());
			int i = nowServingStatus ? R.color.red : R.color.black;
			// the row turns red when any appointment is being served
			if (nowServingStatus) containsNowServing = true;

			apptDateTV.setTextColor(context.getResources().getColor(i));
			dateServedTV.setTextColor(context.getResources().getColor(i));
			apptDateLabelTV.setTextColor(context.getResources().getColor(i));
			dateServedLabelTV.setTextColor(context.getResources().getColor(i));

			// Locked appointments get a dimmed status label with no action. For the others,
			// touching the label opens the status update.
			handleStatusTextViewListener(apptView, clientPO, apptPO, convertView);

			viewholder.apptDetailsLayout.addView(apptView);
			viewholder.apptDetailsLayout.addView(UIUtil.createTransparentSpace(context));
		}

		List<NewProjectRemarksPO> remarksList = clientPO.getRemarks();
		// Only index 0 of the remarks is shown. Its stored color gets a "#" prefix, and a value
		// Color.parseColor cannot read throws IllegalArgumentException.
		if (null != remarksList && !remarksList.isEmpty()) {

			NewProjectRemarksPO lastRemarkPO = remarksList.get(0);
			View remarkView = inflater.inflate(R.layout.client_management_remarks_row, null);
			TextView remarksTV = (TextView) remarkView.findViewById(R.id.textView_remark);

			String remark = lastRemarkPO.getRemark();
			remarksTV.setText(remark);
			remarksTV.setTextColor(Color.parseColor("#" + lastRemarkPO.getColor()));

			viewholder.apptDetailsLayout.addView(remarkView);
		}

		// The email layout takes the measured height of the rebuilt appointment block.
		setHeightForReminderLayout(viewholder.apptDetailsLayout, viewholder.emailClientLayout);

		// containsNowServing from the loop colors the three contact fields, so a client with no
		// appointments stays black.
		int newRowBgColorId = containsNowServing ? R.color.red : R.color.black;
		viewholder.clientNameTV.setTextColor(context.getResources().getColor(newRowBgColorId));
		viewholder.mobileTV.setTextColor(context.getResources().getColor(newRowBgColorId));
		viewholder.emailTV.setTextColor(context.getResources().getColor(newRowBgColorId));

		viewholder.emailClientTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The subject joins the activity's current project name with the client's name.
				// The body is empty.
				String subject = "Mail in Regards to Project '" + context.getProjectPO().getProjectName() + "':" + clientPO.getName();
				EmailUtil.sendTextEmail(context, clientPO.getEmail(), subject, "");
			}
		});

		// Listeners are set again on every bind, replacing those of the client this view showed
		// before.
		handleElements(position, convertView, viewholder);

		return convertView;
	}

	/**
	 * Copies statusButtonLayout's measured height into clientDetailsLayout's layout params,
	 * passing remarkTV's current size as the measure arguments.
	 */
	private void setHeightForClientDetailsLayout(ViewHolder viewholder) {
		viewholder.statusButtonLayout.measure(viewholder.remarkTV.getWidth(), viewholder.remarkTV.getHeight());
		int statusLayoutHeight = viewholder.statusButtonLayout.getMeasuredHeight();
		ViewGroup.LayoutParams lp = viewholder.clientDetailsLayout.getLayoutParams();
		lp.height = statusLayoutHeight;
	}

	/**
	 * Same height copy: reminderView takes apptView's measured height.
	 */
	private void setHeightForReminderLayout(View apptView, View reminderView) {
		apptView.measure(apptView.getWidth(), apptView.getHeight());
		int statusLayoutHeight = apptView.getMeasuredHeight();
		ViewGroup.LayoutParams lp = reminderView.getLayoutParams();
		lp.height = statusLayoutHeight;
	}

	/**
	 * Looks the client up again by position, so it must run while clients still holds the list
	 * getView indexed.
	 */
	protected void handleElements(int position, View convertView, ViewHolder viewholder) {
		final NewProjectClientPO clientPO = clients.get(position);
		handleViewRemarkTextViewListener(clientPO, viewholder);
		handleUpdateInfoTextViewListener(clientPO, viewholder);
		handleClientDetailsLayer(clientPO, position, convertView, viewholder);
	}

	/**
	 * Touching the remarks label asks the fragment to show this client's remarks.
	 */
	protected void handleViewRemarkTextViewListener(final NewProjectClientPO clientPO, final ViewHolder viewholder) {
		viewholder.remarkTV.setClickable(true);
		viewholder.remarkTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.showViewRemarks(clientPO);
			}
		});
	}

	protected void handleStatusTextViewListener(final View apptView, final NewProjectClientPO clientPO, final NewProjectAppointmentPO po, final View convertView) {
		final TextView statusTV = (TextView) apptView.findViewById(R.id.textView_status);
		if ("Yes".equalsIgnoreCase(po.getLockInd())) {
			statusTV.setOnClickListener(null);
			statusTV.setAlpha(0.5f);
		} else {
			statusTV.setClickable(true);
			statusTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
				@Override
				public void doAction() {
					fragment.showUpdateStatus(po, clientPO);
				}
			});
		}
	}

	/**
	 * Touching the update-info label asks the fragment to show the client's info, passing true.
	 */
	protected void handleUpdateInfoTextViewListener(final NewProjectClientPO clientPO, ViewHolder viewholder) {

		viewholder.updateInfo.setClickable(true);
		viewholder.updateInfo.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				fragment.showClientInfo(true, clientPO);
			}
		});
	}

	/**
	 * The stored expanded state is applied first, so a recycled row matches its client. The email
	 * layout appears only when the row is expanded and the email is non-empty.
	 */
	protected void handleClientDetailsLayer(final NewProjectClientPO clientPO, final int position, final View convertView, final ViewHolder viewholder) {
		float padding = context.getResources().getDimension(R.dimen.clientManagementAppt_padding);
		viewholder.clientDetailsLayout.setPadding((int) padding, (int) 0, (int) padding, (int) padding);
		viewholder.apptDetailsLayout.setVisibility(clientPO.isApptsLayerShowed() ? View.VISIBLE : View.GONE);
		viewholder.emailClientLayout.setVisibility(clientPO.isApptsLayerShowed() && !StringUtil.isNullOrEmpty(clientPO.getEmail()) ? View.VISIBLE : View.GONE);
		viewholder.clientDetailsLayout.setBackgroundResource(clientPO.isApptsLayerShowed() ? R.drawable.cmselectedcell : R.drawable.cmgreycell);

		// Each click writes the new state back to clientPO, so scrolling away and back redraws the
		// row the same way.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float padding = context.getResources().getDimension(R.dimen.clientManagementAppt_padding);
				if (!clientPO.isApptsLayerShowed()) {
					viewholder.apptDetailsLayout.setVisibility(View.VISIBLE);
					if (!StringUtil.isNullOrEmpty(clientPO.getEmail())) {
						viewholder.emailClientLayout.setVisibility(View.VISIBLE);
					} else {
						viewholder.emailClientLayout.setVisibility(View.GONE);
					}
					// Expanding plays the forward background transition; collapsing plays the
					// reverse one.
					changeBackground(viewholder.clientDetailsLayout, false);
					clientPO.setApptsLayerShowed(true);
				} else {
					viewholder.apptDetailsLayout.setVisibility(View.GONE);
					viewholder.emailClientLayout.setVisibility(View.GONE);
					changeBackground(viewholder.clientDetailsLayout, true);
					clientPO.setApptsLayerShowed(false);
				}
				// Padding is reapplied after the background swap, because setting a drawable
				// background can reset a view's padding.
				viewholder.clientDetailsLayout.setPadding((int) padding, (int) 0, (int) padding, (int) padding);
			}
		});
	}

	@Override
	public Filter getFilter() {
		// performFiltering returns the matches; publishResults swaps them into clients on the UI
		// thread, where the list view reads clients.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clients.clear();
				clients.addAll((List<NewProjectClientPO>) results.values);
				notifyDataSetChanged();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				List<NewProjectClientPO> resultClients = new ArrayList<NewProjectClientPO>();
				// A null constraint throws NullPointerException here, so callers must pass text.
				String searchKeyword = constraint.toString();

				// Keyword mode is a case-insensitive substring match, with null fields treated as
				// empty. For example, "91" matches mobile "9123 4567". An empty keyword matches
				// every client, because indexOf("") is 0.
				if (isFilterByKeyword()) {
					for (NewProjectClientPO client : originalClients) {
						String name = client.getName() == null ? "" : client.getName();
						String mobile = client.getMobile() == null ? "" : client.getMobile();
						String email = client.getEmail() == null ? "" : client.getEmail();

						if (name.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1 || mobile.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1
								|| email.toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
							resultClients.add(client);
						}
					}
				} else {
					// "-" restores every client with its full appointment list.
					if (constraint.equals("-")) {
						resultClients.addAll(originalClients);
					} else {
						// Each matching client is copied through copyTo and given only its
						// matching appointments, so the originals keep their full lists. A
						// constraint equal to one appointment's status keeps a copy holding just
						// that appointment; clients with no match are dropped.
						List<NewProjectClientPO> tempClients = new ArrayList<NewProjectClientPO>();
						tempClients.addAll(originalClients);

						for (NewProjectClientPO client : tempClients) {
							List<NewProjectAppointmentPO> appts = client.getAppointments();

							List<NewProjectAppointmentPO> newAppts = new ArrayList<NewProjectAppointmentPO>();
							boolean found = false;
							for (NewProjectAppointmentPO apptPO : appts) {
								// "Invite" and "Walk-In" select by the client's invite type, and
								// all its appointments are kept. A client with no appointments
								// is matched by the same check after the loop.
								if ("Invite".equals(searchKeyword) || "Walk-In".equals(searchKeyword)) {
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

							if (("Invite".equals(searchKeyword) || "Walk-In".equals(searchKeyword))
									&& client.getInviteType().toLowerCase().indexOf(searchKeyword.toLowerCase()) > -1) {
								found = true;
							}

							if (found) {
								NewProjectClientPO tempClient = new NewProjectClientPO();
								client.copyTo(tempClient);
								tempClient.setAppointments(newAppts);
								resultClients.add(tempClient);
							}
						}
					}
				}

				// The values list is handed to publishResults, which copies its elements into
				// clients.
				results.values = resultClients;
				results.count = resultClients.size();
				return results;
			}
		};
		return filter;
	}

	/**
	 * Sets the transition drawable for the chosen direction, then runs it over 500 ms. The cast
	 * requires both drawables to be TransitionDrawables.
	 */
	private void changeBackground(LinearLayout apptDetailsLayout, boolean reverse) {

		if (reverse) {
			apptDetailsLayout.setBackgroundResource(R.drawable.client_bg_transition_reverse);
		} else {
			apptDetailsLayout.setBackgroundResource(R.drawable.client_bg_transition);
		}
		TransitionDrawable trans = (TransitionDrawable) apptDetailsLayout.getBackground();
		trans.startTransition(500);
	}

	/**
	 * Child views of one row, cached in the row's tag so they are looked up only once.
	 */
	private static class ViewHolder {
		private TextView clientNameTV;
		private TextView mobileTV;
		private TextView emailTV;
		private LinearLayout emailClientLayout;
		private LinearLayout clientDetailsLayout;
		private LinearLayout apptDetailsLayout;
		private LinearLayout statusButtonLayout;
		private TextView remarkTV;
		private TextView updateInfo;
		private TextView inviteTypeTV;
		private TextView inviteByTV;
		private TextView servedByTV;
		private TextView emailClientTV;
	}

	/**
	 * The mode is read when performFiltering runs on the filter's worker thread, so set it before
	 * calling filter().
	 */
	public boolean isFilterByKeyword() {
		return filterByKeyword;
	}

	public void setFilterByKeyword(boolean filterByKeyword) {
		this.filterByKeyword = filterByKeyword;
	}
}
