/*
 * Handles C2DM push registration and incoming push messages. When a registration id arrives,
 * storeGoogleCredentials copies the saved submit credentials into the receiver's fields. sendToken
 * then posts the id, a device identifier and the user's email as a form to the backend. For each
 * message, onMessage reads the payload, project id and sound from the extras and posts a
 * status-bar notification. It then forwards the same extras as an ordered broadcast restricted to
 * this package. The HTTP client is a static field, so all instances and calls share one connection
 * manager.
 */
package sg.eldaza.lpi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.preference.UserPreference;

public class C2DMReceiver extends C2DMBaseReceiver {
	protected static final String PARAM_USERNAME = "username";

	protected static final String PARAM_DEVICE_ID = "deviceId";

	protected static final String PARAM_APNS_TOKEN = "token";
	/**
	 * Name of the SharedPreferences file that storeGoogleCredentials reads and writes.
	 */
	static final String PREFERENCE = "com.google.android.c2dm";
	private static DefaultHttpClient httpClient = null;
	private static String TOKEN_URI = "http://www.listings-host.example/mobile/cobroke/postCobrokeListing2.cobroke";
	protected static String ACTION_REGISTER_APNS_TOKEN = "registerAPNSToken";
	protected static final String PARAM_ACTION = "action";
	
	protected static final String PARAM_APP_NAME = "appName";
	


	
	private String msUserName;
	private String msPassword;

	public C2DMReceiver() {
		// Please Register your new Sender Id in the below method
		super("YOUR_C2DM_SENDER_ID");
		Log.e("C2DM", "C2DMReceiver()");
	}

	/**
	 * Returns true only when the backend answers HTTP 200; any exception, including a missing
	 * Wi-Fi service or connection info, is logged and yields false.
	 */
	private static boolean sendToken(String userName, String password,
			String registrationId, Context context) {
		boolean isSuccess = false;
		try {
			Log.i("URI ", TOKEN_URI);
			
			HttpPost post = new HttpPost(TOKEN_URI);
			ArrayList<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			
			//get device id and include in parameters send to backend
			TelephonyManager tManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String deviceId = null;
			try {
				deviceId = tManager.getDeviceId();
			} catch (SecurityException e) {
				// SDK 29+ gives the device id to privileged apps only: use the Wi-Fi fallback below
			}
			if (StringUtil.isNullOrEmpty(deviceId)) {//null if device is a tablet without sim card
				//in this case we will use mac address instead of device id
				WifiManager manager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info= manager.getConnectionInfo();
				// Removes every colon, so a MAC written as six colon-separated pairs becomes
				// twelve plain hex characters.
				deviceId= info.getMacAddress().replaceAll(":", "");
			} 
			
			parms.add(new BasicNameValuePair(PARAM_ACTION, ACTION_REGISTER_APNS_TOKEN));
			parms.add(new BasicNameValuePair(PARAM_APP_NAME, "New Projects"));
			// The username field is filled from UserPreference's stored email, not from the
			// userName argument.
			parms.add(new BasicNameValuePair(PARAM_USERNAME, UserPreference.getEmail(context)));
			parms.add(new BasicNameValuePair(PARAM_DEVICE_ID, deviceId));
			parms.add(new BasicNameValuePair(PARAM_APNS_TOKEN, registrationId));
	
		
			post.setEntity(new UrlEncodedFormEntity(parms));
			// The shared static client is created on first use and reused by later calls.
			if (httpClient == null)
				httpClient = new DefaultHttpClient();
			HttpResponse resp = httpClient.execute(post);

			int statusCode = resp.getStatusLine().getStatusCode();
			// Consuming the response body releases the connection back to the shared client, so
			// its next execute can reuse it.
			if (resp.getEntity() != null)
				resp.getEntity().consumeContent();
			
			if (statusCode == 200)
				isSuccess = true;
			else
				isSuccess = false;
		} 
		catch(UnsupportedEncodingException ex) {
			Log.e("C2DMReceiver", "UnsupportedEncodingException", ex);
		} catch(IOException ex) {
			Log.e("C2DMReceiver", "IOException", ex);
		} catch (Exception ex) {
			Log.e("C2DMReceiver", "Exception", ex);
		}
		
		return isSuccess;
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		Log.i("C2DMReceiver", "Registration ID arrived: Fantastic!!!");
		Log.i("C2DMReceiver", registrationId);
		// Must run before sendToken, because it fills msUserName and msPassword, which sendToken
		// receives.
		storeGoogleCredentials(context);
		sendToken(this.msUserName, this.msPassword, registrationId, context);
		Log.i("C2DMReceiver", "Posted the URL to the Application Server");
	}

	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("C2DMReceiver", "Message Recived !!!!");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Read Message from Bundle
			String message = extras.get("payload") == null ? "" : "" + extras.get("payload");
			// "" + a missing extra yields the text "null", not an empty string; showNotification
			// checks for that text in the sound value.
			String projectId = "" + extras.get("projectId");
			String sound = "" + extras.get("sound");
			
