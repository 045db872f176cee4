/*
 * Posts a parameter map to a URL in the background through JSONHTTPPoster and passes the JSON
 * reply to a callback once JSONHTTPPoster.checkResponse accepts it for dataKey. An optional
 * progress dialog is shown first and dismissed on either outcome. A failed post stores the
 * exception and cancels the task, so onCancelled shows an error dialog whose button starts a fresh
 * task with the same request.
 */
package sg.eldaza.lpi.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.ExceptionHandler;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.infra.JSONHTTPPoster;

public class SimpleRequestResponseTask extends AsyncTask<Void,Void,Void>
{
	/**
	 * Defaults to true; only the third constructor can turn the dialog off.
	 */
	private boolean showProgressBar = true;
	private Context context;
	/**
	 * Set by doInBackground when the post throws; onCancelled reads it to pick the error message.
	 */
	private Exception e;
	private ProgressDialog progressDialog;
	private String url; 
	private Map<String, String> parameters; 
	private JSONObject json; 
	private String dataKey;
	private String loadingTitle; 
	private String loadingMsg; 
	private SimpleRequestResponseTaskInterface callback;
	
	public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, String loadingTitle, String loadingMsg, SimpleRequestResponseTaskInterface callback){
		this.context = context;
		this.progressDialog = UIUtil.getProgressDialog(context);
		this.url = url;
		this.parameters = parameters;
		this.dataKey = dataKey;
		this.callback = callback;
		this.loadingTitle = loadingTitle;
		this.loadingMsg = loadingMsg;
	}
	
	/**
	 * Leaves loadingTitle and loadingMsg null, so onPreExecute falls back to "Please wait..." and
	 * "Retrieving data ...".
	 */
	public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, SimpleRequestResponseTaskInterface callback){
		this.context = context;
		this.progressDialog = UIUtil.getProgressDialog(context);
		this.url = url;
		this.parameters = parameters;
		this.dataKey = dataKey;
		this.callback = callback;
	}
	
	public SimpleRequestResponseTask(Context context, String url, Map<String, String> parameters, String dataKey, boolean showProgressBar, SimpleRequestResponseTaskInterface callback){
		this.context = context;
		this.url = url;
		this.showProgressBar = showProgressBar;
		// With showProgressBar false, progressDialog stays null, which the null checks in
		// onPostExecute and onCancelled handle.
		if(showProgressBar){
			this.progressDialog = UIUtil.getProgressDialog(context);
		}
		this.parameters = parameters;
		this.dataKey = dataKey;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute(){
		if(showProgressBar){
			if(StringUtil.isNullOrEmpty(loadingTitle)){
				loadingTitle = "Please wait...";
			}
			if(StringUtil.isNullOrEmpty(loadingMsg)){
				loadingMsg = "Retrieving data ...";
			}
			// Replaces the dialog built in the constructor with one carrying the resolved title
			// and message.
			progressDialog = UIUtil.getProgressDialog(context, loadingTitle, loadingMsg);
			progressDialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try{
			json = JSONHTTPPoster.doPost(context, url, parameters);
		} catch(Exception e){
			this.e = e;
			// Cancelling makes the framework call onCancelled rather than onPostExecute on the UI
			// thread.
			cancel(true);
		}
		return null;
    }
	
	@Override
	protected void onPostExecute(Void params){
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		
		doResponse();
	}
	
	@Override
	protected void onCancelled(Void params){
		String promptMsg;
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		Class<?> clazz = e.getClass();
		// Compares the exact class, so only a HttpHostConnectException itself, not a subclass,
		// gets the connection message.
		if(clazz == HttpHostConnectException.class){
			promptMsg = "Unable To Connect To Host Server. Please Check Your Internet Connection And Try Again.";
		} else {
			promptMsg = "Unexpected Error Encountered. Try Again?";
		}

		AlertDialog.Builder builder = UIUtil.getAlertDialogBuilder(context);
		builder.setMessage(promptMsg)
		.setPositiveButton(context.getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The retry uses the constructor without title and message, so the new task shows
				// the default texts.
				new SimpleRequestResponseTask(context, url, parameters, dataKey, showProgressBar, callback).execute();
			}
		})
		.setTitle("Error Encountered").create().show();
	}
	
	private void doResponse(){
		try {
			// handleResponse runs only when checkResponse returns true; an exception from either
			// call goes to ExceptionHandler and is logged.
			if(JSONHTTPPoster.checkResponse(context, json, dataKey)){
				callback.handleResponse(json);
			}
		} catch (Exception ex) {
			new ExceptionHandler(context, ex).run();
			Log.e("touch points", ex.toString());
		} 
	}
	
	public interface SimpleRequestResponseTaskInterface{
		public void handleResponse(JSONObject json) throws Exception;
	}
}
