/*
 * Runs one POST off the UI thread and hands the JSON reply to the callback on the UI thread. The
 * progress bar, if given, is shown before the post and hidden once it ends, whether or not it
 * failed. A failure of the post itself is kept in e and becomes an alert instead of a callback. A
 * failure while checking or handling the reply goes to ExceptionHandler.
 */
package sg.eldaza.lpi.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.lpi.common.ExceptionHandler;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.infra.JSONHTTPPoster;

/**
 * Posts one image upload (the image travels Base64-encoded in parameters) off the UI thread, with
 * the photo's own progress bar showing meanwhile. The JSON goes to the callback only when
 * JSONHTTPPoster.checkResponse accepts it for dataKey.
 */
public class HTTPUploadImageTask extends AsyncTask<Void, Void, JSONObject> {
	private Context context;
	private String url;
	private Map<String, String> parameters;
	private ProgressBar progressBar;
	private String dataKey;
	private SimpleRequestResponseTaskInterface callback;
	/**
	 * Set on the worker thread in doInBackground and read afterwards in onPostExecute, which only
	 * runs once doInBackground has returned.
	 */
	private Exception e;

	public HTTPUploadImageTask(Context context, String url, Map<String, String> parameters, ProgressBar progressBar, String dataKey, SimpleRequestResponseTaskInterface callback) {
		this.context = context;
		this.url = url;
		this.parameters = parameters;
		this.progressBar = progressBar;
		this.dataKey = dataKey;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			return JSONHTTPPoster.doPost(context, url, parameters);
		} catch (Exception e) {
			this.e = e;
			// onPostExecute checks e first, so checkResponse never sees this null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (e != null) {
			UIUtil.getAlertDialog(context, "Upload Error", "Unable to upload the photo. Please try again.").show();
			return;
		}
		try {
			// The callback runs only when this returns true; a throw from either call lands in the
			// catch below.
			if (JSONHTTPPoster.checkResponse(context, json, dataKey)) {
				callback.handleResponse(json);
			}
		} catch (Exception ex) {
			new ExceptionHandler(context, ex).run();
			Log.e("upload image", ex.toString());
		}
	}

	public interface SimpleRequestResponseTaskInterface {
		public void handleResponse(JSONObject json) throws Exception;
	}
}
