/*
 * Shows a failure to the user as an alert and logs its stack trace, packaged as a Runnable so a
 * caller can run it on the UI thread, where dialogs must be created. Any progress dialog of a
 * BaseActivity is hidden first. The alert's message is the exception class and message unless one
 * of three connection errors gets a friendlier text.
 */
package sg.eldaza.lpi.common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.BaseActivity;

public class ExceptionHandler implements Runnable {
	
	private Context context;
	private Exception e;
	
	public ExceptionHandler(Context context, Exception e) {
		this.context = context;
		this.e = e;
	}

	public void run() {
		if(context instanceof BaseActivity) {
			BaseActivity baseActivity =(BaseActivity) context;
			baseActivity.hideProgressDialog();
		}
		
		AlertDialog alertDialog = UIUtil.getAlertDialog(context, context.getString(R.string.error), e.getClass() + ", " + e.getMessage());
		
		// Matching compares exact classes, so subclasses of these three exceptions keep the
		// default class-and-message text.
		Class clazz = e.getClass();
		
		if(clazz == HttpHostConnectException.class) {
			alertDialog.setMessage("Unable To Connect To Host Server. Please Check Your Internet Connection.");
		} else if(clazz == ConnectTimeoutException.class) {
			alertDialog.setMessage("ConnectTimeoutException");
		} else if(clazz == UnknownHostException.class) {
			alertDialog.setMessage("Unable To Connect To Host Server. Please Check Your Internet Connection.");
		}
		alertDialog.show();
		
		Log.e(context.getClass().getName(), ExceptionHandler.getStackTrace(e));
	}
	
	/**
	 * Renders the full trace, including any causes, into a string by printing it through a
	 * PrintWriter over a StringWriter.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
	     final Writer result = new StringWriter();
	     final PrintWriter printWriter = new PrintWriter(result);
	     aThrowable.printStackTrace(printWriter);
	     return result.toString();
	}
}
