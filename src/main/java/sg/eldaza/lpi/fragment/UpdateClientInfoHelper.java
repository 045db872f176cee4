/*
 * Drives an in-place form that edits one client's details. The constructor looks up the form's
 * views, wires their listeners and fills them from the client object. The update button validates
 * the form and posts the edited client to the server; once the response handler runs, it copies
 * the values back and slides the form out. The form swaps visibility with a status panel in the
 * same container, and postal codes are turned into a display address by a background task. A
 * stored mobile shorter than eight characters is treated as locked throughout: it is shown padded
 * and read-only, sent as empty, and kept unchanged locally.
 */
package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.AddressPropertyTypePO;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * The helper class for {@link ProjectInformationMainActivity} to hand the update of client's information.
 * 
 */
public class UpdateClientInfoHelper {

	/**
	 * Root view searched for every widget; it holds both the form and the status panel that the
	 * show and close methods swap between.
	 */
	private View containerView;
	private ProjectInformationMainActivity activity;
	private RelativeLayout updateClientInfoRL;
	private LinearLayout baseUpdateClientApptDateLL;
	private LinearLayout baseUpdateServeTypeLL;
	private TextView baseUpdateClientTV;
	private TextView baseRegisterClientTV;
	private TextView baseCancelUpdateClientTV;
	private TextView baseUpdateClientInfoTV;
	private TextView baseUpdateClientTitleTV;
	private EditText baseUpdateClientNameET;
	private EditText baseUpdateClientMobileET;
	private EditText baseUpdateClientEmailET;
	private EditText baseUpdateClientPostalET;
	private EditText baseUpdateClientUnitET;
	private CheckBox baseUpdateClientLocalCB;
	private CheckBox baseUpdateClientPRCB;
	private CheckBox baseUpdateClientForeignerCB;
	private TextView baseUpdateClientAddressTV;
	private CheckBox baseUpdateClientPreferedMobileCB;
	private CheckBox baseUpdateClientPreferedEmailCB;

	/**
	 * Client being edited; applyUpdate mutates this same reference in place, so any other holder
	 * of the object sees the saved values.
	 */
	private NewProjectClientPO clientPO;

	/**
	 * Instantiates a new update client info helper.
	 * 
	 * @param container
	 *            the container
	 * @param activity
	 *            the activity
	 * @param clientPO
	 *            the client po
	 */
	public UpdateClientInfoHelper(View container, ProjectInformationMainActivity activity, NewProjectClientPO clientPO) {
		containerView = container;
		this.activity = activity;
		this.clientPO = clientPO;

		// The fields must be set before this call, because initialisation reads containerView,
		// activity and clientPO, and it ends by filling the form, which may start an address
		// lookup.
		initUpdateClientInfoPopup();
	}

	private void initUpdateClientInfoPopup() {
		updateClientInfoRL = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_addApptContent);

		baseUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_updateClientInfo);
		// The update entry is forced visible and opens the form, while the register button below
		// is hidden because this helper only edits an existing client.
		baseUpdateClientTV.setVisibility(View.VISIBLE);
		baseUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				showUpdateClientInfo();
			}
		});

		baseCancelUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_cancelAppt);
		baseCancelUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				closeUpdateClientInfo();
			}
		});

		baseRegisterClientTV = (TextView) containerView.findViewById(R.id.textView_registerAppt);
		baseRegisterClientTV.setVisibility(View.GONE);

		baseUpdateClientInfoTV = (TextView) containerView.findViewById(R.id.textView_update);
		baseUpdateClientInfoTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View view) {
				// An empty string from validation means every check passed; otherwise its message
				// is shown in an error dialog and nothing is sent.
				String error = validateUpdateClientInfo();

				if (StringUtil.isNullOrEmpty(error)) {
					updateClientInfo();
				} else {
					UIUtil.getAlertDialog(activity, activity.getString(R.string.error), error).show();
				}
			}
		});

		// Appointment date and serve type rows belong to the shared layout but play no part in a
		// client update, so they are hidden.
		baseUpdateClientApptDateLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_apptDate);
		baseUpdateClientApptDateLL.setVisibility(View.GONE);

		baseUpdateServeTypeLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_serveType);
		baseUpdateServeTypeLL.setVisibility(View.GONE);

		baseUpdateClientTitleTV = (TextView) containerView.findViewById(R.id.textView_addNewApptTitle);
		baseUpdateClientTitleTV.setText(activity.getString(R.string.clientManagement_updateClientInfo));

		baseUpdateClientNameET = (EditText) containerView.findViewById(R.id.editText_name);

		baseUpdateClientMobileET = (EditText) containerView.findViewById(R.id.editText_mobile);

		baseUpdateClientEmailET = (EditText) containerView.findViewById(R.id.editText_email);

		baseUpdateClientPostalET = (EditText) containerView.findViewById(R.id.editText_postalCode);

		baseUpdateClientUnitET = (EditText) containerView.findViewById(R.id.editText_unit);

		baseUpdateClientLocalCB = (CheckBox) containerView.findViewById(R.id.checkbox_nLocal);

		baseUpdateClientPRCB = (CheckBox) containerView.findViewById(R.id.checkbox_nPR);

		baseUpdateClientForeignerCB = (CheckBox) containerView.findViewById(R.id.checkbox_nForeigner);

		baseUpdateClientAddressTV = (TextView) containerView.findViewById(R.id.textView_address);

		baseUpdateClientPreferedMobileCB = (CheckBox) containerView.findViewById(R.id.checkbox_mobile);

		baseUpdateClientPreferedEmailCB = (CheckBox) containerView.findViewById(R.id.checkbox_email);

		// The lookup runs when the field loses focus, so one edit sends one request; if the field
		// was emptied, no request is made and the previous address text stays.
		baseUpdateClientPostalET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					// Lost focus
					String postalCode = baseUpdateClientPostalET.getText().toString();
					if (!StringUtil.isNullOrEmpty(postalCode)) {
						retrieveAddressInformation(activity, postalCode);
					}
				}
			}
		});

		// The three nationality boxes act like radio buttons: checking one clears the other two.
		// Unchecking does nothing, so all three may end up clear, which is sent as an empty type.
		// The setChecked(false) calls re-enter the other listeners with isChecked false, which
		// return at once, so there is no loop.
		baseUpdateClientLocalCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(true);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});

		baseUpdateClientPRCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(true);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});

		baseUpdateClientForeignerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(true);
				}
			}
		});

		populateUpdateClientForm(activity, clientPO);
	}

	private void populateUpdateClientForm(ProjectInformationMainActivity activity, NewProjectClientPO clientPO) {
		baseUpdateClientNameET.setText(clientPO.getName());
		String mobileNum = clientPO.getMobile();
		boolean editable = true;
		// A stored mobile shorter than eight characters, for example four, is passed to
		// StringUtil.padLeft with length 8 and 'X', and the field gets TYPE_NULL so it cannot be
		// typed into; a null, empty or longer number stays editable as stored.
		if (!StringUtil.isNullOrEmpty(mobileNum) && mobileNum.length() < 8) {
			editable = false;
			mobileNum = StringUtil.padLeft(mobileNum, 8, 'X');
		}
		if (!editable) {
			baseUpdateClientMobileET.setInputType(InputType.TYPE_NULL);
		}
		baseUpdateClientMobileET.setText(mobileNum);
		baseUpdateClientEmailET.setText(clientPO.getEmail());
		baseUpdateClientPostalET.setText(clientPO.getPostalCode());
		// A stored postal code starts a lookup right away; without one the address view is cleared
		// directly.
		if (!StringUtil.isNullOrEmpty(clientPO.getPostalCode())) {
			retrieveAddressInformation(activity, clientPO.getPostalCode());
		} else {
			baseUpdateClientAddressTV.setText("");
		}
		baseUpdateClientUnitET.setText(clientPO.getUnit());

		String preferredContact = clientPO.getPreferredContact();
		// Preferred contact is matched by letter, so order does not matter: "EM" and "ME" both
		// check both boxes. A null or empty value leaves both boxes as they were.
		if (!StringUtil.isNullOrEmpty(preferredContact)) {
			baseUpdateClientPreferedMobileCB.setChecked(clientPO.getPreferredContact().contains("M"));
			baseUpdateClientPreferedEmailCB.setChecked(clientPO.getPreferredContact().contains("E"));
		}
		// One nationality box is checked when the type is L, P or F; any other value leaves all
		// three unchecked.
		baseUpdateClientLocalCB.setChecked("L".equals(clientPO.getNationalityType()));
		baseUpdateClientPRCB.setChecked("P".equals(clientPO.getNationalityType()));
		baseUpdateClientForeignerCB.setChecked("F".equals(clientPO.getNationalityType()));
	}

	private void retrieveAddressInformation(ProjectInformationMainActivity activity, String postalCode) {
		String url = "https://www.app.example/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getAddressByPostalCode");
		parameters.put("postalCode", postalCode);

		// The address is cleared before the request so the old address is not shown while the
		// lookup runs.
		baseUpdateClientAddressTV.setText("");
		new SearchPostalCodeTask(activity, url, parameters).execute();
	}

	/**
	 * Posts the postal code on a background thread, reads the Success field of the JSON reply and
	 * maps it with the activity's Jackson mapper. It builds the text as building number, a space
	 * and street name, then a comma and building name when one is present; for example 10, Main
	 * Road and Tower give "10 Main Road, Tower".
	 */
	private class SearchPostalCodeTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private Map<String, String> parameters;
		private JSONObject json;
		private String address;

		public SearchPostalCodeTask(Context context, String url, Map<String, String> parameters) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
		}

		@Override
		protected Void doInBackground(Void... param) {
			// Any exception, including a reply without a Success field, leaves address null, and
			// onPostExecute still passes that to the address view.
			try {
				json = JSONHTTPPoster.doPost(context, url, parameters);
				String addressJSON = json.getString("Success");
				AddressPropertyTypePO addressPO = activity.getJacksonObjMapper().readValue(addressJSON.toString(), AddressPropertyTypePO.class);
				this.address = addressPO.getBuildingNum() + " " + addressPO.getStreetName();
				if (!StringUtil.isNullOrEmpty(addressPO.getBuildingName())) {
					this.address += ", " + addressPO.getBuildingName();
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, which is why the view is updated here and not
			// in doInBackground.
			baseUpdateClientAddressTV.setText(this.address);
		}
	}

	/**
	 * Close the Update Client Information Popup Window.
	 */
	public void closeUpdateClientInfo() {
		((RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent)).setVisibility(View.VISIBLE);

		// Shows the status panel again and slides the form out to the right over 500 ms before
		// setting it to GONE.
		Animation animation = AnimationUtils.makeOutAnimation(activity, true);
		animation.setDuration(500);
		updateClientInfoRL.startAnimation(animation);
		updateClientInfoRL.setVisibility(View.GONE);
	}

	/**
	 * Show Update Client Information Popup Window.
	 */
	public void showUpdateClientInfo() {
		// Hides the status panel and slides the form in from the right over 500 ms, giving it the
		// status panel's background so both appear on the same surface.
		RelativeLayout statusRL = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
		statusRL.setVisibility(View.GONE);

		Animation animation = AnimationUtils.makeInAnimation(activity, false);
		animation.setDuration(500);
		updateClientInfoRL.startAnimation(animation);
		updateClientInfoRL.setVisibility(View.VISIBLE);
		updateClientInfoRL.setBackgroundDrawable(statusRL.getBackground());
	}

	private void updateClientInfo() {
		try {
			// The request names the project by its encrypted id and the user by the stored email,
			// and carries the edited client serialized to JSON by the activity's Jackson mapper.
			MarketingCircleNewProjectProfilePO projectPO = activity.getProjectPO();
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", "updateClientInformation");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", UserPreference.getEmail(activity));
			// newClientPO is final so the response handler can apply the exact object that was
			// sent.
			final NewProjectClientPO newClientPO = populateClientPOForUpdate();
			parametersMap.put("client", activity.getJacksonObjMapper().writeValueAsString(newClientPO));

			String url = "https://www.app.example/mobile/ipad/loadNewProject.mobile4";
			new SimpleRequestResponseTask(activity, url, parametersMap, "pendingAppts", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					// The popup closes only from the response handler, so the form stays open
					// until the response is handled. The local client changes only once the
					// server has taken the update.
					applyUpdate(newClientPO);
					closeUpdateClientInfo();
					clientSaved();
				}
			}).execute();
		} catch (Exception e) {
			// Failures while building the request, such as serialization errors, are only logged;
			// no task starts and the form stays open.
			Log.e("Error updating appointment status", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Called once the server has taken the update; a screen that lists clients may read them again.
	 */
	protected void clientSaved() {
	}

	/**
	 * Builds the request object from the form, keeping the original id.
	 */
	private NewProjectClientPO populateClientPOForUpdate() {
		NewProjectClientPO newClientPO = new NewProjectClientPO();
		// Only the id comes from the stored client; every other field is read from the form, apart
		// from the mobile rule below.
		newClientPO.setId(this.clientPO.getId());
		newClientPO.setName(baseUpdateClientNameET.getText().toString());
		String mobileNum = this.clientPO.getMobile();
		// A locked mobile field holds only the padded placeholder, so an empty mobile is sent
		// instead of that text.
		if (!StringUtil.isNullOrEmpty(mobileNum) && mobileNum.length() < 8) {
			newClientPO.setMobile("");
		} else {
			newClientPO.setMobile(baseUpdateClientMobileET.getText().toString());
		}
		newClientPO.setEmail(baseUpdateClientEmailET.getText().toString());
		// Letters are appended email first, so checking both boxes gives "EM"; checking neither
		// gives an empty string, which validation stops from being sent.
		String preferredContact = "";
		if (baseUpdateClientPreferedEmailCB.isChecked()) {
			preferredContact += "E";
		}
		if (baseUpdateClientPreferedMobileCB.isChecked()) {
			preferredContact += "M";
		}
		newClientPO.setPreferredContact(preferredContact);
		String nType = "";
		// If more than one box were checked, the last test would win, F over P over L; the
		// nationality listeners normally keep at most one checked.
		if (baseUpdateClientLocalCB.isChecked()) {
			nType = "L";
		}
		if (baseUpdateClientPRCB.isChecked()) {
			nType = "P";
		}
		if (baseUpdateClientForeignerCB.isChecked()) {
			nType = "F";
		}
		newClientPO.setNationalityType(nType);
		newClientPO.setPostalCode(baseUpdateClientPostalET.getText().toString());
		newClientPO.setUnit(baseUpdateClientUnitET.getText().toString());

		return newClientPO;
	}

	/**
	 * Copies the updated values into the helper's client object.
	 */
	private void applyUpdate(NewProjectClientPO newClientPO) {
		// The stored mobile is read before anything is overwritten, so the locked check uses the
		// value the form was built from.
		String mobileNum = this.clientPO.getMobile();
		this.clientPO.setName(newClientPO.getName());
		// The local client's mobile is replaced only when the stored value was empty or at least 8
		// characters. This is the same condition used in validateUpdateClientInfo.
		if (StringUtil.isNullOrEmpty(mobileNum) || mobileNum.length() >= 8) {
			this.clientPO.setMobile(newClientPO.getMobile());
		}
		this.clientPO.setEmail(newClientPO.getEmail());
		this.clientPO.setPreferredContact(newClientPO.getPreferredContact());
		this.clientPO.setNationalityType(newClientPO.getNationalityType());
		this.clientPO.setPostalCode(newClientPO.getPostalCode());
		this.clientPO.setUnit(newClientPO.getUnit());
	}

	private String validateUpdateClientInfo() {
		String returnMessage = "";
		// Checks run in a fixed order and return the first failure: name, mobile, email, at least
		// one preferred contact, then email format. The name, mobile and email checks also move
		// focus to their field.
		if (StringUtil.isNullOrEmpty(baseUpdateClientNameET.getText().toString())) {
			focusTo(this.activity, baseUpdateClientNameET);
			return this.activity.getString(R.string.clientManagement_addClientNameNotEntered);
		}

		String mobileNum = this.clientPO.getMobile();
		// The mobile is required only when it is editable and the mobile box is checked.
		if (StringUtil.isNullOrEmpty(mobileNum) || mobileNum.length() >= 8) {
			String mobile = baseUpdateClientMobileET.getText().toString();
			if (baseUpdateClientPreferedMobileCB.isChecked() && StringUtil.isNullOrEmpty(mobile)) {
				focusTo(this.activity, baseUpdateClientMobileET);
				return this.activity.getString(R.string.clientManagement_addClientMobileNotEntered);
			}
		}

		String email = baseUpdateClientEmailET.getText().toString();
		if (baseUpdateClientPreferedEmailCB.isChecked() && (StringUtil.isNullOrEmpty(email))) {
			focusTo(this.activity, baseUpdateClientEmailET);
			return this.activity.getString(R.string.clientManagement_addClientEmailNotEntered);
		}

		// Focus is not moved here because no single field is at fault.
		if (!baseUpdateClientPreferedEmailCB.isChecked() && !baseUpdateClientPreferedMobileCB.isChecked()) {
			return this.activity.getString(R.string.clientManagement_addClientNoPreferredContact);
		}

		// Format is checked only for a non-empty email, so an empty email passes when email is not
		// preferred; for example, a name, email preferred and the email abc fail here with the
		// not-valid message.
		if (!StringUtil.isNullOrEmpty(email) && !StringUtil.isValidEmail(email)) {
			return this.activity.getString(R.string.clientManagement_addClientEmailNotValid);
		}

		return returnMessage;
	}

	/**
	 * Set focus to edittext.
	 * 
	 * @param activity
	 *            the activity
	 * @param myEditText
	 *            the my edit text
	 */
	protected void focusTo(ProjectInformationMainActivity activity, EditText myEditText) {
		// The soft keyboard is forced visible only when the field actually took focus.
		if (myEditText.requestFocus()) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
