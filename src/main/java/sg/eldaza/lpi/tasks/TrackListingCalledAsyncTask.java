/*
 * Reports that a listing was called by posting its id and two flags to a fixed server URL with the
 * action trackListingPropertyCall, in the background. The reply is discarded and any failure is
 * only logged, so callers get no result or error.
 */
package sg.eldaza.lpi.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import sg.eldaza.lpi.infra.JSONHTTPPoster;

public class TrackListingCalledAsyncTask extends AsyncTask<String, Void, Void> {
	protected static String ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL = "trackListingPropertyCall";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_IS_EXCLUSIVE = "isExclusive";
	protected static final String PARAM_IS_CIRCLE_LISTING = "isCircleListing";
	
	
	private Context context;
	public TrackListingCalledAsyncTask(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Expects three strings passed to execute() in order: listing id, isExclusive,
	 * isCircleListing; passing fewer causes an index error.
	 */
	protected Void doInBackground(String... params) {
		String listingPropertyString = params[0];
		String isExclusive = params[1];
		String isCircleListing = params[2];
		
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		String url = "https://www.propertyportal.example/mobile/ipad/login.mobile4";
		parametersMap.put("action", ACTION_AGENT_CONNECT_TRACK_LISTING_PROPERTY_CALL);
		
		// Listing ids may carry a leading "A" prefix that the server does not expect
		if(listingPropertyString.startsWith("A")){
			// Strips a single "A" only: "A123" becomes "123", "AA12" becomes "A12".
			listingPropertyString = listingPropertyString.substring(1);
		}
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, listingPropertyString);
		parametersMap.put(PARAM_IS_EXCLUSIVE, isExclusive);
		parametersMap.put(PARAM_IS_CIRCLE_LISTING, isCircleListing);
		
		try {
			JSONHTTPPoster.doPost(context, url, parametersMap);
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return null;
	}
}
