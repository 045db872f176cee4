/*
 * Blurs a bitmap in the background for ProjectInformationMainActivity and delivers it to a popup
 * callback, guarded by the activity's isLoading flag. The callback it stores and calls is the
 * interface nested in ShowPopUpAsyncTaskForSiteMap, so callers pass implementations of that type,
 * not of the one declared here.
 */
package sg.eldaza.lpi.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.ImageUtil;

public class ShowPopUpAsyncTaskForSiteMapFragment extends AsyncTask<Bitmap, Bitmap, Bitmap> {
	private ShowPopUpAsyncTaskForSiteMap.ShowPopUpCallbackInterface callback;
	private ProjectInformationMainActivity activity;

	public interface ShowPopUpCallbackInterface{
		public void popup(Bitmap blurredMap);
	}

	public ShowPopUpAsyncTaskForSiteMapFragment(ProjectInformationMainActivity activity, ShowPopUpAsyncTaskForSiteMap.ShowPopUpCallbackInterface showPopUpCallbackInterface){
		this.callback = showPopUpCallbackInterface;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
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
		// popup runs on the UI thread with the blurred result, before isLoading is cleared.
		callback.popup(result);
		activity.isLoading = false;
	}
}
