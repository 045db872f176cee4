/*
 * Shows a progress dialog on ProjectInformationMainActivity, runs the callback's loadLastState on
 * a worker thread, then hides the dialog. No value passes between the steps; the dialog only
 * covers the time loadLastState takes.
 */
package sg.eldaza.lpi.tasks;

import android.os.AsyncTask;

import sg.eldaza.lpi.activity.ProjectInformationMainActivity;

public class ShowPopUpElevationPlanAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private ProjectInformationMainActivity activity;
	private ShopPopUpElevatonPlanCallbackInterface callback;
	
	public interface ShopPopUpElevatonPlanCallbackInterface{
		public void loadLastState();
	}
	
	public ShowPopUpElevationPlanAsyncTask(ProjectInformationMainActivity activity, ShopPopUpElevatonPlanCallbackInterface shopPopUpElevatonPlanCallbackInterface){
		this.activity = activity;
		this.callback = shopPopUpElevatonPlanCallbackInterface;
	}
	
	@Override
	protected void onPreExecute(){
		activity.showProgressDialog("Please wait...", "Loading...");
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Called on the background thread, not the UI thread.
		callback.loadLastState();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void params){
		activity.hideProgressDialog();
	}
}
