/*
 * Writes the sender account id and password from Constants into the preference file named by
 * PREFERENCE, then asks C2DMessaging to register with that account id. The preferences are written
 * before the registration call.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;

public class C2DMRegistrationUtil {

	static final String PREFERENCE = "com.google.android.c2dm";

	
	  public static void register(Context context) {
		  storeCredentialsForSubmission(context,Constants.C2DM_USERNAME,Constants.C2DM_PASSWORD);		  
		  C2DMessaging.register(context, Constants.C2DM_USERNAME);
	  }
	  
	private static void storeCredentialsForSubmission(Context context, String accountId, String password) {
		
		Log.e("C2DMessaging", "storeCredentialsForSubmission()");
		SharedPreferences settings =
	        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = settings.edit();
	      editor.putString("dm_userName_for_submit", accountId);
	      editor.putString("dm_password_for_submit", password);
	      // commit writes synchronously; its success result is ignored.
	      editor.commit();
		 
	}
}
