/*
 * Implements a full-screen login dialog that posts the typed credentials to the login service on a
 * worker thread and reacts to the JSON reply on the UI thread. login runs sendToServer off the
 * main thread, which stores username, password and jsonResponse in fields. handleFromServer then
 * reads these fields on the UI thread and either shows errors, reset or upgrade prompts, or saves
 * the user and moves to MainActivity. The reset-account and forgot-password flows repeat the same
 * steps: progress dialog, worker-thread post, then an alert with the reply's Error text. Every
 * flow casts the context to BaseActivity for dialogs and UI-thread posting, so it must be one.
 */
package sg.eldaza.lpi.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.BaseActivity;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.ExceptionHandler;
import sg.eldaza.lpi.common.LoginHelper;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.UserPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;

	private View container;

	private View loginPanel;

	private View blockLayer;

	private View buttonLogin;

	private EditText editTextUsername;
	private EditText editTextPassword;

	private TextView forgetPasswordTV;
	/**
	 * Input view for the forgot-password alert. It is reused only while it has no parent, because
	 * an Android view can belong to just one parent at a time.
	 */
	private EditText forgetPasswordEditText = new EditText(getContext());

	/**
	 * Both are set by sendToServer. username is later sent by doResetAccount, and both are saved
	 * by processLoginUserInformation.
	 */
	private String password;
	private String username;
	/**
	 * Set when a first-time message or upgrade prompt is shown, so dismiss leaves navigation to
	 * those prompts instead of starting MainActivity itself.
	 */
	private boolean showPrompt = false;

	/**
	 * Written on worker threads by sendToServer, doResetAccount and doForgetPassword, and read by
	 * handleFromServer on the UI thread.
	 */
	private JSONObject jsonResponse;

	public LoginDialog(Context context) {
		// Uses the translucent no-title theme, so the loginpanel layout is drawn without a title
		// bar.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;

		setContentView(R.layout.loginpanel);
		container = findViewById(R.id.relativeLayout_container);
		loginPanel = findViewById(R.id.relativeLayout_background);

		blockLayer = findViewById(R.id.view_block);

		buttonLogin = findViewById(R.id.textView_login);
		buttonLogin.setOnClickListener(this);

		editTextUsername = (EditText) findViewById(R.id.editText_username);
		editTextPassword = (EditText) findViewById(R.id.editText_password);

		forgetPasswordTV = (TextView) findViewById(R.id.textView_forgetPassword);
		forgetPasswordTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder forgetPasswordAlert = new AlertDialog.Builder(getContext())
						.setTitle(getContext().getString(R.string.retrievePassword))
						.setMessage(getContext().getString(R.string.enterEmail))
						.setPositiveButton(getContext().getString(R.string.retrieve), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								doForgetPassword();
							}
						}).setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// cancelled. do nothing
							}
						});

				if (forgetPasswordEditText.getParent() == null) {
					forgetPasswordAlert.setView(forgetPasswordEditText);
				} else {
					// the previous field is still attached to a parent, so use a fresh one
					forgetPasswordEditText = null;
					forgetPasswordEditText = new EditText(getContext());
					forgetPasswordAlert.setView(forgetPasswordEditText);

				}

				// Prefills the address field with the current text of the username field.
				forgetPasswordEditText.setText(editTextUsername.getText());
				forgetPasswordAlert.show();

			}
		});

	}

	private void goToMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		((BaseActivity) context).startActivity(intent);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (!showPrompt) {
			goToMainActivity();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textView_login) {
			login();
		}
	}

	/**
	 * Shows the progress dialog, then posts on a new thread; the reply is handled and the progress
	 * dialog hidden on the UI thread. An exception from the post or from the handling goes to
	 * ExceptionHandler on the UI thread.
	 */
	private void login() {
		((BaseActivity) context).showProgressDialog();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					sendToServer();

					((BaseActivity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								handleFromServer();

								((BaseActivity) context).hideProgressDialog();
							} catch (Exception exp) {
								new ExceptionHandler(context, exp).run();
							}
						}
					});
				} catch (Exception exp) {
					((BaseActivity) context).runOnUiThread(new ExceptionHandler(context, exp));
				}
			}
		});

		// run the thread
		thread.start();

	}

	private void handleFromServer() throws JSONException {

		// A null jsonResponse is shown as the generic server error.
		if (jsonResponse == null) {
			((BaseActivity) context).showAlertDialog(context.getString(R.string.error), context.getString(R.string.serverError));
		} else {
			// The shown message falls back from "error" to "Error" to the server error string. For
			// example, a reply of only {"Error":"Locked"} with no user shows Locked.
			if (jsonResponse.has("error") || !jsonResponse.has("user")) {
				((BaseActivity) context).showAlertDialog(context.getString(R.string.error), jsonResponse.optString("error", jsonResponse.optString("Error", context.getString(R.string.serverError))));
			} else {
				boolean loginSuccess = false;

				JSONObject userObj = (JSONObject) jsonResponse.get("user");

				// On failure, a "resetable" value of "true" offers the reset prompt. A missing
				// field makes get throw, the exception is swallowed, and the plain error alert is
				// shown instead.
				if (!LoginHelper.isLoginSuccessful(jsonResponse)) {
					String loginErrorMsg = userObj.get("Error").toString();

					boolean promptedError = false;
					try {
						String resettable = userObj
								.get("resetable").toString();

						if ("true".equalsIgnoreCase(resettable)) {
							showResetPrompt("Login Failure",
									loginErrorMsg);
							promptedError = true;
						}
					} catch (Exception e) {
					}

					if (!promptedError) {
						((BaseActivity) context).showAlertDialog(context.getString(R.string.error),
								loginErrorMsg);
					}

				} else {
					loginSuccess = true;
				}

				if (loginSuccess) {

					// Defaults to empty, so a missing invalidSubscriber field leaves the login
					// unsaved and the dialog open; only the exact value "no" continues to the save
					// below.
					String invalidSubscriber = "";

					try {
						invalidSubscriber = (String) userObj
								.get("invalidSubscriber");

						// Any value other than "no" is itself shown as the error message.
						if (!"no".equals(invalidSubscriber)) {
							((BaseActivity) context).showAlertDialog(
											context.getString(R.string.error),
													invalidSubscriber);
						}
					} catch (Exception e) {
					}

					try {
						String firstTimeLogin = (String) userObj.get("FirstTimeLoginMessage");

						// A non-empty first-time message sets showPrompt. The dismiss below then
						// saves the user without starting MainActivity, and navigation waits for
						// this alert to close.
						if (!StringUtil.isNullOrEmpty(firstTimeLogin)) {
							showPrompt = true;
							AlertDialog alert = UIUtil.getAlertDialog(context, context.getString(R.string.app_name), firstTimeLogin);
							// Go on once the message is read, where the subscription is valid (an upgrade prompt goes on
							// through its own buttons).
							alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface d) {
									if ("no".equals(userObj.optString("invalidSubscriber"))
											&& StringUtil.isNullOrEmpty(userObj.optString("upgradeAvailable"))) goToMainActivity();
								}
							});
							alert.show();
						}
					} catch (Exception e) {

					}

					try {
						String upgradeAvailable = (String) userObj.get("upgradeAvailable");

						// An upgrade offer also sets showPrompt; MainActivity then opens from the
						// upgrade prompt's Not now button.
						if (!StringUtil.isNullOrEmpty(upgradeAvailable)) {
							showPrompt = true;
							showUpgradeBoxPrompt(context.getString(R.string.app_name), upgradeAvailable);
						}
					} catch (Exception e) {
					}

					// Persist info when switching activity
					// only when subscription is valid
					if ("no".equals(invalidSubscriber)) {

						// Saved before dismiss, which may start MainActivity straight away.
						processLoginUserInformation(userObj);

						// update the UI
						dismiss();
					}

				}
			}
		}
	}

	/**
	 * Cancelling closes the prompt without a request; the reset button starts doResetAccount for
	 * the username from the last login attempt.
	 */
	protected void showResetPrompt(String title, String mymessage) {
		new AlertDialog.Builder(context).setMessage(mymessage)
				.setTitle(title)
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(true)
				.setPositiveButton(R.string.resetAccount,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								doResetAccount();
							}
						}).show();
	}

	/**
	 * Posts a resetAccount action for the last submitted username and shows the reply's Error
	 * field as the message. A reply without that field makes getString throw, and the exception
	 * goes to ExceptionHandler. The reply also replaces jsonResponse.
	 */
	private void doResetAccount() {

		((BaseActivity) context).showProgressDialog();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "resetAccount");
					parameters.put("userName", username);

					final JSONObject json = JSONHTTPPoster
							.doPost(context,
									"https://www.property-portal.example/login.mobile4",
									parameters);

					jsonResponse = json;

					((BaseActivity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							((BaseActivity) context).hideProgressDialog();

							try {

								String msg = json.getString("Error");

								((BaseActivity) context).showAlertDialog(
										context.getString(R.string.app_name),
										msg);

							} catch (Exception e) {

								new ExceptionHandler(context, e).run();

							}
						}
					});

				} catch (Exception e) {
					((BaseActivity) context)
							.runOnUiThread(new ExceptionHandler(context, e));
				}

			}

		});

		t.start();

	}

	/**
	 * Upgrade opens Constants.ANDROID_MARKET_LINK through an ACTION_VIEW intent, and Not now
	 * continues to MainActivity. Cancelling the box does neither.
	 */
	protected void showUpgradeBoxPrompt(String title, String mymessage) {
		new AlertDialog.Builder(context).setMessage(mymessage).setTitle(title)
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(Constants.ANDROID_MARKET_LINK));
						context.startActivity(intent);
					}
				}).setCancelable(true).setNeutralButton(R.string.notNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goToMainActivity();
					}
				}).show();
	}

	/**
	 * Each field falls back to an empty string when it is missing or not a string: get throws
	 * JSONException for a missing key and the cast throws ClassCastException, and both are caught.
	 * agencyName uses getString, which turns non-string values into text, and catches only
	 * JSONException. The login time is stamped as yyyy-MM-dd HH:mm:ss, and the record is written
	 * through UserPreference.
	 */
	private void processLoginUserInformation(JSONObject userObj) {

		String expiryDate = "";

		try {
			expiryDate = (String) userObj.get("subsciptionExpiryDate");
		} catch (Exception e) {
		}

		String agency = "";

		try {
			agency = (String) userObj.get("agency");
		} catch (Exception e) {
		}

		String agencyName = "";
		try {
			agencyName = userObj.getString("agencyName");
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		String userId = "";
		try {
			userId = (String) userObj.get("id");
		} catch (Exception e) {
		}

		String subscriptionType = "";
		try {
			subscriptionType = (String) userObj.get("subscriptionType");
		} catch (Exception e) {
		}

		String subscriptionExpiryMessage = "";
		try {
			subscriptionExpiryMessage = (String) userObj.get("subscriptionExpiryMessage");
		} catch (Exception e) {
		}

		UserPO po = new UserPO();
		po.setUserId(userId);
		po.setEmail(username);
		po.setPassword(password);
		po.setSubscriptionExpiry(expiryDate);
		po.setSubscriptionType(subscriptionType);
		po.setAgency(agency);
		po.setAgencyName(agencyName);
		po.setSubscriptionExpiryMessage(subscriptionExpiryMessage);
		po.setLastLoginDate(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));

		new UserPreference(context).updateUser(po);
	}

	/**
	 * Runs on the worker thread. It trims both fields so surrounding spaces are not sent, and
	 * stores the reply for handleFromServer.
	 */
	private void sendToServer() throws PackageManager.NameNotFoundException, ClientProtocolException, IOException, IllegalStateException,
			JSONException {

		username = editTextUsername.getText().toString().trim();

		password = editTextPassword.getText().toString().trim();

		Map<String, String> parameters = LoginHelper.getLoginParameter(context, username,
				password);

		jsonResponse = JSONHTTPPoster.doPost(context, "https://www.property-portal.example/mobile/ipad/login.mobile4", parameters);

	}

	/**
	 * Follows the same flow as doResetAccount, but sends a retrievePassword action with the
	 * address typed into the forgot-password alert.
	 */
	private void doForgetPassword() {

		((BaseActivity) context).showProgressDialog();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "retrievePassword");
					parameters.put("userName", forgetPasswordEditText.getText().toString());

					final JSONObject json = JSONHTTPPoster
							.doPost(context,
									"https://www.property-portal.example/mobile/android/login.mobile3",
									parameters);

					jsonResponse = json;

					((BaseActivity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							((BaseActivity) context).hideProgressDialog();

							try {

								String msg = json.getString("Error");

								((BaseActivity) context).showAlertDialog(
										context.getString(R.string.app_name),
										msg);

							} catch (Exception e) {
								new ExceptionHandler(context, e).run();
							}

						}
					});
				} catch (Exception e) {
					((BaseActivity) context)
							.runOnUiThread(new ExceptionHandler(context, e));
				}
			}
		});

		t.start();
	}

}
