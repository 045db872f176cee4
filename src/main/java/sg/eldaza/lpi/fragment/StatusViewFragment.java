/*
 * Shows a project's status screen: the client being served now, the queue of agents and the list
 * of unattended clients. All three come from one server request, and the JSON response is handed
 * to four loaders in a fixed order. onCreateView binds the views and listeners, then calls
 * loadStatusViewData. Its callback fills the appointment fields, rebuilds the queue adapter,
 * refreshes the unattended client adapter and updates the count. The two lists and their adapters
 * are fields shared by the sort, search and open-all handlers, which do nothing until the first
 * load has set them. addNewClient asks for confirmation, then sends a registration request whose
 * response goes through the same four loaders.
 */
package sg.eldaza.lpi.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.AgentManagementQueueAgentsAdapter;
import sg.eldaza.lpi.adapter.StatusViewUnattendedClientAdapter;
import sg.eldaza.lpi.common.KeyboardUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.comparator.ClientPOSortByNameComparator;
import sg.eldaza.lpi.comparator.MemberPOSortByNameComparator;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class StatusViewFragment extends BaseFragment {

	/**
	 * Null means no client is being served; set on every response by loadStatusViewFromJSON and
	 * read again when close case is tapped.
	 */
	private NewProjectAppointmentPO currentServingApptPO;

	/** Status view UI component */
	private View statusViewView;
	private TextView clientNameTV, clientMobileTV, clientEmailTV, clientTypeTV, shownInterestTV, preferredContactTV;
	
	private ListView queueAgentsListView;
	private ListView unattendedClientListView;
	private TextView unattendedCountTV, noUnattendedClientTV, openAllTV;
	private ImageView refreshIV, ucNameSortImage;
	private LinearLayout ucNameLayout;
	
	private EditText searchET;
	private TextView searchTV;
	
	/** group by name sort */ 
	private ImageView queueAgentNameSortImage;
	private LinearLayout queueAgentNameLayout;
	
	/**
	 * Each flag holds the state the next tap flips; both sort flags start true, so the first tap
	 * shows the up arrow and sorts with false.
	 */
	private boolean openAll=false, queueNameSortDesc=true, ucNameSortDesc=true;
	
	//====data collection==================
	private List<NewProjectMemberPO> queueMemberList;
	/**
	 * Both lists stay null until the first successful response, and the handlers below check for
	 * that null.
	 */
	private List<NewProjectClientPO> unattendedClients;
	
	//====adapter==================
	private AgentManagementQueueAgentsAdapter queueAgentAdapter;
	private StatusViewUnattendedClientAdapter unattendedClientAdapter;
	
	/**
	 * Kept so the anonymous touch listener can pass the fragment itself, since this inside the
	 * listener is the listener.
	 */
	private StatusViewFragment fragment=this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Clears any progress dialog the host activity may still show before this fragment starts
		// its own request.
		activity.hideProgressDialog();
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// statusViewView is the root inflated in onCreateView, so the whole inflated tree is
		// handed to recycleViews.
		recycleViews(statusViewView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		statusViewView = inflater.inflate(R.layout.status_view, container, false);
		populatePageTitle(statusViewView, getString(R.string.menu_statusView));

		clientNameTV=(TextView) statusViewView.findViewById(R.id.textView_clientName);
		clientMobileTV=(TextView) statusViewView.findViewById(R.id.textView_clientMobile);
		clientEmailTV=(TextView) statusViewView.findViewById(R.id.textView_clientEmail);
		clientTypeTV=(TextView) statusViewView.findViewById(R.id.textView_clientType);
		shownInterestTV=(TextView) statusViewView.findViewById(R.id.textView_shownInterest);
		preferredContactTV=(TextView) statusViewView.findViewById(R.id.textView_preferredContact);
		queueAgentsListView=(ListView) statusViewView.findViewById(R.id.listView_queueAgents);
		unattendedCountTV=(TextView) statusViewView.findViewById(R.id.textView_unattendedCount);
		unattendedClientListView=(ListView) statusViewView.findViewById(R.id.listView_unattendedClientAgents);
		noUnattendedClientTV=(TextView) statusViewView.findViewById(R.id.textView_noUnattendedClient);
			
		refreshIV=(ImageView) statusViewView.findViewById(R.id.imageView_refresh);
		// Tapping refresh reloads everything with the progress bar shown, the same as the first
		// load.
		refreshIV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				loadStatusViewData(true);
			}

		});
		
		//====unattended client group by name==========
		ucNameLayout=(LinearLayout) statusViewView.findViewById(R.id.linearlayout_unattendedClientName);
		ucNameSortImage=(ImageView) statusViewView.findViewById(R.id.imageView_unattendedClientNameSort);
		ucNameLayout.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View v) {
				// The arrow and flag flip even when sortClient returns early because no clients
				// are loaded yet.
				ucNameSortImage.setImageResource(ucNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				// The comparator gets the flipped value, so a first tap (flag true) sets the up
				// arrow and sorts with false.
				ucNameSortDesc=!ucNameSortDesc;
				sortClient(unattendedClients, unattendedClientAdapter, new ClientPOSortByNameComparator(ucNameSortDesc));

			}

		});
		
		//====queue agent group by name==========
		queueAgentNameLayout=(LinearLayout) statusViewView.findViewById(R.id.linearlayout_queueAgentName);
		queueAgentNameSortImage=(ImageView) statusViewView.findViewById(R.id.imageView_queueAgentNameSort);
		queueAgentNameLayout.setOnTouchListener(new OnTouchEffectInterface() {
			
			@Override
			public void doAction(View v) {
				queueAgentNameSortImage.setImageResource(queueNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				queueNameSortDesc=!queueNameSortDesc;
				// Same toggle as the client header: the queue list is sorted in place with the
				// newly flipped flag.
				sortAgent(queueMemberList, queueAgentAdapter, new MemberPOSortByNameComparator(queueNameSortDesc));

			}

		});
		
		//====search==========
		searchET=(EditText) statusViewView.findViewById(R.id.editText_search);
		searchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword=searchET.getText().toString();
				// Only an emptied field re-runs search, so clearing the text drops the filter at
				// once; other text waits for the search button.
				if(keyword != null && keyword.trim().length()==0) search();
			}
		});
		searchTV=(TextView) statusViewView.findViewById(R.id.textView_search);
		// Filters both lists with the current text and hides the keyboard.
		searchTV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				search();
			}
		});
		
		//====open all==========
		openAllTV=(TextView) statusViewView.findViewById(R.id.textView_openAll);
		openAllTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {
		
			@Override
			public void doAction() {
				// Flips every loaded agent row between expanded and collapsed and swaps the button
				// label between close all and open all.
				openAll=!openAll;
				openAllAgentRow(openAll);
				openAllTV.setText(openAll ? getString(R.string.clientManagement_closeAll) : getString(R.string.clientManagement_openAll));
			}
		});
		
		// The first load shows the progress bar; refresh() loads without it.
		loadStatusViewData(true);
		return statusViewView;
	}
	
	/**
	 * Sorts into an array and refills the same list object, so the field and the adapter keep
	 * their reference to it. Arrays.sort on objects is stable, so clients with equal names keep
	 * their order.
	 */
	private void sortClient(List<NewProjectClientPO> clients, BaseAdapter adapter, Comparator comparator) 
	{
		// Before the first load the list or adapter is null and the tap only changes the arrow.
		if(clients == null || adapter == null) return;
		NewProjectClientPO[] poArray = new NewProjectClientPO[clients.size()];
		poArray = clients.toArray(poArray);
		Arrays.sort(poArray, comparator);
		// Clearing and refilling instead of assigning a new list keeps the reference the adapter
		// was given.
		clients.clear();
		clients.addAll(Arrays.asList(poArray));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same in-place sort as sortClient, for queue members and their adapter.
	 */
	private void sortAgent(List<NewProjectMemberPO> members, BaseAdapter adapter, Comparator comparator) 
	{
		if(members == null || adapter == null) return;
		NewProjectMemberPO[] poArray = new NewProjectMemberPO[members.size()];
		poArray = members.toArray(poArray);
		Arrays.sort(poArray, comparator);
		members.clear();
		members.addAll(Arrays.asList(poArray));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the sub-detail flag on every loaded member, then redraws so the adapter can show or
	 * hide each row's detail.
	 */
	private void openAllAgentRow(boolean show) 
	{
		if(queueMemberList == null || queueAgentAdapter == null) return;
		for(NewProjectMemberPO po: queueMemberList) {
			po.setClientSubDetailShowed(show);
		}
		queueAgentAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts the current-appointment request; the response is handled in the order below.
	 */
	private void loadStatusViewData(boolean showProgressbar) 
	{
		final String url = "https://www.listings.example/mobile/ipad/loadNewProject.mobile4";
		final Map<String, String> parametersMap = populateRequestParameterMap();
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
			activity
			, url
			, parametersMap
			, "appt"
			, showProgressbar
			, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{

			@Override
			public void handleResponse(JSONObject json) throws Exception 
			{
				// The appointment is handled first because it clears or sets the client name,
				// which loadQueue may then overwrite with a queue position. If the response lacks
				// "appt", JSONObject.get throws here and the three later calls do not run.
				loadStatusViewFromJSON(json);
				loadQueue(json);
				loadUnattendedClient(json);
				updateUnattendedClientNumber(json);
			}
		});
	
		task.execute();
	}

	/**
	 * Maps each entry of "clients" to a client object with Jackson and puts the whole new list in
	 * place. Any failure, such as a missing key, a non-array value or a bad entry, is logged and
	 * leaves the previous list and views untouched.
	 */
	private void loadUnattendedClient(JSONObject json) {
		
		JSONArray clientArray;
		try {
			clientArray = (JSONArray) json.get("clients");
			List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
			for (int i = 0; i < clientArray.length(); i++) 
			{
				JSONObject clientObj = clientArray.getJSONObject(i);
				NewProjectClientPO clientPO = (NewProjectClientPO) activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
				clients.add(clientPO);
			}
			unattendedClients = clients;
			// The adapter is created once and later given each new list, so the list view keeps
			// the same adapter across reloads.
			if(unattendedClientAdapter==null) {
				unattendedClientAdapter = new StatusViewUnattendedClientAdapter(activity, this, unattendedClients);
				unattendedClientListView.setAdapter(unattendedClientAdapter);
			} else {
				unattendedClientAdapter.setClients(unattendedClients);
			}
			unattendedClientAdapter.notifyDataSetChanged();
			
			// Shows either the count, for example "3" for three clients, or the no-client message,
			// never both.
			if(!unattendedClients.isEmpty()) {
				unattendedCountTV.setVisibility(View.VISIBLE);
				noUnattendedClientTV.setVisibility(View.GONE);
				unattendedCountTV.setText(unattendedClients.size()+ "");
			} else {
				noUnattendedClientTV.setVisibility(View.VISIBLE);
				unattendedCountTV.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			Log.e("StatusViewFragment", "Error loading unattended clients", e);
		}
		
	}

	/**
	 * Maps "queueMembers" to member objects the same way; on any error the previous queue stays as
	 * it was.
	 */
	private void loadQueue(JSONObject json) {
		
		JSONArray queueMembersJS;
		try {
			queueMembersJS = (JSONArray) json.get("queueMembers");
			List<NewProjectMemberPO> members = new ArrayList<NewProjectMemberPO>();
			for (int i = 0; i < queueMembersJS.length(); i++) 
			{
				JSONObject memberObj = queueMembersJS.getJSONObject(i);
				NewProjectMemberPO po = (NewProjectMemberPO) activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				members.add(po);
			}
			// Replacing the field means the old list, with any open-all or sort state set on its
			// members, is dropped.
			queueMemberList = members;
			populateQueueAgent(queueMemberList);
			
		} catch (Exception e) {
			Log.e("StatusViewFragment", "Error loading queue members", e);
		}
		
	}
	
	private void populateQueueAgent(List<NewProjectMemberPO> memberList) 
	{
		if(memberList != null) {
			// A new adapter is built on every load, unlike the client list, so the list view
			// always shows the newest list.
			queueAgentAdapter = new AgentManagementQueueAgentsAdapter(activity, null, memberList, true);
			queueAgentsListView.setAdapter(queueAgentAdapter);
			queueAgentAdapter.notifyDataSetChanged();
			updateNowServingStatusForNonServingAgent(memberList);
		}
	}
	
	/**
	 * When no appointment is being served, replaces the blank client name with the user's queue
	 * position. The user is the first member whose email matches the stored login email; for queue
	 * number 2 it reads "In Queue Position 2".
	 */
	private void updateNowServingStatusForNonServingAgent(List<NewProjectMemberPO> memberList) 
	{
		if(currentServingApptPO==null) {
			for(NewProjectMemberPO memberPO: memberList) {
				if(memberPO.getEmail() != null && memberPO.getEmail().equals(UserPreference.getEmail(activity))) {
					clientNameTV.setText("In Queue Position " + memberPO.getQueueNumber());
					break;
				}
			}
		}
	}

	/**
	 * Parses "appt" into the current appointment and fills the client fields. With no appointment
	 * or no client it blanks every field and hides the close-case button.
	 */
	private void loadStatusViewFromJSON(JSONObject json) throws JSONException,	IOException, JsonParseException, JsonMappingException 
	{
		final TextView closeCaseTV = (TextView) statusViewView.findViewById(R.id.textView_closeCase);
		
		// An empty "appt" means no client is being served: the fields are cleared and the
		// close-case button is hidden.
		currentServingApptPO = StringUtil.isNullOrEmpty(json.get("appt").toString()) ? null
				: (NewProjectAppointmentPO) activity.getJacksonObjMapper().readValue(json.get("appt").toString(), NewProjectAppointmentPO.class);
		if(currentServingApptPO != null && currentServingApptPO.getClient()!= null)
		{
			clientNameTV.setText(currentServingApptPO.getClient().getName());
			clientMobileTV.setText(currentServingApptPO.getClient().getMobile());
			clientEmailTV.setText(currentServingApptPO.getClient().getEmail());
			clientTypeTV.setText(currentServingApptPO.getTypeName());
			// Only "M" gives "Mobile" and only "E" gives "Email"; any other code, or null, leaves
			// the text empty.
			final String preferredMode = ("M".equals(currentServingApptPO.getClient().getPreferredContact()) ? "Mobile" : "") 
									   + ("E".equals(currentServingApptPO.getClient().getPreferredContact()) ? "Email" : ""); 
			preferredContactTV.setText(preferredMode);
			final String interestedStatus = currentServingApptPO.getClient().getInterestedStatus();
			if(!StringUtil.isNullOrEmpty(interestedStatus)) {
				shownInterestTV.setVisibility(View.VISIBLE);
				shownInterestTV.setText("Shown interest in " + interestedStatus);
			} else {
				shownInterestTV.setVisibility(View.GONE);
			}

			// The listener is set again on each load and replaces the last one. Because it reads
			// the field when tapped, it acts on the appointment from the latest response.
			closeCaseTV.setOnTouchListener(new OnTouchEffectInterface() 
			{
					
				@Override
				public void doAction(View v) 
				{
					// Each tap builds both helpers with the current appointment and its client.
					new UpdateAppointmentStatusHelper(statusViewView, fragment, activity, currentServingApptPO, currentServingApptPO.getClient());
					new UpdateClientInfoHelper(statusViewView, activity, currentServingApptPO.getClient());
				}
					
			});
				
			closeCaseTV.setVisibility(View.VISIBLE);
		} else {
			shownInterestTV.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
			closeCaseTV.setVisibility(View.INVISIBLE);
			clientNameTV.setText("");
			clientMobileTV.setText("");
			clientEmailTV.setText("");
			clientTypeTV.setText("");
			preferredContactTV.setText("");
		}
		
	}
	
	/**
	 * Request parameters for loading the current appointment: the action, the project's encrypted
	 * id and the stored login email as username.
	 */
	private Map<String, String> populateRequestParameterMap() 
	{
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadCurrentClientAppointment");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		
		return parametersMap;
	}

	/**
	 * Asks for confirmation before starting to serve the client; only OK sends the request, and
	 * cancel just closes the dialog.
	 */
	public void addNewClient(final NewProjectClientPO clientPO) 
	{
		UIUtil.getAlertDialogBuilder(activity)
		.setMessage(R.string.statusView_startServePrompt)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addNewClientAction(clientPO);
				
			}
		})
		.setNeutralButton(getString(R.string.cancel), null)
		.create()
		.show();
	}
	
	/**
	 * Sends the registration request with no progress-bar argument and handles the reply with the
	 * same four loaders as a reload.
	 */
	private void addNewClientAction(NewProjectClientPO clientPO) 
	{
		final String url = "https://www.listings.example/mobile/ipad/loadNewProject.mobile4";
		try
		{
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				activity
				, url
				, populateAddNewClientParameterMap(clientPO)
				, "appt"
				, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
			{

				@Override
				public void handleResponse(JSONObject json) throws Exception 
				{
					loadStatusViewFromJSON(json);
					loadQueue(json);
					loadUnattendedClient(json);
					updateUnattendedClientNumber(json);
				}
			});
		
			task.execute();	
		}
		catch(Exception e)
		{
			// Reached when building the parameters fails, for example when Jackson cannot
			// serialize the client, and then no request is sent.
			Log.e("Error updating appointment status", String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Like the load parameters, plus a screen code and the client serialized to a JSON string by
	 * Jackson.
	 */
	private Map<String, String> populateAddNewClientParameterMap(NewProjectClientPO clientPO) throws Exception 
	{
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "registerClientAppointment");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("screen", "S");
		parametersMap.put("client", activity.getJacksonObjMapper().writeValueAsString(clientPO));
		
		return parametersMap;
	}
	
	/**
	 * Applies the trimmed text to each adapter that exists; before the first load there is nothing
	 * to filter and only the keyboard is hidden.
	 */
	private void search() 
	{
		String searchKeyword=searchET.getText().toString();
		if(unattendedClientAdapter != null) unattendedClientAdapter.getFilter().filter(searchKeyword.trim());
		if(queueAgentAdapter != null) queueAgentAdapter.getFilter().filter(searchKeyword.trim());
		KeyboardUtil.hideKeyboard(activity, searchTV);
	}
	
	/**
	 * Reloads without the progress bar; the overload below lets the caller choose.
	 */
	@Override
	public void refresh() 
	{
		loadStatusViewData(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) 
	{
		loadStatusViewData(showProgressDialog);
	}

}
