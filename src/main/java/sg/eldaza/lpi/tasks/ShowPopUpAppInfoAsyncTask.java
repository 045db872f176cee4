/*
 * Blurs a bitmap off the UI thread while MainActivity shows a progress dialog, then passes the
 * result to a popup callback. The activity's isLoading flag guards against overlap: it is set
 * before the work and cleared after the callback.
 */
package sg.eldaza.lpi.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.common.ImageUtil;

public class ShowPopUpAppInfoAsyncTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {
	private ShowPopUpAppInfoCallbackInterface callback;
	private MainActivity activity;

	public interface ShowPopUpAppInfoCallbackInterface{
		public void popup(Bitmap blurredMap);
	}

	public ShowPopUpAppInfoAsyncTask(MainActivity activity, ShowPopUpAppInfoCallbackInterface callback){
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		if(!activity.isLoading){
			activity.showProgressDialog();
			activity.isLoading = true;
		} else {
			// Cancelling here means onPostExecute never runs, so the flag stays owned by the task
			// already running.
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
