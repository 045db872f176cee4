/*
 * Fills an account-information pop-up from one JSON object: user details, account-manager
 * contacts, subscription badges, renewal rows and package features each become views added under
 * containers already present in this layout's hierarchy. The layout must already hold those child
 * ids when init is called, because every step looks them up with findViewById. init also supplies
 * the activity that the helpers use for the Jackson mapper and for creating views, so it is set
 * before any section is built. The three section builders run in order, and the agent photo is
 * loaded by DownloadImageTask off the UI thread into the agentImage field.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.KeyValueMap;
import sg.eldaza.lpi.domain.MobileHomeReportSubscriptionItemPO;
import sg.eldaza.lpi.domain.MobileHomeReportSubscriptionPO;
import sg.eldaza.lpi.domain.MobileHomeReportSubscriptionPackageFeaturePO;
import sg.eldaza.lpi.listener.CallOnClickListener;
import sg.eldaza.lpi.preference.UserPreference;

public class MyApplicationInformationPopUpLayout extends RelativeLayout {
	private MainActivity activity;
	private Context context;
	/**
	 * Fallbacks used by handleUserSubscriptionInfo when no accountManager entry carries an email
	 * or tel key.
	 */
	private static final String EMAIL_DEFAULT = "customerservice@company.example";
	private static final String TEL_DEFAULT = "60000000";
	/**
	 * Assigned in handleUserInfoDisplay just before the download starts, so onPostExecute finds it
	 * set.
	 */
	private ImageView agentImage;

	public MyApplicationInformationPopUpLayout(Context context) {
		super(context);
		this.context = context;
	}
	public MyApplicationInformationPopUpLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public MyApplicationInformationPopUpLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	
	/**
	 * Entry point; the activity must be stored first because every helper below creates views with
	 * it and parses with its Jackson mapper.
	 */
	public void init(MainActivity activity, JSONObject myAccountJsonObject){
		this.activity = activity;
		// All three steps share one try block, so a parse or lookup failure in one section skips
		// the sections after it; the exception is only printed and whatever was already added
		// stays on screen.
		try {
			handleUserInfoDisplay(myAccountJsonObject);
			//Get the subscription information
			handleUserSubscriptionInfo(myAccountJsonObject);
			// Get the package information
			handlePackageInfo(myAccountJsonObject);
		} catch (JsonParseException je) {
			je.printStackTrace();
		} catch (JsonMappingException jme) {
			jme.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handleUserInfoDisplay(JSONObject myAccountJsonObject) throws IOException, JsonParseException, JsonMappingException, JSONException{
		// JSONObject.get throws JSONException when the key is absent, which init catches; the cast
		// assumes userInfo holds an array.
		JSONArray jsonUserInfoArray = (JSONArray) myAccountJsonObject.get("userInfo");
		
		// Generate basic user information
		LinearLayout myaccountLayout = (LinearLayout) findViewById(R.id.LinearLayout_AccountInformation);
		TextView textView;
		LinearLayout.LayoutParams layoutParams;
		// The dimension comes back as float pixels and is truncated to int for the top and bottom
		// margins, e.g. 12.6 becomes 12.
		float padding = getResources().getDimension(R.dimen.myaccount_padding);
		for(int i=0; i< jsonUserInfoArray.length(); i++){
			// Each element is turned back into text so the activity's Jackson mapper can bind it
			// to KeyValueMap; each entry shows as one "key: value" line.
			KeyValueMap keyValue = activity.getJacksonObjMapper().readValue(jsonUserInfoArray.getJSONObject(i).toString(), KeyValueMap.class);			
			textView = new TextView(activity);
			textView.setTextSize(17);
			textView.setText(keyValue.getKey() + ": " + keyValue.getValue());	
			textView.setTextColor(getResources().getColor(R.color.white));
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, (int) padding, 0, (int) padding);
			textView.setLayoutParams(layoutParams);		
			myaccountLayout.addView(textView);
		}

		// Load the agent image 
		agentImage = (ImageView) findViewById(R.id.imageview_agentPhoto);
		// The photo request is keyed by the stored user id; the bitmap is fetched in the
		// background and applied on the UI thread.
		String targetAgentImageUrl = "http://www.photos.example/mobile/iphone/photo.mobile3?type=A&userid=" + UserPreference.getUserId(activity);
		new DownloadImageTask().execute(targetAgentImageUrl);	
	}
	
	private void handleUserSubscriptionInfo(JSONObject myAccountJsonObject) throws IOException, JsonParseException, JsonMappingException, JSONException{
		// Get the account manager information
		JSONArray jsonAccountManagerArray = (JSONArray) myAccountJsonObject.get("accountManager");
		LinearLayout linearLayoutAccountManagerDetail = (LinearLayout) findViewById(R.id.viewGroup_accountManagerDetail);
		
		// Start from the fallbacks; each matching entry overwrites them, so with two email entries
		// the later one wins.
		String email = EMAIL_DEFAULT;
		String tel = TEL_DEFAULT;
		for(int i=0; i< jsonAccountManagerArray.length(); i++){
			KeyValueMap keyValue = activity.getJacksonObjMapper().readValue(jsonAccountManagerArray.getJSONObject(i).toString(), KeyValueMap.class);			
			TextView textView = new TextView(activity);
			textView.setTextSize(17);
			textView.setText(keyValue.getKey() + ": " + keyValue.getValue());	
			textView.setTextColor(getResources().getColor(R.color.white));
			linearLayoutAccountManagerDetail.addView(textView);
			
			// Keys match case-insensitively, so "Email" or "TEL" also count.
			if (keyValue.getKey().equalsIgnoreCase("email"))
				email = keyValue.getValue().toString();
			if (keyValue.getKey().equalsIgnoreCase("tel"))
				tel = keyValue.getValue().toString();
		}
		
		
		
		// Add on Click Listener for the Email and Telephone Buttons
		final String emailFinal = email;
		View.OnClickListener emailOnClickListener = new View.OnClickListener() {		
			public void onClick(View v) {
				activity.email(emailFinal);		
			}
		};
		findViewById(R.id.imageView_email).setOnClickListener(emailOnClickListener);

		// The same tel value is reused by renewal rows whose amount is "call".
		OnClickListener callOnClickListener = new CallOnClickListener(activity, tel);
		findViewById(R.id.imageView_call).setOnClickListener(callOnClickListener);
		
		// Parse the subscription information
		List<SubscriptionPo> subscriptionPos;
		String subscriptionPOString = myAccountJsonObject.get("Subscriptions").toString();
		// Gson fills the private SubscriptionPo fields by reflection, matching JSON property
		// names; a JSON null yields a null list, hence the check below.
		subscriptionPos = new Gson().fromJson(subscriptionPOString , new TypeToken<List<SubscriptionPo>>(){}.getType());
		if (subscriptionPos !=null && subscriptionPos.size() != 0){
			LinearLayout linearLayoutSubscriptionTypes1 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes1);
			LinearLayout linearLayoutSubscriptionTypes2 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes2);
	
			
			for(int n=0;n< subscriptionPos.size(); n++){
				SubscriptionPo po = subscriptionPos.get(n);
				TextView textViewSubscriptionType = new TextView(activity);
				// Each badge gets a fixed 150 dp width, converted to pixels, so the two rows share
				// the same column widths.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					    (int) UIUtil.getPxFromDp(activity, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
				textViewSubscriptionType.setLayoutParams(params);
				textViewSubscriptionType.setTextSize(17);
				textViewSubscriptionType.setText(" " + po.subscriptionDesc + "  ");
				textViewSubscriptionType.setTextColor(getResources().getColor(R.color.white));		
				// An empty colour gives a null drawable, leaving the badge without its leading
				// icon.
				textViewSubscriptionType.setCompoundDrawablesWithIntrinsicBounds(generateSubscriptionDrawable(po.color), null, null, null);
				
				// Badges go two per row: indexes 0 and 1 into the first container, 2 and 3 into
				// the second; a fifth or later subscription is not added anywhere.
				if (n <=1)
					linearLayoutSubscriptionTypes1.addView(textViewSubscriptionType);
				else if (n <=3)
					linearLayoutSubscriptionTypes2.addView(textViewSubscriptionType);
			}
			
			
		}
		
		// Get Subscription information that contains renewal information
		String SubscriptionPOString = myAccountJsonObject.get("SubscriptionInfo").toString();
		// SubscriptionInfo is a separate object, parsed by Jackson into a wrapper whose items each
		// become one inflated renewal row.
		List<MobileHomeReportSubscriptionItemPO> mobileHomeReportSubscriptionItemPOs = activity.getJacksonObjMapper().readValue(SubscriptionPOString, MobileHomeReportSubscriptionPO.class).getItems();
		
		if(mobileHomeReportSubscriptionItemPOs !=null && mobileHomeReportSubscriptionItemPOs.size() != 0){
			LinearLayout linearLayoutRenewalInfo = (LinearLayout) findViewById(R.id.viewGroup_renewalInfo);
			for (final MobileHomeReportSubscriptionItemPO po: mobileHomeReportSubscriptionItemPOs){
				View v = View.inflate(activity, R.layout.my_account_row_subscription_type, null);
				
				ImageView imageViewIcon = (ImageView) v.findViewById(R.id.imageView_subscriptionTypeIcon);
				imageViewIcon.setImageDrawable(generateSubscriptionDrawable(po.getColor()));
				
				TextView textViewDesc = (TextView) v.findViewById(R.id.textView_subscriptionTypeDesc);
				textViewDesc.setText(po.getSubscriptionTypeDescription());
				
				TextView textViewAction = (TextView) v.findViewById(R.id.textView_subscriptionTypeAction);
				// The action text joins the prefix and the amount, e.g. isRenewal "yes" with
				// amount "120" gives "Renew at 120", and amount "call" with an empty isRenewal
				// gives just "call".
				textViewAction.setText(getPrefix(po.getIsRenewal()) + po.getAmount());
				
				// An amount of "call" in any case dials the account manager's number instead of
				// opening a link; the amount must be non-null since equalsIgnoreCase is called on
				// it.
				if (po.getAmount().equalsIgnoreCase("call")){
					textViewAction.setOnClickListener(new CallOnClickListener(context, tel));
				}
				else{
					textViewAction.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// Rows without a URL ignore taps.
							if (!StringUtil.isNullOrEmpty(po.getUrl())){
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(po.getUrl()));
								context.startActivity(i);
							}
						}
					});
				}
				
				linearLayoutRenewalInfo.addView(v);
			}
			
		}
		
		
	}
	private void handlePackageInfo(JSONObject myAccountJsonObject) throws IOException, JsonParseException, JsonMappingException, JSONException{
		//Get Package Information
		JSONArray jsonSubscriptionPackagesInfoArray = (JSONArray) myAccountJsonObject.get("SubscriptionPackagesInfo");
		LinearLayout packageInfoLayout = (LinearLayout) findViewById(R.id.linearlayout_packageInfo);
		
		float packageInfoPadding = getResources().getDimension(R.dimen.myaccount_packageInfoPadding);
		// For each package the container gets a divider, the header, another divider, then one row
		// per sub-feature; a package with two sub-features adds five children.
		for(int i=0; i< jsonSubscriptionPackagesInfoArray.length(); i++){
			MobileHomeReportSubscriptionPackageFeaturePO subscriptionFeaturePO = activity.getJacksonObjMapper().readValue(jsonSubscriptionPackagesInfoArray.getJSONObject(i).toString(), MobileHomeReportSubscriptionPackageFeaturePO.class);

			packageInfoLayout.addView(getDividerView());
			
			//Add the main feature for the package
			TextView mainFeatureTextView = createHeaderTextView(subscriptionFeaturePO.getDescription(), packageInfoPadding);
			packageInfoLayout.addView(mainFeatureTextView);
			
			packageInfoLayout.addView(getDividerView());

			//Add the sub feature for the package
			for(String subFeature : subscriptionFeaturePO.getSubfeatures()){
				TextView subfeatureTextView = createContentTextView(subFeature, packageInfoPadding);
				packageInfoLayout.addView(subfeatureTextView);
				
			}
		
		}

		
	}
	
	/**
	 * Full-width white 17 sp row with equal padding on all four sides; createHeaderTextView builds
	 * the same row plus the section-title background.
	 */
	private TextView createContentTextView(String string, float padding) {
		TextView subfeatureTextView = new TextView(activity);
		subfeatureTextView.setTextSize(17);
		subfeatureTextView.setText(string);
		subfeatureTextView.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams subfeatureTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subfeatureTextView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		subfeatureTextView.setLayoutParams(subfeatureTextViewLayoutParams);
		return subfeatureTextView;
	}
	
	private TextView createHeaderTextView(String description, float padding) {
		TextView mainFeatureTextView = new TextView(activity);
		mainFeatureTextView.setTextSize(17);
		mainFeatureTextView.setText(description);
		mainFeatureTextView.setTextColor(getResources().getColor(
				R.color.white));
		LinearLayout.LayoutParams mainFeatureTextViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainFeatureTextView
				.setLayoutParams(mainFeatureTextViewLayoutParams);
		mainFeatureTextView.setPadding((int) padding, (int) padding,
				(int) padding, (int) padding);
		mainFeatureTextView
				.setBackgroundColor(getResources().getColor(
						R.color.sectionTitle_background));
		return mainFeatureTextView;
	}
	
	/**
	 * Case-insensitive mapping: "true" or "yes" gives the renewal prefix, "false" or "no" the
	 * upgrade prefix, and null, empty or any other value gives no prefix.
	 */
	private String getPrefix(String isRenewal){
		if (StringUtil.isNullOrEmpty(isRenewal))
			return "";
		if (isRenewal.equalsIgnoreCase("true") || isRenewal.equalsIgnoreCase("yes"))
			return "Renew at ";
		else if (isRenewal.equalsIgnoreCase("false") || isRenewal.equalsIgnoreCase("no"))
			return "Upgrade at ";		
		return "";
	}
	
	private View getDividerView(){
		View v = new View(activity);
		// The height is one pixel, not one dp, so the line is physically thinner on denser
		// screens.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) 1);
		v.setBackgroundColor(getResources().getColor(R.color.listViewBackground_blue));
		v.setLayoutParams(layoutParams);
		return v;
	}

	/**
	 * Target of the Gson parse of Subscriptions; color holds a hex colour without the leading '#',
	 * since generateSubscriptionDrawable prepends it.
	 */
	private class SubscriptionPo{
		private String subscriptionType;
		private String color;
		private String subscriptionDesc;
	}
	/**
	 * Returns null for a null or empty colour; otherwise a 16 dp square whose corner radius is
	 * half its side, so it draws as a circle, e.g. a 48 px side gets radius 24; input looks like
	 * "FF8800".
	 */
	private Drawable generateSubscriptionDrawable(String hexStringColour){
		Drawable drawable;
		if (StringUtil.isNullOrEmpty(hexStringColour))
			drawable = null;
		else {
			GradientDrawable gradientDrawable = new GradientDrawable();
			int size = (int) UIUtil.getPxFromDp(activity, 16); 
			gradientDrawable.setSize(size, size);
		    gradientDrawable.setShape(GradientDrawable.RECTANGLE);	    			   
		    
		    gradientDrawable.setColor(Color.parseColor("#" + hexStringColour));
		    gradientDrawable.setCornerRadius(size/2);
		    // Mutating the copy made from the constant state gives each badge its own drawable
		    // state.
		    drawable = gradientDrawable.getConstantState().newDrawable().mutate();
	   }	
		return drawable;
	}

	
	/**
	 * Fetches the bitmap for the first URL on a background thread; onPostExecute runs on the UI
	 * thread, where it may set agentImage.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    protected Bitmap doInBackground(String... urls) {
	        return ImageUtil.getBitmapFromURL(urls[0]);
	    }
	    protected void onPostExecute(Bitmap result) {
	    	agentImage.setImageBitmap(result);
	    }
	}
}
