package sg.eldaza.lpi.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectAppointmentStatusPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * The helper for the fragments of {@link ProjectInformationMainActivity} to change the status of an
 * appointment. It fills the container's status popup (relativeLayout_statusContent) with one choice
 * per state the appointment may move to, posts the chosen state and then refreshes the fragment
 * that opened it and the unattended-client badge. The popup's "update client info" button is left
 * to UpdateClientInfoHelper.
 */
public class UpdateAppointmentStatusHelper {

	private View containerView;
	private BaseFragment fragment;
	private ProjectInformationMainActivity activity;
	private NewProjectAppointmentPO apptPO;
	private NewProjectClientPO clientPO;

	private RelativeLayout statusContentRL;
	private RadioGroup statusRG;
	private EditText remarksET;

	public UpdateAppointmentStatusHelper(View container, BaseFragment fragment, ProjectInformationMainActivity activity,
			NewProjectAppointmentPO apptPO, NewProjectClientPO clientPO) {
		this.containerView = container;
		this.fragment = fragment;
		this.activity = activity;
		this.apptPO = apptPO;
		this.clientPO = clientPO;

		initStatusPopup();
		showStatusPopup();
	}

	/**
	 * The choices are rebuilt on every call, so they always belong to this appointment.
	 */
	private void initStatusPopup() {
		statusContentRL = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);

		((TextView) statusContentRL.findViewById(R.id.textView_statusClientName)).setText(clientPO.getName());

		statusRG = (RadioGroup) statusContentRL.findViewById(R.id.radioGroup_status);
		statusRG.removeAllViews();
		remarksET = (EditText) statusContentRL.findViewById(R.id.editText_statusRemarks);
		remarksET.setText("");

		// One choice per available state; the appointment's current state starts checked.
		List<NewProjectAppointmentStatusPO> states = apptPO.getAvailableStates();
		if (states != null) {
			for (NewProjectAppointmentStatusPO statePO : states) {
				RadioButton stateRB = new RadioButton(activity);
				stateRB.setId(View.generateViewId());
				stateRB.setText(statePO.getStatusName());
				stateRB.setTag(statePO.getStatus());
				statusRG.addView(stateRB);
				if (statePO.getStatus() != null && statePO.getStatus().equals(apptPO.getStatus())) {
					statusRG.check(stateRB.getId());
				}
			}
		}

		statusContentRL.findViewById(R.id.textView_cancelStatus).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				closeStatusPopup();
			}
		});

		statusContentRL.findViewById(R.id.textView_updateStatus).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				RadioButton checkedRB = (RadioButton) statusRG.findViewById(statusRG.getCheckedRadioButtonId());
				if (checkedRB == null) {
					UIUtil.getAlertDialog(activity, activity.getString(R.string.error),
							activity.getString(R.string.updateStatus_noStatusSelected)).show();
				} else {
					updateAppointmentStatus((String) checkedRB.getTag());
				}
			}
		});
	}

	private void showStatusPopup() {
		statusContentRL.setVisibility(View.VISIBLE);
		statusContentRL.bringToFront();
	}

	private void closeStatusPopup() {
		UIUtil.hideKeyboard(activity);
		statusContentRL.setVisibility(View.GONE);
	}

	/**
	 * Posts the new state with the appointment id and the remark typed in the popup. The response
	 * carries the changed appointment ("appt") and numUnattendedClients.
	 */
	private void updateAppointmentStatus(String status) {
		String url = "https://www.app.example/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateAppointmentStatus");
		parametersMap.put("newProjectId", activity.getProjectPO().getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("apptId", apptPO.getId());
		parametersMap.put("status", status);
		parametersMap.put("remarks", remarksET.getText().toString());

		new SimpleRequestResponseTask(activity, url, parametersMap, "appt",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						closeStatusPopup();
						fragment.updateUnattendedClientNumber(json);
						fragment.refresh(false);
					}
				}).execute();
	}
}
