/*
 * Common base for the app's activities. It manages one progress dialog at a time and shows alert
 * dialogs built by UIUtil. It captures a bitmap of a layout's screen frame and lazily creates a
 * Jackson ObjectMapper that ignores unknown JSON properties. Subclasses in this package must
 * supply setViews.
 */
package sg.eldaza.lpi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.newProjectAnnouncementPO;
import sg.eldaza.lpi.domain.newProjectNotificationPO;

public abstract class BaseActivity extends Activity {
	public ListView notificationListView; 	 
	public ListView announceListView; 
	public HashMap<newProjectAnnouncementPO,HashMap<String , String> > announceObjMap;	
	public HashMap<newProjectNotificationPO,HashMap<String , String> > notiObjMap;
	/**
	 * Only the most recently shown dialog is kept; hideProgressDialog and showProgressDialog both
	 * go through this field.
	 */
	private ProgressDialog progressDialog;
	 
	TextView net_state;  
	private ObjectMapper mapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void hideProgressDialog(){
		// Does nothing when no dialog was shown yet or it is already closed, so it can be called
		// in any state.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	public void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
		alertDialog.show();
	}
	
	/**
	 * Closes an earlier dialog that is still showing before the new one takes its place.
	 */
	public ProgressDialog showProgressDialog(){
		hideProgressDialog();
		progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", false);
		return progressDialog;
	}
	//event handler to be overridden by subclass to provide their own implementation
	
	abstract void setViews();

	protected Bitmap getScreenShot(Context ctx, View containerView) {
		// The container must hold a FrameLayout with id frameLayout_screen; otherwise frame is
		// null when passed to ImageUtil.
		FrameLayout frame = (FrameLayout) containerView.findViewById(R.id.frameLayout_screen);
    	Bitmap screenShot = ImageUtil.getBitmapFromView(ctx, frame);
    	
    	return screenShot;
	}
	
	public ObjectMapper getJacksonObjMapper() {
		if (this.mapper == null ) {
			this.mapper = new ObjectMapper();
		}
		
		// Applied on every call, so the returned mapper skips JSON fields with no matching
		// property instead of throwing.
		this.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return this.mapper;
	}
	
}
