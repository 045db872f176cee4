/*
 * Shows a remarks panel for one client inside a container view, hiding the main content area while
 * the panel is open and restoring it on close. The constructor binds the panel's views and wires
 * the close button, then shows the panel filled from the remarks already held on clientPO. Tapping
 * the add button posts the typed remark to the server. When that response arrives, a second
 * request fetches the client's full remark list, stores it back on clientPO and rebuilds the rows.
 * Both requests use the same endpoint through SimpleRequestResponseTask and differ by their
 * "action" parameter.
 */
package sg.eldaza.lpi.fragment;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class UpdateClientRemarkHelper {
	
	private View containerView;

	private RelativeLayout remarksContainer;
	private ScrollView remarksScrollView;
	private EditText addRemarkEditText;
	

	private TextView viewRemarksTitle;
	private TextView viewRemarksAddRemarkTV;
	private TextView viewRemarksClose;
	
	private BaseFragment fragment;
	private ProjectInformationMainActivity activity;
	
	private NewProjectClientPO clientPO;
	
	/**
	 * initRemarksPopUp must run before showViewRemarks, because showing the panel reads
	 * remarksContainer, viewRemarksTitle and viewRemarksAddRemarkTV, which stay null until the
	 * lookup has run.
	 */
	public UpdateClientRemarkHelper(View containerView, BaseFragment fragment, ProjectInformationMainActivity activity,
			NewProjectClientPO clientPO) {
		this.containerView = containerView;
		this.fragment = fragment;
		this.activity = activity;
		this.clientPO = clientPO;
		
		initRemarksPopUp();
		showViewRemarks();
	}
	
	/**
	 * Every view is looked up inside remarksContainer, so the container view must hold
	 * relativeLayout_viewRemarksContent with these child ids or the casts and listener calls fail.
	 */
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
		
		LinearLayout remarksLayout = (LinearLayout) remarksContainer
				.findViewById(R.id.linearlayout_remarks);
		remarksLayout.removeAllViews();// Clear all views within the linear
										// layout to prevent repetition of data
	}

	private void closeViewRemarksPopUp() {
		UIUtil.hideKeyboard(activity);
		// Reverses doShowViewRemarksPopup: the main content comes back and the remarks panel is
		// removed from layout.
		containerView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		remarksContainer
				.setVisibility(View.GONE);
	}
	
	private void showViewRemarks() {
		doShowViewRemarksPopup();
	}
	
	private void doShowViewRemarksPopup() {
		containerView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		remarksContainer.setVisibility(View.VISIBLE);
		// Uses the remarks already cached on the client, so no request is made when the panel
		// opens; fresh data is fetched only after a remark is added.
		List<NewProjectRemarksPO> remarksList = clientPO.getRemarks();
		populateRemarksList(remarksList);
		viewRemarksTitle.setText(activity
				.getString(R.string.clientManagement_viewRemarksTitle,
						clientPO.getName()));

		viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				addRemarks();
			}

		});

	}
	
	/**
	 * The remark text is read into the parameter map before the field is cleared, so clearing it
	 * does not change what is sent.
	 */
	private void addRemarks() {

		String url = "http://www.remarks-server.example/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "addClientRemarks");
		parametersMap.put("newProjectId", activity.getProjectPO().getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("remarks", addRemarkEditText.getText().toString());
		parametersMap.put("clientId", clientPO.getId());
		
		// The field is emptied as soon as the request is built, so if the request fails the typed
		// text is not restored.
		addRemarkEditText.setText("");

		new SimpleRequestResponseTask(activity, url, parametersMap, "clients",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						handleAddRemarkResponse(json);
					}
				}).execute();
	}
	
	/**
	 * The response body is not inspected; any response simply triggers a full reload of the
	 * client's remarks.
	 */
	private void handleAddRemarkResponse(JSONObject json) {
		try {
			loadClientRemarks();
		} catch (Exception e) {
		}
	}

	private void loadClientRemarks() {
		
		String url = "http://www.remarks-server.example/mobile/ipad/loadNewProject.mobile4";
			
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClientRemarks");
		parametersMap.put("newProjectId", activity.getProjectPO().getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("clientId", clientPO.getId());

		new SimpleRequestResponseTask(activity, url, parametersMap, "remarks",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// The cast expects the "remarks" value to be a JSON array; any other type
						// throws ClassCastException. Each element is turned back into a string and
						// mapped by the activity's Jackson mapper.
						JSONArray remarksJS = (JSONArray)json.get("remarks");
						List<NewProjectRemarksPO> remarks = new ArrayList<NewProjectRemarksPO>();
						for (int i=0; i<remarksJS.length(); i++) {
							JSONObject projectObj = remarksJS.getJSONObject(i);
							
							NewProjectRemarksPO remarksPO = activity
									.getJacksonObjMapper().readValue(
											projectObj.toString(),
											NewProjectRemarksPO.class);
							remarks.add(remarksPO);
						}
						// Replacing the list on clientPO keeps the cache current, so reopening the
						// panel for this client shows the reloaded remarks.
						clientPO.setRemarks(remarks);
						populateRemarksList(clientPO.getRemarks());
					}
				}).execute();
	}
	
	private void populateRemarksList(List<NewProjectRemarksPO> remarksList) {

		LinearLayout remarksLayout = (LinearLayout) remarksContainer
				.findViewById(R.id.linearlayout_remarks);

		// Clearing first makes each call a full rebuild, so calling this after a reload never
		// leaves duplicate rows.
		remarksLayout.removeAllViews();

		for (NewProjectRemarksPO remarksPO : remarksList) {
			Log.e("Remarks :: ", remarksPO.getDatePosted()+"    "+remarksPO.getRemark());

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

			// Inflating with a null parent means the row's root layout_ attributes are not applied
			// when it is added below.
			View remarkView = inflater.inflate(
					R.layout.client_management_view_remarks_row, null);

			TextView nameTV = (TextView) remarkView
					.findViewById(R.id.textView_name);
			TextView dateTV = (TextView) remarkView.findViewById(R.id.textView_datetime);
			TextView remarkTV = (TextView) remarkView.findViewById(R.id.textView_remarks);

			nameTV.setText(remarksPO.getName());
			dateTV.setText(remarksPO.getDatePosted());
			remarkTV.setText(remarksPO.getRemark());

			// getColor is expected to give hex digits without the '#', e.g. "FF0000" becomes
			// "#FF0000"; a null or malformed value makes Color.parseColor throw
			// IllegalArgumentException and stops the rebuild part-way.
			nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			dateTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarkTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));

			remarksLayout.addView(remarkView);
		}

		// Returns the scroll position to the first row after the list is rebuilt.
		remarksScrollView.smoothScrollTo(0, 0);

	}
}