			Log.i("Notification Message" , message);
			Log.i("Notification projectId" , projectId);
			Log.i("Notification sound" , sound);
			String notifMessage = message;
			
			showNotification(notifMessage , context, projectId, sound);
			// The open screens (MainActivity, ProjectInformationMainActivity) show it and cancel the notification
			context.sendOrderedBroadcast(new Intent("com.streetsine.android.ordered.BROADCAST").setPackage(context.getPackageName()).putExtras(extras), null);

		}
	}

	/**
	 * A sound such as "chime.mp3" becomes the raw resource "chime". A sound without a dot makes
	 * indexOf return -1, substring throws, and the catch falls back to the default sound.
	 */
	private void showNotification(String message, Context context, String projectId, String sound) {
		int icon = R.drawable.notification_logo ;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//extra flags
		
		//sound
		if (StringUtil.isNullOrEmpty(sound) || "null".equals(sound)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		else {
			try {
				String filename = sound.substring(0, sound.indexOf("."));
				Log.i("Notification filename", filename);
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + filename);
			} catch (Exception e) {
				// Cannot find sound file res, use default value instead
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mMyNotificationMgr = (NotificationManager) context
				.getSystemService(ns);
		String notifId ;


		ActivityManager mactivitymanager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		String className = null;
		try {
			List<ActivityManager.RunningTaskInfo> RunningTask = mactivitymanager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo ar = RunningTask.get(0);
			className = ar.topActivity.getClassName();

		} catch (Exception e) {
		}


		Intent notificationIntent = new Intent(context, MainActivity.class);
		if(StringUtil.isNullOrEmpty(message)) {
			notifId = "sg.eldaza.lpi.refresh";
			
		} else {
			notifId = "sg.eldaza.lpi.message";
		}

		 // Request code 0 with FLAG_IMMUTABLE and no extras, so tapping only opens MainActivity.
		 PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		 notification.setLatestEventInfo(context,getString(R.string.app_name),message, intent);
		 
		 
		// Only show the notification when there is a message
		if(!StringUtil.isNullOrEmpty(message)) 
			mMyNotificationMgr.notify(notifId,1, notification);
		


	}

	private Activity onNewIntent(Intent notificationIntent) {
		return null;
	}
	@Override
	public void onError(Context context, String errorId) {
		Log.e("C2DM", "Error occured!!!");
	}

	
	/**
	 * Copies the values saved under the "_for_submit" keys to "dm_UserName"/"dm_Password". Missing
	 * keys become empty strings. commit writes synchronously before onRegistered continues.
	 */
	public void storeGoogleCredentials(Context context) {
		Log.i("C2DMessaging", "getGoogleCredentials()");
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	
		this.msUserName = prefs.getString("dm_userName_for_submit", "");
		this.msPassword = prefs.getString("dm_password_for_submit", "");
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dm_UserName", msUserName);
		editor.putString("dm_Password", msPassword);
		editor.commit();
	}
}
