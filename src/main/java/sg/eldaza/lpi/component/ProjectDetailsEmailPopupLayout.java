/*
 * A popup view for writing an introduction email about one project: a comma-separated address
 * field, a message field, a clients list and send/cancel buttons. init wires the children by id,
 * so it must run after the layout is inflated and before any tap. Send first validates the
 * addresses, which can also rewrite the field, then posts the request on a background AsyncTask
 * and closes the popup through the fragment. The task reports the server's answer on the UI thread
 * as an alert or a toast.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.fragment.ProjectDetailsFragment;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;

public class ProjectDetailsEmailPopupLayout extends RelativeLayout{
	private ProjectDetailsFragment projectFragment;
	private MarketingCircleNewProjectProfilePO projectPO;
	
	private EditText emailAddressET;
	private EditText emailContentET;
	private TextView sendEmailTV;
	private TextView cancelTV;
	
	private LinearLayout emailClientPopUp;
	
	private Context context;
	/**
	 * True while the clients list shows (it shows at first), so a tap on the address field hides
	 * a showing list and shows a hidden one.
	 */
	private boolean vFlag = true;
	
	public ProjectDetailsEmailPopupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ProjectDetailsEmailPopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ProjectDetailsEmailPopupLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Keeps the fragment and project for later taps; the project is read again at send time, so
	 * setProjectPO after init changes what the next send refers to.
	 */
	public void init(ProjectDetailsFragment projectFrag, MarketingCircleNewProjectProfilePO projectPO){
		this.projectPO = projectPO;
		this.projectFragment = projectFrag;
		
		
		emailClientPopUp = (LinearLayout)findViewById(R.id.npm_LL_emailClients);
		
		emailAddressET = (EditText)findViewById(R.id.editText_emailAdd);
		emailAddressET.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap toggles the clients popup
				if(!vFlag){
					showClientsPopUp();
				}else{
					hideClientsPopUp();
				}
				
				vFlag = !vFlag;
			}
		});
		
		// Closing the list by its own cancel button must clear vFlag too, or the next tap on the
		// address field would hide an already hidden list and need a second tap to show it.
		emailClientPopUp.findViewById(R.id.npm_clients_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideClientsPopUp();
				vFlag = false;
			}
		});
		
		emailContentET = (EditText)findViewById(R.id.editText_emailContent);
		
		
		sendEmailTV = (TextView)findViewById(R.id.textView_sendEmail);
		sendEmailTV.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View arg0) {
				// validate returns null when the input passes, so null or empty means send; the
				// popup closes at once, before the server answers.
				String error =validate();
				if(StringUtil.isNullOrEmpty(error)){
					sendIntroEmailAction(emailAddressET.getText().toString(), emailContentET.getText().toString());
					projectFragment.hideEmailPopup();
				}else{
					// The popup stays open on error, so the user can correct the field, which
					// validEmailString may already have trimmed to its valid entries.
					UIUtil.getAlertDialog(context, "Error", error).show();
				}
			}
		});
		
		cancelTV = (TextView)findViewById(R.id.textView_cancelSendEmail);
		cancelTV.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View arg0) {
				projectFragment.hideEmailPopup();
			}
		});
	}
	
	// Removes invalid addresses from the input field; returns false if any were found
	private boolean validEmailString(){
		// Empty input counts as valid here because validate has already reported the empty case
		// before calling this.
		String emailAdressesInput = emailAddressET.getText().toString();
		if(StringUtil.isNullOrEmpty(emailAdressesInput)){
			return true;
		}
		List<String> validEmails = new ArrayList<String>();
		boolean valid = true;
		String[] emailAddressArray = emailAdressesInput.split(",");
		for(int i=0; i < emailAddressArray.length; ++i){
			String email = emailAddressArray[i];
			if(StringUtil.isValidEmail(email)){
				validEmails.add(email);
			}else{
				valid = false;
			}
		}
		if(!valid){
			String amendedEmail = "";
			for(String validEmail: validEmails){
				amendedEmail += validEmail + ",";
			}
			// If no entry was valid the joined string is empty and the field keeps the user's text
			// unchanged.
			if(!StringUtil.isNullOrEmpty(amendedEmail)){
				amendedEmail = amendedEmail.substring(0,amendedEmail.length() - 1);
				emailAddressET.setText(amendedEmail);
			}
		}
		return valid;
	}
	
	private String validate(){
		String emailInput = emailAddressET.getText().toString();
		if(StringUtil.isNullOrEmpty(emailInput)){
			return context.getString(R.string.projectDetails_emailEmptyError);
		}else if(!validEmailString()){
			return context.getString(R.string.projectDetails_emailFormatError);
		}
		return null;
	}
	
	/**
	 * The address string goes to the server as typed, commas and all, in the "email" parameter;
	 * the sender is the stored user email.
	 */
	private void sendIntroEmailAction(String email,String message){
		try {
			Map<String,String> parametersMap = new HashMap<String,String>();
			parametersMap.put("action", "sendIntroEmail");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", UserPreference.getEmail(context));
			parametersMap.put("email", email);
			parametersMap.put("message", message);
			
			String url = "https://www.propertyportal.example/mobile/ipad/loadNewProject.mobile4";
			// The post runs on a background thread; the task tells the outcome when the response arrives.
			SendIntroEmailTask sendIntroEmailTask = new SendIntroEmailTask(context, url, parametersMap);
			sendIntroEmailTask.execute();
		} catch (Exception e) {
			Log.e("Error updating appointment status", String.valueOf(e.getMessage()));
		}
	}
	
	private class SendIntroEmailTask extends AsyncTask<Void, Void, Void> {

		/**
		 * A task instance runs once; json stays null if the post throws, which onPostExecute
		 * treats as a failure.
		 */
		private Context context;
		private JSONObject json;
		private String address;
		private String url;
		private Map<String,String> parameters;

		public SendIntroEmailTask(Context context, String url,
				Map<String, String> parameters) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				json = JSONHTTPPoster.doPost(this.context, this.url, this.parameters);
			} catch (Exception e) {
				Log.e("Error sending the introduction", e.toString(), e);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// No answer, or one with an "error" key, shows the alert; otherwise the toast.
			if (json == null || JSONHTTPPoster.containIgnoreCaseKeys(json, JSONHTTPPoster.PARAM_ERROR)) {
				try {
					JSONHTTPPoster.checkResponse(this.context, json, JSONHTTPPoster.PARAM_ERROR);
				} catch (Exception e) {
					Log.e("Error sending the introduction", e.toString());
				}
				return;
			}
			// getContext() is the outer view's context; the toast sits at the top of the screen,
			// 300 pixels down.
			Toast toast = Toast.makeText(getContext(), "Email is successfully sent...", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
			toast.show();
		}

	}

	public MarketingCircleNewProjectProfilePO getProjectPO() {
		return projectPO;
	}

	public void setProjectPO(MarketingCircleNewProjectProfilePO projectPO) {
		this.projectPO = projectPO;
	}
	
	private void showClientsPopUp(){
		
		// Looks the list up again if init has not run, so showing never needs init; hiding does,
		// as it uses the field directly.
		if(emailClientPopUp == null){
			emailClientPopUp = (LinearLayout)findViewById(R.id.npm_LL_emailClients);
		}
		emailClientPopUp.setVisibility(View.VISIBLE);		
	}
	
	private void hideClientsPopUp(){
		emailClientPopUp.setVisibility(View.GONE);
	}
}
