/*
 * Builds the form parameters for a login request and judges a login reply. getLoginParameter
 * gathers app, screen, OS and device details from the Android context and puts them with the
 * credentials into a map under fixed keys. isLoginSuccessful reads the reply as JSON and reports
 * success only when no error key is present and the user object raises neither flag.
 */
package sg.eldaza.lpi.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
	
	private static String ACTION_LOGIN = "login";
	private static final String PARAM_ACTION = "action";
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_APP_NAME = "mobileAppName";
	private static final String PARAM_DEVICE_TYPE = "deviceType";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_OS_VERSION = "osversion";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_DEVICE_MODEL = "deviceModel";
	
	/**
	 * The context must be an Activity, since it is cast to one to read the screen size; any other
	 * context fails here with a ClassCastException. The version is the installed package's
	 * versionName, so a missing package throws NameNotFoundException to the caller.
	 */
	public static Map<String, String> getLoginParameter(Context context, String username, String password)
			throws PackageManager.NameNotFoundException {
		Map<String, String> parameters = new HashMap<String, String>();
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		
		String deviceType = "ANDROID";
		float dpi = getScreenSize((Activity) context);
		// The value is the screen width in density-independent pixels. A 1080-pixel width at
		// density 3.0 gives 360, which stays "ANDROID"; 1600 pixels at density 2.0 gives 800,
		// which becomes "ANDROID TABLET".
		if (dpi >= 600) {
			deviceType += " TABLET";
		}
		String version = packageInfo.versionName;
		String deviceModel = Build.MODEL;
		// Build.PRODUCT stands in when the model string is null or empty.
		if (StringUtil.isNullOrEmpty(deviceModel)) {
			deviceModel = Build.PRODUCT;
		}
		
		String osVersion = Build.VERSION.RELEASE;
		String uid = null;
		try {
			uid = tm.getDeviceId();
		} catch (SecurityException e) {
			// SDK 29+ gives the device id to privileged apps only: use the Wi-Fi fallback below
		}
		if (StringUtil.isNullOrEmpty(uid)) {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			// The uid is the Wi-Fi MAC address with its colons removed, so "aa:bb:cc:dd:ee:ff"
			// becomes "aabbccddeeff".
			uid = info.getMacAddress().replaceAll(":", "");
		}
		
		parameters.put(PARAM_ACTION, ACTION_LOGIN);
		parameters.put(PARAM_USERNAME, username);
		parameters.put(PARAM_PASSWORD, password);
		parameters.put(PARAM_APP_NAME, "New Projects");
		parameters.put(PARAM_DEVICE_TYPE, deviceType);
		parameters.put(PARAM_VERSION, version);
		parameters.put(PARAM_OS_VERSION, osVersion);
		parameters.put(PARAM_UID, uid);
		parameters.put(PARAM_DEVICE_MODEL, deviceModel);

		return parameters;
	}

	/**
	 * Divides the default display's width in pixels by its density factor, giving the width in
	 * density-independent pixels; height is not considered.
	 */
	private static float getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float scaleFactor = dm.density;
		int widthInPixels = dm.widthPixels;
		float dpi = widthInPixels / scaleFactor;

		return dpi;
	}
	
	/**
	 * An "Error" key alone makes the result false. Otherwise "user" must exist and be a JSON
	 * object, or get throws JSONException or the cast fails.
	 */
	public static boolean isLoginSuccessful(JSONObject objResult) throws JSONException {
		boolean isLoginSuccessful = false;

		if (objResult.has("Error") ) { 
			isLoginSuccessful = false;
		} else {
			JSONObject objUser = (JSONObject) objResult.get("user");
			// The flag values are compared as strings, so promptLogin counts only as the string
			// "true" and invalidSubscriber only as "yes"; either one makes the login fail.
			if ( (objUser.has("promptLogin") && "true".equals(objUser.get("promptLogin"))) 
					|| (objUser.has("invalidSubscriber") && "yes".equals(objUser.get("invalidSubscriber") ) ) ) {
				isLoginSuccessful = false;
			} else {
				isLoginSuccessful = true;
			}
		}

		return isLoginSuccessful;
	}
}
