// Stand-in for C2DMessaging of Google's C2DM client library (com.google.android.c2dm, not served
// by any registry we reach). The real register asks Google's push service, which later broadcasts
// a REGISTRATION intent with the device's registration id. That service does not exist here, so
// this class stands in for it, locally: register answers at once (posted to the main thread, as a
// broadcast would arrive) with a REGISTRATION intent whose registration id is derived from the
// package name and the sender id, delivered to the app's C2DMBroadcastReceiver. Nothing leaves the
// device.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class C2DMessaging {

	public static void register(Context context, String senderId) {
		final Context appContext = context.getApplicationContext();
		final Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.addCategory(appContext.getPackageName());
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "standin-"
				+ UUID.nameUUIDFromBytes((appContext.getPackageName() + "/" + senderId).getBytes(StandardCharsets.UTF_8)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new C2DMBroadcastReceiver().onReceive(appContext, intent);
			}
		});
	}
}
