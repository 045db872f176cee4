/*
 * Runs the same blur-then-popup flow for SiteMapEditorActivity: the bitmap is blurred on a worker
 * thread behind the activity's progress dialog, and the result goes to the callback on the UI
 * thread.
 */
package sg.eldaza.lpi.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.common.ImageUtil;

public class ShowPopUpAsyncTaskForSiteMap extends AsyncTask<Bitmap, Bitmap, Bitmap> {
	private ShowPopUpCallbackInterface callback;
	private SiteMapEditorActivity activity;

	public interface ShowPopUpCallbackInterface{
		public void popup(Bitmap blurredMap);
	}

	public ShowPopUpAsyncTaskForSiteMap(SiteMapEditorActivity activity, ShowPopUpCallbackInterface callback){
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		// The activity's isLoading flag lets only one blur task run at a time; it is reset in
		// onPostExecute after the popup callback returns.
		if(!activity.isLoading){
			activity.showProgressDialog();
			activity.isLoading = true;
		} else {
			this.cancel(true);
		}
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		return ImageUtil.getBlurredScreenShot(activity, params[0]);
	}

	@Override  
	protected void onPostExecute(Bitmap result) {
		activity.hideProgressDialog();
		callback.popup(result);
		activity.isLoading = false;
	}
}
