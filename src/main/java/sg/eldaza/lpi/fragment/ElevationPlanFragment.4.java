package sg.eldaza.lpi.fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.CurrencyConverterAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.EmailUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.KeyValue;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.NewProjectSpecialIndPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

// Elevation plan screen: price lists, currency conversion, client email and special-indicator legends.
public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

	private static String ADVANCE_FILTER_PRICE_TYPE_PREFIX = "Price Type:";
	private String advanceFilterPriceTypeDesc;
	private String priceTypeId;

	/**
	 * This keeps a reference to the fragment for the anonymous callbacks that need it.
	 */
	private ElevationPlanFragment fragment = this;
	
	private RelativeLayout chooseClientRelativeLayout;
	
	private View elevationPlanView;
	
	private String currentBlk;
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	
	private NewProjectAppointmentPO currentAppt;	
	
	private ListView emailClientListView;
	private ElevationPlanEmailClientAdapter emailClientAdapter;
	
	private int emailButtonHeight;
	private int emailButtonMarginBottom;
	
	private List<NewProjectElevationPlanBlockPO> epBlocks;	
	private String priceListDateUpd;
	private Date priceListDateUpdDate;
	private LinearLayout priceListPopupMenu;	
	private TextView priceListTV;
	
	private TextView updateEmailFloorPlanTV;
	private TextView updateUpdatePriceTV;
	private TextView updateViewRemarksTV;
	private TextView markReservedTV;
	private TextView markSoldTV;
	
	private TextView capturePricePopupTV;
	private TextView viewPriceTV;
	
	private String dataLastLoadElevation;	
	
	private List<CheckBox> specialIndCheckBoxList;
	
	private ListView currencyConvertListView;
	private List<CurrencyConverter> currencyList;
	private CurrencyConverter selectedCurrencyConverter;
	
	private void populateCurrencyConverterListView() {
		currencyList = Constants.getCurrencyConverter();
		
		for(CurrencyConverter cc: currencyList) {
			// The first pass falls back to the activity's project when this fragment has none yet.
			projectPO = (projectPO==null)?activity.projectPOAct:projectPO;
			// If several converters share the base currency the last one wins. If none matches,
			// the earlier selection stays.
			if(cc.getCurrencyShortName().equals(projectPO.getBaseCurrency())) {
				selectedCurrencyConverter = cc;
			}
		}
		
		// set adapter
		currencyConvertListView
				.setAdapter(new CurrencyConverterAdapter(activity, this, currencyList));
	}
	
	public void loadCurrencyRate(final CurrencyConverter cc) {
		// The selection changes before the request, so it holds even if the rate request fails.
		selectedCurrencyConverter = cc;
		
		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getConversionRate");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("from", projectPO.getBaseCurrency());
		parametersMap.put("to", cc.getCurrencyShortName());
				
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "rate", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject json) throws Exception {				
				String rate = json.getString("rate");
				
				// A non-numeric rate throws here, before the UI update, and the rate shown is the
				// server string unparsed.
				cc.setRates(Double.parseDouble(rate));
				
				// update UI
				((TextView)elevationPlanView.findViewById(R.id.textView_conversionRate)).setText(rate);
			}
			
		});
		
		task.execute();
	}
	
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	
	
	
	/**
	 * Every entry whose zone type equals type is dropped. The list is rebuilt in place so other
	 * holders of the same list see the change.
	 */
	private void removeSelectedUnitByType(String type) {
		List<NewProjectElevationPlanUnitTypePO> newSelectedUnitType = new ArrayList<NewProjectElevationPlanUnitTypePO>();
		
		for(NewProjectElevationPlanUnitTypePO selectedUnitType: selectedUnitTypes) {
			if(!type.equals(selectedUnitType.getZoneType())) {
				newSelectedUnitType.add(selectedUnitType);
			}
		}
		
		selectedUnitTypes.clear();
		selectedUnitTypes.addAll(newSelectedUnitType);
	}
	

	
	private void showPriceListMenuPopup(boolean show) {
		// The price list menu and its capture overlay always change visibility together.
		priceListPopupMenu.setVisibility(show?View.VISIBLE:View.GONE);
		capturePricePopupTV.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	
	private void showChooseClientPopup(boolean show) {
		// The other popups are hidden first so only the client popup shows.
		hideMarkSpecialIndPopup();
		hideChooseJoinAgencyContainer();
		
		if(show) {
			chooseClientRelativeLayout.setVisibility(View.VISIBLE);
						
			// determine the height of email floor plan button and set client popup above the button
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chooseClientRelativeLayout.getLayoutParams();
			// measure(0, 0) uses UNSPECIFIED for both dimensions, giving the button's natural
			// height even before layout.
			updateEmailFloorPlanTV.measure(0, 0);						
			
			this.emailButtonHeight = updateEmailFloorPlanTV.getMeasuredHeight();
			
			// The bottom margin puts the popup just above the email button, e.g. 48 + 10 = 58 px.
			// Left and top margins are reset to 0 and the right margin is kept.
			params.setMargins(0, 0, params.rightMargin, emailButtonHeight+emailButtonMarginBottom);
			
			// Clients are fetched again each time the popup opens.
			loadEmailClientListView();
		}else {
			chooseClientRelativeLayout.setVisibility(View.GONE);
		}
	}


	
	
	@Override
	protected void implementAccessControl(){
		KeyValue accessObj = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		
		// Any access value other than full access hides the edit actions and the price list link.
		// INVISIBLE keeps their layout space.
		if(!MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue())) {
			updateUpdatePriceTV.setVisibility(View.INVISIBLE);
			markReservedTV.setVisibility(View.INVISIBLE);
			markSoldTV.setVisibility(View.INVISIBLE);
			updateViewRemarksTV.setVisibility(View.INVISIBLE);
			priceListTV.setVisibility(View.GONE);
			
			viewPriceTV.setVisibility(View.VISIBLE);
		}else {
			priceListTV.setVisibility(View.VISIBLE);
			viewPriceTV.setVisibility(View.GONE);
		}
	}
	
	private boolean hasAccess() {
		KeyValue accessObj = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		
		return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue());
	}
	
	
	private void loadEmailClientListView() {		
		// A fresh list per request. The adapter is created once and later handed the new list.
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();	
		

		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray clientArray = json.getJSONArray("clients");
									
				for(int i=0; i<clientArray.length(); i++) {
					JSONObject clientObj = clientArray.getJSONObject(i);
					NewProjectClientPO clientPO = (NewProjectClientPO)activity.getJacksonObjMapper().readValue
							(clientObj.toString(), NewProjectClientPO.class);
					
					clients.add(clientPO);
				}
							
				if(emailClientAdapter==null) {
					emailClientAdapter = new ElevationPlanEmailClientAdapter(activity, clients, fragment);
					emailClientListView.setAdapter(emailClientAdapter);
				}else {
					emailClientAdapter.setClients(clients);
					emailClientAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		task.execute();	
	}
	
	
	public void emailClientFloorPlan(NewProjectClientPO clientPO) {
		// The subject joins block, floor and stack as given, e.g. block "12", floor "05", stack
		// "03" gives "Block 12, Unit #05-03". currentBlk and selectedUnitPO must be set first.
		String subject = "Floor Plans for Block "+currentBlk+", Unit #"+selectedUnitPO.getFloor()+"-"
				+selectedUnitPO.getStack()+" of Project '"+projectPO.getProjectName()+"'";
		
		String content = "Unit Type: "+selectedUnitPO.getUnitType()+" ("+selectedUnitPO.getRoomType()
				+" - "+selectedUnitPO.getSize()+"sqft)<br/>";
		content += "<br/>";
		content += "Floorplans:<br/>";
		content += "<br/>";
		Log.e("HTML", content);
				
		List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
		for(NewProjectPhotoPO photoPO: floorPlans) {
			// Each floor plan URL is both the link target and its visible text, one per line of
			// the HTML body.
			String url = "<a href='"+photoPO.getUrl()+"'>"+photoPO.getUrl()+"</a>";
			content += url;
			content += "<br/>";			
		}
		
		EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
	}
	
	/**
	 * A mapping failure for "newProjectPO" is only logged, and the steps after it keep using the
	 * previous projectPO. A JSONException from a missing key skips every step below.
	 */
	private void loadJSONFromFile(JSONObject json, boolean showProgressbar) {
		try {
			JSONObject projectObj = (JSONObject)json.get("newProjectPO");
			
			try {
				this.projectPO = (MarketingCircleNewProjectProfilePO)activity.getJacksonObjMapper().readValue
						(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
				
				// This is a static field, so every screen reading priceTypes sees the last project
				// loaded here.
				ProjectInformationMainActivity.priceTypes = projectPO.getPriceTypes();
				
				this.dataLastLoadElevation = projectPO.getDateUpd();
				
				// This defaults to the first price type and is then overridden by the first type
				// whose defaultDisplayInd is "1". For types [A, B(default "1")] the result is B's
				// id and "Price Type: B".
				advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX;
				// With no price types, priceTypeId becomes null and the description reads "Price
				// Type: NO PRICE TYPE".
				if(ProjectInformationMainActivity.priceTypes.size()>0) {
					priceTypeId = ProjectInformationMainActivity.priceTypes.get(0).getId();
					advanceFilterPriceTypeDesc += " "+ProjectInformationMainActivity.priceTypes.get(0).getPriceType();
				}else {
					priceTypeId = null;
					advanceFilterPriceTypeDesc += " "+"NO PRICE TYPE";
				}				
				
				updateAdvanceFilterDescTextView();
				for(int i=0; i<ProjectInformationMainActivity.priceTypes.size(); i++) {
					if(ProjectInformationMainActivity.priceTypes.get(i).getDefaultDisplayInd().equals("1")) {
						priceTypeId = ProjectInformationMainActivity.priceTypes.get(i).getId();
						advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX+" "+ProjectInformationMainActivity.priceTypes.get(i).getPriceType();
						updateAdvanceFilterDescTextView();
						break;
					}
				}				
			
				// keep the activity's project in sync
				activity.projectPOAct = projectPO;
				
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			//Load Appt
			try {
				JSONObject apptObj = (JSONObject)json.get("appt");
				this.currentAppt = (NewProjectAppointmentPO)activity.getJacksonObjMapper().readValue
						(apptObj.toString(), NewProjectAppointmentPO.class);	
				activity.currentApptAct = this.currentAppt;
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			
			this.epBlocks = projectPO.getEpBlocks();
			
			List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
			// A null or empty price list keeps the previously stored price list date.
			if(!(priceList==null || priceList.isEmpty())) {
				NewProjectPhotoPO photoPO = priceList.get(0);
				priceListDateUpd = photoPO.getDateUpd();
				// Only the first price list entry's date is used, parsed with the pattern "dd MMM
				// yy HH:mm".
				priceListDateUpdDate = DateUtil.convert(priceListDateUpd,"dd MMM yy HH:mm");
			}	
			
			populateBlocksInformation(this.epBlocks, showProgressbar);
		
			populateSpecialTypeDisplay(this.projectPO.getSpecialInds());
			
			populateJoinAgencyListView(this.projectPO.getJointAgencies());
			
			populateCurrencyConverterListView();
			
			refreshPopUp();
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * The cached copy is always parsed with showProgressbar false. updateElevationPlan runs even
	 * when the cached JSON failed to parse.
	 */
	private void loadProject(boolean showProgressbar) {
		try {
			//Load project
			JSONObject jsonFromFile = new JSONObject(JSONCache.readSingleProjFileFromDrive(getActivity().getApplicationContext(), getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), ProjectInformationMainActivity.encryptedProjectId,2));
			
			loadJSONFromFile(jsonFromFile, false);
			activity.hideProgressDialog();
			
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}	
		updateElevationPlan();
	}
	
	
	public void loadFromOnline(final boolean showProgressbar) {
		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		try {
			final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			final  String version = pInfo.versionName;
			
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", "loadNewProjectsById");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", UserPreference.getEmail(activity));
			// This sends the dateUpd of the last loaded project, which loadJSONFromFile refreshes
			// after each successful parse.
			parametersMap.put("dateLastLoad", dataLastLoadElevation);
			
			parametersMap.put("version", version);
			parametersMap.put("appName", "New Projects");
			
			System.err.println("loadFromOnline : " + url + parametersMap.toString());
			
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, 
					parametersMap, "newProjectPO", showProgressbar, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
	
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					updateUnattendedClientNumber(json);
					loadJSONFromFile(json, showProgressbar);
					// This save runs after loadJSONFromFile, so projectPO.getDateUpd() is the date
					// from this response, not the one before it.
					JSONCache.saveSingleProjFileToDrive(getActivity().getApplicationContext(), getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), json, ProjectInformationMainActivity.encryptedProjectId, projectPO.getDateUpd(),2);
				}
				
			});
			
			task.execute();
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * This runs only while SYNC_STATUS is set. The blocking doPost is done on a separate thread,
	 * not the caller's.
	 */
	public void updateElevationPlan(){
		if(ProjectInformationMainActivity.SYNC_STATUS){
			Thread updateElevationPlan = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
					// The application context is captured once at the start of the thread and used
					// for the cache write.
					final Context context = getActivity().getApplicationContext();
					try {
						final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						final  String version = pInfo.versionName;
						
						Map<String, String> parametersMap = new HashMap<String, String>();
						parametersMap.put("action", "loadNewProjectsById");
						parametersMap.put("newProjectId", projectPO.getEncryptedId());
						parametersMap.put("username", UserPreference.getEmail(activity));
						parametersMap.put("dateLastLoad", dataLastLoadElevation);
						
						parametersMap.put("version", version);
						parametersMap.put("appName", "New Projects");
						try {
							JSONObject json = JSONHTTPPoster.doPost(activity, url, parametersMap);
							if(context!=null){
								JSONCache.saveSingleProjFileToDrive(context, getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), json, ProjectInformationMainActivity.encryptedProjectId, projectPO.getDateUpd(),2);
							}
							Log.i("updateSync", "Elevation/lastLoad" + dataLastLoadElevation);
						
							// The response is parsed into the screen only when the fragment
							// manager still finds a fragment under this id. The cache is written
							// either way.
							if(ElevationPlanFragment.this.getFragmentManager().findFragmentById(R.layout.elevation_plan_main) != null){
								loadJSONFromFile(json, true);
							}
						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}	
					
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}	
					
				}
			});
			
			updateElevationPlan.start();
		}
	}
	
	private void populateSpecialTypeDisplay(List<NewProjectSpecialIndPO> specialInds) {
		LinearLayout legendContainer = (LinearLayout)elevationPlanView.findViewById(R.id.linearlayout_legendContainer);
		if(legendContainer != null
				&& legendContainer.getChildCount()>1) {
			legendContainer.removeViews(1, legendContainer.getChildCount()-1);
			legendContainer.removeAllViews();
		}			
		
		LinearLayout specialTypePopupContainer = (LinearLayout)elevationPlanView.findViewById(R.id.linearlayout_specialType);
		if(specialTypePopupContainer.getChildCount()>1) {
			specialTypePopupContainer.removeAllViews();
		}
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The list is rebuilt on every call so checkboxes from earlier loads are dropped.
		specialIndCheckBoxList = new ArrayList<CheckBox>();
		// The star-buy checkbox is always first in the list, tagged "*". Each special indicator
		// adds one checkbox tagged with its symbol, so checked boxes map back to symbols.
		CheckBox starBuyCb = (CheckBox)elevationPlanView.findViewById(R.id.checkBox_starBuy);
		starBuyCb.setTag("*");
		specialIndCheckBoxList.add(starBuyCb);
		
		for(NewProjectSpecialIndPO specialInd: specialInds) {
			// With a null parent, the layout_* attributes on the row's root are not applied.
			View legendView = inflater.inflate(R.layout.elevation_plan_legend_row, null);
			
			TextView specialIndSymbolTV = (TextView)legendView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV = (TextView)legendView.findViewById(R.id.textView_specialIndName);
			
			specialIndSymbolTV.setText(specialInd.getSymbol());
			specialIndNameTV.setText(specialInd.getName());
			
			legendContainer.addView(legendView);
			
			// add special status popup row
			View specialIndRowView = inflater.inflate(R.layout.elevation_plan_special_ind_popup_row, null);
			
			TextView specialIndSymbolTV1 = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV1 = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndName);
			
			specialIndSymbolTV1.setText(specialInd.getSymbol());
			specialIndNameTV1.setText(specialInd.getName());
			
			// The row is tagged with the same symbol as its checkbox.
			specialIndRowView.setTag(specialInd.getSymbol());
			
			CheckBox specialIndCB = (CheckBox)specialIndRowView.findViewById(R.id.checkBox_specialInd);
			specialIndCB.setTag(specialInd.getSymbol());
			
			specialIndCheckBoxList.add(specialIndCB);
			
			specialTypePopupContainer.addView(specialIndRowView);		
			
		}	
	}
}
