/*
 * Turns an alarm broadcast into a user notification. onReceive reads the "alarm_message" extra and
 * hands it to showNotification. showNotification posts the notification with the app's own
 * reminder sound and a tap action that opens MainActivity. It then sends the same text as a local
 * "reminder-notification" broadcast for any in-app listener.
 */
package sg.eldaza.lpi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import sg.eldaza.lpi.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message;
		try {
			Log.e("AlarmReceiver ... ", "Sending Notification ... "); // added for debug purpose
			// If the intent has no extras, getExtras() returns null and this throws; the catch
			// below prints the trace and no notification is posted.
			message = intent.getExtras().getString("alarm_message");
			showNotification(message, context);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	private void showNotification(String message, Context context) {
		Log.e("AlarmReceiver ... " , "setting up notification ... "); // ----------------- debug log
		@SuppressWarnings("deprecation")
		int icon = R.drawable.notification_logo,CUSTOM_VIEW_ID;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//extra flags
		// Plays the raw resource named "reminder" from this app's own package instead of the
		// default notification sound.
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/reminder");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mMyNotificationMgr = (NotificationManager) context.getSystemService(ns);
		String notifId ;
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("localNotificationMsg", message); 
		notifId = "sg.eldaza.lpi.localNotification";
		// Its own request code, and the extras of this reminder (flags 0 would hand back an earlier PendingIntent with its extras)
		PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context,context.getString(R.string.app_name),message, contentIntent);
		
		CUSTOM_VIEW_ID = 2;
		// Tag and id are the same for every alarm, so a new reminder replaces the one still shown
		// rather than stacking.
		mMyNotificationMgr.notify(notifId,CUSTOM_VIEW_ID,notification);
		
		Intent bbintent = new Intent("reminder-notification");
		bbintent.putExtra("localNotificationMsg", message);
		// A LocalBroadcastManager broadcast reaches only receivers registered inside this app's
		// process, so the message reaches an open screen as well as the status bar.
		LocalBroadcastManager.getInstance(context).sendBroadcast(bbintent);
	}
}
