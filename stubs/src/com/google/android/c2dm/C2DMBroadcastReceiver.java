// Stand-in for C2DMBroadcastReceiver of Google's C2DM client library (com.google.android.c2dm, not
// served by any registry we reach): the manifest receiver of the push service's broadcasts, which
// passes each one to the app's C2DMReceiver service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		C2DMBaseReceiver.runIntentInService(context, intent);
	}
}
