/*
 * Blurs a bitmap in the background while ProjectInformationMainActivity shows a "Loading..."
 * progress dialog, then hands the blurred bitmap to a popup callback. The activity's isLoading
 * flag is set before the work and cleared only after the callback, so a second request during that
 * window cancels itself.
 */
package sg.eldaza.lpi.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.ImageUtil;

public class ShowPopUpAsyncTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {
	private ShowPopUpCallbackInterface callback;
	private ProjectInformationMainActivity activity;

	public interface ShowPopUpCallbackInterface{
		public void popup(Bitmap blurredMap);
	}

	public ShowPopUpAsyncTask(ProjectInformationMainActivity activity, ShowPopUpCallbackInterface callback){
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		if(!activity.isLoading){
			activity.showProgressDialog("Please wait...", "Loading...");
			activity.isLoading = true;
		} else {
			this.cancel(true);
		}
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		// Requires at least one bitmap passed to execute().
		return ImageUtil.getBlurredScreenShot(activity, params[0]);
	}

	@Override  
	protected void onPostExecute(Bitmap result) {
		activity.hideProgressDialog();
		callback.popup(result);
		activity.isLoading = false;
	}
}
