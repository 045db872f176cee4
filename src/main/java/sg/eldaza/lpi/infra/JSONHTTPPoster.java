/*
 * Sends form-encoded POST requests with the Apache HTTP client, turns the response body into a
 * JSONObject, and lets callers check that object, showing alert dialogs on failure. doPost runs
 * generateParameters, then performPost, then parseToJson, and lets every I/O or JSON exception
 * reach the caller. checkResponse uses the case-insensitive key helpers to find an error entry in
 * any letter case. getJson is a separate path that posts with no body and returns null instead of
 * throwing when the request or the parse fails. No state is shared between calls, and each request
 * creates its own client.
 */
package sg.eldaza.lpi.infra;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.UIUtil;

public class JSONHTTPPoster {
  
  /**
   * Key name that checkResponse matches in any letter case, so "error", "Error" and "ERROR" all
   * count.
   */
  public static final String PARAM_ERROR = "error";
  private static final String PARAM_USER_ID = "userId";
  private static final String PARAM_USERID = "userid";
  private static final String PARAM_UID = "uid";
  private static final String PARAM_USERNAME = "username";

  /**
   * A null map gives an empty form body rather than an error, because _generateParameters skips
   * it.
   */
  public static JSONObject doPost(Context context, String url, Map<String, String> KeysAndValues) throws ClientProtocolException, IOException, JSONException {
    List<NameValuePair> evaluatedParameters = generateParameters(context, KeysAndValues);
    HttpResponse response = performPost(url, evaluatedParameters);
    return parseToJson(response);
  }
  
  /**
   * Reads the whole entity as UTF-8, one line at a time, and adds "\n" after each line before
   * parsing. The body must hold a single JSON object, or a JSONException is thrown. The finally
   * block closes the reader even when a read fails.
   */
  public static JSONObject parseToJson(HttpResponse response) throws UnsupportedEncodingException, IOException, JSONException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(
      response.getEntity().getContent(),"UTF-8"));

    String sResponse;
    StringBuilder s = new StringBuilder();

    try {
      while ((sResponse = reader.readLine()) != null) {
        s = s.append(sResponse).append("\n");
      }
    } finally {
      reader.close();
    }
    return new JSONObject(new JSONTokener(s.toString()));
  }

  /**
   * Builds a fresh client for each call and returns the response with its entity still unread, so
   * parseToJson can consume the stream.
   */
  private static HttpResponse performPost(String url, List<NameValuePair> nameValuePairs)
    throws UnsupportedEncodingException, IOException, ClientProtocolException {

    HttpPost httppost = new HttpPost(url);
    httppost.addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
    
    HttpParams httpParameters = new BasicHttpParams();
    // 100000 ms is 100 seconds to establish the connection, and the next line sets the same limit
    // on waiting for data.
    HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
    HttpConnectionParams.setSoTimeout(httpParameters, 100000);
    httppost.setParams(httpParameters);
    
    // The form is encoded as UTF-8, which matches the charset named in the Content-Type header
    // above.
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpResponse response = httpclient.execute(httppost);
    
    return response;
  }
  
  
  /**
   * Runs the same steps as performPost, with the same header, timeouts and UTF-8 form encoding.
   */
  private static HttpResponse performPostForImageUploading(String url, List<NameValuePair> nameValuePairs)
      throws UnsupportedEncodingException, IOException, ClientProtocolException {

    HttpPost httppost = new HttpPost(url);
    httppost.addHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
    
    HttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, 100000);
    HttpConnectionParams.setSoTimeout(httpParameters, 100000);
    httppost.setParams(httpParameters);
    
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpResponse response = httpclient.execute(httppost);
    
    return response;
  }
  
  private static List<NameValuePair> generateParameters(Context context, Map<String, String> KeysAndValues) {
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    _generateParameters(context, nameValuePairs, KeysAndValues);
    return nameValuePairs;
  }

  /**
   * A null map adds nothing. Pairs follow the map's key iteration order, so a HashMap gives no
   * fixed field order.
   */
  private static void _generateParameters(Context context,
    List<NameValuePair> nameValuePairs, Map<String, String> param) {
    if(param != null) {
      for(String key : param.keySet()) {
        nameValuePairs.add(new BasicNameValuePair(key, param.get(key)));
      }
    }
  }
  
  /**
   * Checks for a missing response, an "error" key carrying a user message,
   * or a missing result key, and shows an alert dialog in each case.
   * @return true, success, false - error.
   * @throws JSONException 
   */
  public static boolean checkResponse(Context context, JSONObject response, String findKey) throws JSONException {
    boolean success = true;
    // Each case shows one dialog and returns false. Only the first matching branch runs, because
    // they are chained with else-if.
    if(response == null) {
      UIUtil.getAlertDialog(context, context.getString(R.string.error), context.getString(R.string.serverError)).show();
      success = false;
    } else if(response.has(PARAM_ERROR) || containIgnoreCaseKeys(response, PARAM_ERROR)) {
      String errorMsg = getValueByIgnoreCaseKeys(response, PARAM_ERROR);
      UIUtil.getAlertDialog(context, context.getString(R.string.error), errorMsg).show();
      success = false;
    } else if (!response.has(findKey)) {
      UIUtil.getAlertDialog(context, context.getString(R.string.error), context.getString(R.string.serverError)).show();
      success = false;
    }
    return success;
  }

  /**
   * Scans the keys one by one and stops at the first match. An empty object returns false.
   */
  public static boolean containIgnoreCaseKeys(JSONObject response, String findKey) {
    boolean result = false;
    for (Iterator iterator = response.keys(); iterator.hasNext();) {
      String key = (String) iterator.next();
      if(findKey.equalsIgnoreCase(key)) {
        result = true;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * Returns the toString of the first key that matches in any letter case, or null when none
   * matches. A JSON null value comes back as "null". If keys differ only in case, which one wins
   * depends on the key iteration order.
   */
  public static String getValueByIgnoreCaseKeys(JSONObject response, String findKey) throws JSONException {
    String result = null;
    
    for (Iterator iterator = response.keys(); iterator.hasNext();) {
      String key = (String) iterator.next();
      if(findKey.equalsIgnoreCase(key)) {
        result = response.get(key).toString();
        break;
      }
    }
    
    return result;
  }
  
  public static JSONObject getJson(String url) {
    InputStream is = null;
    String result = "";
    HttpClient httpclient = null;
    
    // http post
    try {
      httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(url);
      HttpResponse response = httpclient.execute(httppost);
      HttpEntity entity = response.getEntity();
      is = entity.getContent();
    } catch (Exception e) {
      // Any failure while sending the request, including a malformed URL, returns null before any
      // reading starts.
      return null;
    }

    // convert response to string
    try {
      // Wraps the stream in a reader with a buffer of 8 characters.
      BufferedReader reader = new BufferedReader(new InputStreamReader(is,
          "utf-8"), 8);
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();

      // result is set only after the whole body has been read, so a read failure leaves it empty.
      // An empty string does not parse, so the method then returns null.
      result = sb.toString();
    } catch (Exception e) {
    } finally {
      try {
        is.close();
      } catch (IOException e) {
      }
      // Releases the client's connections after the body has been read.
      httpclient.getConnectionManager().shutdown();
    }

    // try parse the string to a JSON object
    try {

      // A body that is not a JSON object ends in the JSONException handler, and the method returns
      // null.
      return new JSONObject(result);
    } catch (JSONException e) {
    }

    return null;

  }

}
