/*
 * Shows a remarks panel for one elevation-plan unit, sliding it in over the update-status popup
 * and hiding that popup until the panel closes. Unlike a cached list, the unit's remarks are
 * always fetched from the server when the panel opens. That response clears and refills the shared
 * remarksList field and then rebuilds the row views. Adding a remark posts it with the
 * "updateUnitInformation" action; once the response arrives, the input is cleared and the remarks
 * are fetched again. JSON elements are mapped to NewProjectRemarksPO through a lazily created
 * Jackson ObjectMapper.
 */
package sg.eldaza.lpi.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class UpdateUnitRemarkHelper {
	
	private View containerView;

	private ObjectMapper mapper;
    private Activity activity;
	
	private NewProjectElevationPlanUnitPO unitPO;
	/**
	 * Owned by this helper and reused for every load; it is cleared before refilling so repeated
	 * loads never pile up duplicates.
	 */
	private List<NewProjectRemarksPO> remarksList;
	private MarketingCircleNewProjectProfilePO projectPO;
	
	private RelativeLayout remarksContainer;
	private ScrollView remarksScrollView;
	private EditText addRemarkEditText;

	private TextView viewRemarksTitle;	
	private TextView viewRemarksAddRemarkTV;
	private TextView viewRemarksClose;

	/**
	 * remarksList and projectPO are assigned before doShowViewRemarksPopup, because that call
	 * starts the request that reads projectPO and fills remarksList.
	 */
	public UpdateUnitRemarkHelper(View containerView, Activity activity,
			NewProjectElevationPlanUnitPO unitPO, MarketingCircleNewProjectProfilePO projectPO) {
		this.containerView = containerView;
		this.activity = activity;
		this.unitPO = unitPO;
		
		initRemarksPopUp();
		remarksList = new ArrayList<NewProjectRemarksPO>();
		this.projectPO = projectPO;
		
		doShowViewRemarksPopup();
	}
	

	private void initRemarksPopUp() {
		remarksContainer = (RelativeLayout) containerView
				.findViewById(R.id.relativeLayout_viewRemarksContent);
	    remarksScrollView = (ScrollView)remarksContainer
				.findViewById(R.id.scrollView_remarks);
		addRemarkEditText = (EditText) remarksContainer.findViewById(R.id.editText_addRemark);
		
	    viewRemarksTitle = (TextView) remarksContainer.findViewById(R.id.textView_remarkTitle);
		viewRemarksAddRemarkTV = (TextView) remarksContainer.findViewById(R.id.textView_addRemarks);
		viewRemarksClose = (TextView) remarksContainer.findViewById(R.id.textView_close);

		viewRemarksClose.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						closeViewRemarksPopUp();
					}
				});

		// Clears text left in the shared input from an earlier panel, so a new unit starts with an
		// empty remark field.
		addRemarkEditText.setText("");
	}

	private void closeViewRemarksPopUp() {
		UIUtil.hideKeyboard(activity);
		
		RelativeLayout statusContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup);
		statusContainer.setVisibility(View.VISIBLE);
		
		// makeOutAnimation with toRight true slides the panel out to the right over 500 ms,
		// mirroring the slide-in started in doShowViewRemarksPopup.
		Animation out = AnimationUtils.makeOutAnimation(activity, true);
	    out.setDuration(500);
	    remarksContainer.startAnimation(out);
		remarksContainer.setVisibility(View.GONE);
	}
	
	private void loadUnitRemarksData() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadUnitRemarks");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("unitId", unitPO.getId());
		
		String url = "http://www.remarks-server.example/mobile/ipad/loadNewProject.mobile4";
		
		new SimpleRequestResponseTask(activity, url, parametersMap,  "remarks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The "remarks" value must be a JSON array, or the cast throws ClassCastException.
				// Each element is serialised back to a string and read by this class's own mapper.
				JSONArray remarksJS = (JSONArray)json.get("remarks");
				remarksList.clear();
				for (int i=0; i<remarksJS.length(); i++) {
					JSONObject projectObj = remarksJS.getJSONObject(i);
					
					NewProjectRemarksPO po = getJacksonObjMapper().readValue(
							projectObj.toString(),
							NewProjectRemarksPO.class);
					remarksList.add(po);
				}
				// Passes the field itself; the parameter of populateRemarksList shadows the field
				// of the same name.
				populateRemarksList(remarksList);
			}
		}).execute();
	}

	private void doShowViewRemarksPopup() {
		RelativeLayout statusContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup);
		statusContainer.setVisibility(View.GONE);
		
		// makeInAnimation with fromLeft false slides the panel in from the right over 500 ms.
		Animation in = AnimationUtils.makeInAnimation(activity, false);
		in.setDuration(500);
		remarksContainer.startAnimation(in);
		remarksContainer.setVisibility(View.VISIBLE);
		// Copies the status popup's background so the remarks panel matches it visually.
		remarksContainer.setBackgroundDrawable(statusContainer.getBackground());
		// The load runs as its own request, so the title and add listener below are set while the
		// rows are still empty.
		loadUnitRemarksData();
		viewRemarksTitle.setText(activity
				.getString(R.string.elevationPlan_viewRemarksTitle,
						unitPO.getFloor()+"-"+unitPO.getStack()));

		viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				addRemarks();
			}
		});
	}

	
	/**
	 * The remark text is captured in the map here, but the input is cleared only after the
	 * response arrives, so a failed request leaves the typed text in place.
	 */
	private void addRemarks() {

		String url = "http://www.remarks-server.example/mobile/ipad/loadNewProject.mobile4";
		String unitId = unitPO.getId();

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateUnitInformation");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("unitId", unitId);
		parametersMap.put("remarks", addRemarkEditText.getText().toString());
		try {
			new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					addRemarkEditText.setText("");
					// Reloads the whole list instead of appending locally, so the displayed rows
					// match the server's list after each addition.
					loadUnitRemarksData();
				}
			}).execute();
		} catch (Exception ex) {
			 Log.e("Error updating appointment status", String.valueOf(ex.getMessage()));
		}
	}
	
	private void handleAddRemarkResponse(JSONObject json) {
		try {
			JSONArray clientsJS = (JSONArray) json.get("clients");
			for (int i = 0; i < clientsJS.length(); i++) {
				JSONObject projectObj = clientsJS.getJSONObject(i);

				NewProjectClientPO clientPO = this
						.getJacksonObjMapper().readValue(
								projectObj.toString(),
								NewProjectClientPO.class);

				if (clientPO.getId().equals(clientPO.getId())) {
					populateRemarksList(clientPO.getRemarks());
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private void populateRemarksList(List<NewProjectRemarksPO> remarksList) {

		LinearLayout remarksLayout = (LinearLayout) remarksContainer
				.findViewById(R.id.linearlayout_remarks);

		// Removing all rows first makes each call a full rebuild of the list.
		remarksLayout.removeAllViews();

		for (NewProjectRemarksPO remarksPO : remarksList) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

			View remarkView = inflater.inflate(
					R.layout.client_management_view_remarks_row, null);

			TextView nameTV = (TextView) remarkView
					.findViewById(R.id.textView_name);
			TextView dateTV = (TextView) remarkView.findViewById(R.id.textView_datetime);
			TextView remarkTV = (TextView) remarkView.findViewById(R.id.textView_remarks);

			nameTV.setText(remarksPO.getName());
			dateTV.setText(remarksPO.getDatePosted());
			remarkTV.setText(remarksPO.getRemark());

			// getColor must be hex digits without the '#', e.g. "00AA00" becomes "#00AA00"; a null
			// or malformed value makes Color.parseColor throw IllegalArgumentException.
			nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			dateTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarkTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));

			remarksLayout.addView(remarkView);
		}

		// Returns the scroll position to the first row after each rebuild.
		remarksScrollView.smoothScrollTo(0, 0);

	}

	// Jackson JSON ObjectMapper
	public ObjectMapper getJacksonObjMapper() {
		// The mapper is created on the first call and reused afterwards for every element read.
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		// Unknown JSON properties are ignored rather than causing a failure, so extra server
		// fields do not break mapping into the domain classes; the setting is reapplied on each
		// call.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}	
}
