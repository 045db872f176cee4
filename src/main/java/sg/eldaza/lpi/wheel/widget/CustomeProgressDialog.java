/*
 * A progress dialog that swaps in its own layout with two text lines and a stop button, and fills
 * those lines from formatted string resources. Build it with the constructors or the ctor factory,
 * show it, then update its messages.
 */
package sg.eldaza.lpi.wheel.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import sg.eldaza.lpi.R;

public class CustomeProgressDialog extends ProgressDialog {

	/**
	 * Kept only so the setCustomMessage methods can load string resources.
	 */
	private Context ctx;
	TextView msg1, msg2;
	Button btnStop;

	/**
	 * Returns an indeterminate dialog that back-press cannot cancel, typed as ProgressDialog, so
	 * callers must cast it to reach the setCustomMessage methods.
	 */
	public static ProgressDialog ctor(Context context){
	       CustomeProgressDialog dialog = new CustomeProgressDialog(context);
	       dialog.setIndeterminate(true);
	       dialog.setCancelable(false);
	       return dialog;
	   }
	
	public CustomeProgressDialog(Context context) {
		super(context);
		ctx = context;
	}

	public CustomeProgressDialog(Context context, int theme) {
		super(context, theme);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		msg1 = (TextView) findViewById(R.id.tv_1);
		msg2 = (TextView) findViewById(R.id.tv_2);
		// Views are looked up only here, and this runs on the first show() or create(). The
		// setCustomMessage methods use msg1 and msg2, so call them only after that.
		btnStop = (Button) findViewById(R.id.btn_stop_download);
	}

	public void setCustomMessageOne(int numD, int totalD) {
		// The format string gets numD then totalD as its two arguments.
		String msg = String.format(ctx.getResources().getString(R.string.cust_dialog_proj_download), numD, totalD);
		msg1.setText(msg);
	}

	public void setCustomMessageOne(String msg) {
		msg1.setText(msg);
	}
	
	public void setCustomMessageTwo(String proj) {
		String msg = String.format(ctx.getResources().getString(R.string.cust_dialog_cur_download), proj);
		msg2.setText(msg);
	}

	/**
	 * Only delegates to the parent.
	 */
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
