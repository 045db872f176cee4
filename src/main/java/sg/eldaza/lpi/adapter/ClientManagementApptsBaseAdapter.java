/*
 * Base for list adapters over appointments. It holds the list, context and fragment and supplies
 * row wiring, while getView, getCount and the other BaseAdapter methods are left to subclasses.
 * handleElements attaches status and update-info touch handlers, which call the fragment with the
 * appointment and its client, plus an expand and collapse click handler. The expanded state is
 * stored on each appointment through isClientLayerShowed, so it follows the data across recycled
 * rows.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.fragment.ClientManagementFragment;

public abstract class ClientManagementApptsBaseAdapter extends BaseAdapter {
	private List<NewProjectAppointmentPO> appts;
	private Context context;
	private ClientManagementFragment fragment;
	private int expandedPosition = -1;
	private View previousExpandedView = null;
	private LinearLayout previousApptDetailView = null;
	private TransitionDrawable trans;

	public ClientManagementApptsBaseAdapter(List<NewProjectAppointmentPO> appts, Context ctx, ClientManagementFragment f) {
		super();
		this.appts = appts;
		this.context = ctx;
		this.fragment = f;
		// If appt_bg_transition is not a TransitionDrawable, this cast throws ClassCastException
		// when the adapter is built.
		trans = (TransitionDrawable) context.getResources().getDrawable(R.drawable.appt_bg_transition);
	}

	/**
	 * Subclasses call this after binding a row. position indexes appts, and the row must contain
	 * textView_status, textView_updateInfo and both detail layouts.
	 */
	protected void handleElements(int position, View convertView) {
		handleStatusTextViewListener(appts.get(position), convertView);
		handleUpdateInfoTextViewListener(appts.get(position), convertView);
		handleClientDetailsLayer(appts.get(position), position, convertView);
	}

	/**
	 * Unlike the all-clients adapter, there is no lock check here: every status label is touchable
	 * and passes the appointment's own client.
	 */
	protected void handleStatusTextViewListener(final NewProjectAppointmentPO po, final View convertView) {
		final TextView statusTV = (TextView) convertView.findViewById(R.id.textView_status);
		statusTV.setClickable(true);
		statusTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.showUpdateStatus(po, po.getClient());
			}
		});
	}

	protected void handleUpdateInfoTextViewListener(final NewProjectAppointmentPO po, final View convertView) {
		TextView updateInfoTV = (TextView) convertView.findViewById(R.id.textView_updateInfo);
		updateInfoTV.setClickable(true);
		updateInfoTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
			@Override
			public void doAction() {
				fragment.showClientInfo(true, po.getClient());
			}
		});
	}

	/**
	 * clientDetailsLayout is shown only when the appointment's flag is set, and apptDetailsLayout
	 * is painted selected or grey to match. The click handler flips the flag and plays the
	 * matching transition.
	 */
	protected void handleClientDetailsLayer(final NewProjectAppointmentPO apptPO, final int position, final View convertView) {

		final LinearLayout clientDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_clientDetails);
		final LinearLayout apptDetailsLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_apptDetails);

		float padding = context.getResources().getDimension(R.dimen.clientManagementAppt_padding);
		clientDetailsLayout.setVisibility(apptPO.isClientLayerShowed() ? View.VISIBLE : View.GONE);
		apptDetailsLayout.setBackgroundResource(apptPO.isClientLayerShowed() ? R.drawable.cmselectedcell : R.drawable.cmgreycell);
		apptDetailsLayout.setPadding((int) padding, (int) padding, (int) padding, (int) padding);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float padding = context.getResources().getDimension(R.dimen.clientManagementAppt_padding);
				if (apptPO.isClientLayerShowed()) {
					clientDetailsLayout.setVisibility(View.GONE);
					changeBackground(apptDetailsLayout, true);
					apptPO.setClientLayerShowed(false);
				} else {
					clientDetailsLayout.setVisibility(View.VISIBLE);
					changeBackground(apptDetailsLayout, false);
					apptPO.setClientLayerShowed(true);
				}
				// Padding is reapplied after the background swap, because setting a drawable
				// background can reset a view's padding.
				apptDetailsLayout.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
			}
		});
	}

	/**
	 * Picks the forward or reverse transition drawable, then runs it over 500 ms. Both must be
	 * TransitionDrawables for the cast.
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
}
