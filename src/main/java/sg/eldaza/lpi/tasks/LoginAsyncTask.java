/*
 * Logs in the stored user in the background: it posts the saved email and password to the login
 * endpoint and lets LoginHelper judge the reply. Back on the UI thread, a success copies the
 * account and subscription fields from the reply into the stored user, then notifies the callback.
 * A failure shows LoginDialog instead, and the callback is not called.
 */
package sg.eldaza.lpi.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.LoginHelper;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.LoginDialog;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;

public class LoginAsyncTask extends AsyncTask<Void, Void, Void>

{
	
	
	private LoginSuccessInterface callback;
	private Context context;
	private JSONObject json;
	/**
	 * Starts as true; doInBackground sets the real outcome.
	 */
	private boolean loginSuccessful = true;
	
	
	public interface LoginSuccessInterface {
		public void checkLoginSuccess(boolean loginSuccess);

	}

	

	/**
	 * Has no parameters, so it does not override AsyncTask's onProgressUpdate(Progress...).
	 */
	protected void onProgressUpdate()
	{

	}

	@Override
	protected void onPostExecute(Void arg)
	{
		Log.e("loginSuccessful", loginSuccessful + "");
		if (loginSuccessful)
		{
			
		
			// Runs before the callback, so the stored user is already updated when
			// checkLoginSuccess is called.
			this.processLoginUserInformation(context, json);
			
			
			// Only ever passes true, since failures take the dialog branch.
			callback.checkLoginSuccess(loginSuccessful);
			
		} else
		{
			LoginDialog dialog = new LoginDialog(context);
			dialog.show();
		}

	}
	
	public LoginAsyncTask(Context context, LoginSuccessInterface callback)
	{

		this.context = context;
		this.callback=callback;
		

	}

	@Override
	protected Void doInBackground(Void... arg)
	{

		try
		{
			UserPreference userPreference = new UserPreference(context);
			UserPO userPO = userPreference.getUser();

			Map<String, String> parameters = LoginHelper.getLoginParameter(context, userPO.getEmail(), userPO.getPassword());

			json = JSONHTTPPoster.doPost(context, "https://www.listings-portal.example/mobile/ipad/login.mobile4", parameters);

			// Any exception, including a missing stored user or a failed request, counts as a
			// failed login.
			loginSuccessful = LoginHelper.isLoginSuccessful(json);

		} catch (Exception e)
		{
			loginSuccessful = false;
			e.printStackTrace();
			Log.e("Error in login", String.valueOf(e.getMessage()));
		}

		return null;
	}
	
	/**
	 * Reads each field separately: a missing or non-string value leaves that field as an empty
	 * string without stopping the others. If the reply has no "user" object, the stored user is
	 * not touched.
	 */
	private void processLoginUserInformation(Context context, JSONObject jsonResponse) {
		JSONObject userObj = null;
		try {
			userObj = (JSONObject) jsonResponse.get("user");
		} catch (JSONException e) {
		}
		
		if (userObj != null) {
			String expiryDate = "";
			try {
				expiryDate = (String) userObj.get("subsciptionExpiryDate");
			} catch (Exception e) {
				// Something wrong
			}
			
			// Check if upgrade is available
			try {
				String upgradeAvailable = (String)userObj.get("upgradeAvailable");
				// A non-empty value is used as the text of the upgrade prompt.
				if (!StringUtil.isNullOrEmpty(upgradeAvailable)) {
					this.showUpgradeBoxPrompt(context.getString(R.string.app_name), upgradeAvailable, context);
				}
				
			} catch (JSONException e) {
				// No upgrade
			}
			
			String agency = "";
			try {
				agency = (String) userObj.get("agency");
			} catch (Exception e) {
				// Something wrong
			}
			
			String id = "";
			try {
				id = (String) userObj.get("id");
			} catch (Exception e) {
				// Something wrong
			}
			
			String canSubmitExclusive = "";
			try {
				canSubmitExclusive = (String) userObj.get("canSubmitExclusive");
			} catch (Exception e) {
				// Something wrong
			}
			
			String subscriptionType = "";
			try {
				subscriptionType = (String) userObj.get("subscriptionType");
			} catch (Exception e) {
				// Something wrong
			}
			
			String subscriptionExpiryMessage = "";
			try {
				subscriptionExpiryMessage = (String) userObj.get("subscriptionExpiryMessage");
			} catch (Exception e) {
				// Something wrong
			}
			
			UserPreference userPreference = new UserPreference(context);
			UserPO userPO = userPreference.getUser();
			// Records the login time in yyyy-MM-dd HH:mm:ss format.
			userPO.setLastLoginDate(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
			userPO.setSubscriptionExpiry(expiryDate);
			userPO.setSubscriptionType(subscriptionType);
			userPO.setCanSubmitExclusive(canSubmitExclusive);
			userPO.setAgency(agency);
			userPO.setSubscriptionExpiryMessage(subscriptionExpiryMessage);
			userPreference.updateUser(userPO);
		}
	}
	
	/**
	 * Upgrade opens Constants.ANDROID_MARKET_LINK with an ACTION_VIEW intent; Not Now only closes
	 * the dialog.
	 */
	protected void showUpgradeBoxPrompt(String title,String mymessage,final Context context)
	{
		new AlertDialog.Builder(context)
		.setMessage(mymessage)
		.setTitle(title)
		.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
   		 public void onClick(DialogInterface dialog, int which) { 
   			 Intent intent = new Intent(Intent.ACTION_VIEW);
   			 intent.setData(Uri.parse(Constants.ANDROID_MARKET_LINK));
   			context.startActivity(intent);
   			 
   		 }
   		}) 
   		.setCancelable(true)
   		.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
   			
   			@Override
   			public void onClick(DialogInterface dialog, int whichButton)
   			{}}).show();

	}

}
