/*
 * Builds the agent management screen from three member arrays in a queue JSON and sends queue
 * actions for single members to the server. onCreateView finds the views, wires the touch handlers
 * and starts loadAgentManagementData. That method parses the cached copy first and then requests
 * getCurrentQueue. Both paths, and the add and remove responses, go through
 * loadAgentManagementFromJSON, which replaces each member list and builds a new adapter for it.
 * Sorting, open-all and search act on whatever list and adapter fields the last successful parse
 * set. Add and remove responses reload the lists but are neither saved to the cache nor passed to
 * updateUnattendedClientNumber.
 */
package sg.eldaza.lpi.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.AgentManagementOthersAgentsAdapter;
import sg.eldaza.lpi.adapter.AgentManagementQueueAgentsAdapter;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.KeyboardUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.comparator.MemberPOSortByNameComparator;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * Shows the project's members in three lists: queue, ready-to-queue and now-serving (the "others"
 * list). The lists come from the cached project file and then the server, and each can be sorted, filtered and
 * expanded, with actions to queue an agent or open its appointment.
 */
public class AgentManagementFragment extends BaseFragment {

	/**
	 * Root of the inflated layout. It is also handed to UpdateAppointmentStatusHelper, and
	 * onDestroyView passes it to recycleViews.
	 */
	private View agentManagementView;

	private ListView queueAgentsListView;
	private ListView othersAgentsListView;
	private ListView readyToQueueAgentsListView;
	private TextView searchAgentTV;
	private TextView openAllTV;
	private TextView manageQueueTV;
	private EditText searchAgentET;

	private LinearLayout queueAgentNameLayout;
	private LinearLayout othersAgentNameLayout;
	private LinearLayout readyToQueueAgentNameLayout;
	private ImageView queueAgentNameSortImage;
	private ImageView othersAgentNameSortImage;
	private ImageView readyToQueueAgentNameSortImage;
	private ImageView refreshIV;

	/**
	 * Each flag is the direction handed to the next MemberPOSortByNameComparator for its list. The
	 * header handler flips the flag before sorting, so the first tap sorts with false.
	 */
	private boolean queueNameSortDesc = true;
	private boolean othersNameSortDesc = true;
	private boolean readyToQueueNameSortDesc = true;

	private AgentManagementQueueAgentsAdapter queueAgentAdapter;
	private AgentManagementOthersAgentsAdapter othersAgentAdapter;
	private AgentManagementOthersAgentsAdapter readyToQueueAgentAdapter;
	/**
	 * Holds the parsed "nowServingMembers" array, which is shown in othersAgentsListView. Each of
	 * the three lists stays null until its array first parses, and every later successful parse
	 * replaces it with a new list.
	 */
	private List<NewProjectMemberPO> nonQueueMemberList;
	private List<NewProjectMemberPO> queueMemberList;
	private List<NewProjectMemberPO> readyToQueueMemberList;

	/**
	 * State of the open-all toggle. While it is true the button reads closeAll, so the label
	 * always names the opposite action.
	 */
	private boolean allAgentCurrentlyOpen = false;

	/**
	 * Lets the anonymous response handler in getAgentAppointmentAction pass this fragment to
	 * UpdateAppointmentStatusHelper.
	 */
	private AgentManagementFragment fragment = this;
	/**
	 * The appointment from the most recent getAgentAppointmentAction response.
	 */
	private NewProjectAppointmentPO currentServingApptPO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity field is the static one that super.onCreate sets, so super must run before
		// this line.
		activity.hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinds the drawables in the inflated tree once the fragment's view is gone.
		recycleViews(agentManagementView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing false means the container only supplies layout parameters; the fragment returns
		// the view rather than adding it to the container itself.
		agentManagementView = inflater.inflate(R.layout.agent_management,
				container, false);
		populatePageTitle(agentManagementView,
				getString(R.string.menu_agentManagement));

		othersAgentsListView = (ListView) agentManagementView
				.findViewById(R.id.listView_othersAgents);
		queueAgentsListView = (ListView) agentManagementView
				.findViewById(R.id.listView_queueAgents);
		readyToQueueAgentsListView = (ListView) agentManagementView
				.findViewById(R.id.listView_readyToQueueAgents);
		searchAgentTV = (TextView) agentManagementView
				.findViewById(R.id.textView_searchAgent);
		// Filtering runs when the search label is touched, not on every keystroke.
		searchAgentTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				searchAgent();
			}
		});
		searchAgentET = (EditText) agentManagementView
				.findViewById(R.id.editText_searchAgent);
		searchAgentET.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Typing does not filter by itself. Only when the field becomes empty or whitespace
			// does searchAgent run, passing an empty keyword to every filter. Because searchAgent
			// also hides the keyboard, erasing the last character closes the keyboard.
			public void afterTextChanged(Editable s) {
				// reset after backspace
				String keyword = searchAgentET.getText().toString();
				// toString never returns null, so only the trim test matters here. For example, "
				// " trims to length 0 and triggers the search.
				if (keyword != null && keyword.trim().length() == 0) {
					searchAgent();
				}
			}
		});
		openAllTV = (TextView) agentManagementView
				.findViewById(R.id.textView_openAll);
		openAllTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(
				R.drawable.greywhitebtn) {

			@Override
			public void doAction() {
				// The flag is flipped first, so the rows and the button label both follow the new
				// state.
				allAgentCurrentlyOpen = !allAgentCurrentlyOpen;
				openAllAgentRow(allAgentCurrentlyOpen);
				openAllTV
						.setText(allAgentCurrentlyOpen ? AgentManagementFragment.this
								.getString(R.string.clientManagement_closeAll)
								: AgentManagementFragment.this
										.getString(R.string.clientManagement_openAll));
			}
		});
		manageQueueTV = (TextView) agentManagementView
				.findViewById(R.id.textView_manageQueue);
		manageQueueTV
				.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(
						R.drawable.greywhitebtn) {

					@Override
					public void doAction() {
						// show queue fragment
						activity.startLoadQueueFragment();
					}
				});
		queueAgentNameLayout = (LinearLayout) agentManagementView
				.findViewById(R.id.linearlayout_queueAgentName);
		queueAgentNameSortImage = (ImageView) agentManagementView
				.findViewById(R.id.imageView_queueAgentNameSort);
		queueAgentNameLayout.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// The arrow is chosen from the flag before it flips. For example, while the flag
				// is true a tap shows sortarrow_up and then sorts with false.
				queueAgentNameSortImage
						.setImageResource(queueNameSortDesc ? R.drawable.sortarrow_up
								: R.drawable.sortarrow_down);
				queueNameSortDesc = !queueNameSortDesc;
				// If the queue has not loaded yet, sortAgent returns at once, but the arrow and
				// the flag have still changed.
				sortAgent(queueMemberList, queueAgentAdapter,
						new MemberPOSortByNameComparator(queueNameSortDesc));
			}
		});
		readyToQueueAgentNameLayout = (LinearLayout) agentManagementView
				.findViewById(R.id.linearlayout_readyToQueueAgentName);
		readyToQueueAgentNameSortImage = (ImageView) agentManagementView
				.findViewById(R.id.imageView_readyToQueueAgentNameSort);
		readyToQueueAgentNameLayout
				.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						readyToQueueAgentNameSortImage
								.setImageResource(readyToQueueNameSortDesc ? R.drawable.sortarrow_up
										: R.drawable.sortarrow_down);
						readyToQueueNameSortDesc = !readyToQueueNameSortDesc;
						// Same toggle-then-sort sequence as the queue header, applied to the
						// ready-to-queue list.
						sortAgent(
								readyToQueueMemberList,
								readyToQueueAgentAdapter,
								new MemberPOSortByNameComparator(
										readyToQueueNameSortDesc));
					}
				});
		othersAgentNameLayout = (LinearLayout) agentManagementView
				.findViewById(R.id.linearlayout_othersAgentName);
		othersAgentNameSortImage = (ImageView) agentManagementView
				.findViewById(R.id.imageView_othersAgentNameSort);
		othersAgentNameLayout.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				othersAgentNameSortImage
						.setImageResource(othersNameSortDesc ? R.drawable.sortarrow_up
								: R.drawable.sortarrow_down);
				othersNameSortDesc = !othersNameSortDesc;
				// nonQueueMemberList is the now-serving list behind the others adapter.
				sortAgent(nonQueueMemberList, othersAgentAdapter,
						new MemberPOSortByNameComparator(othersNameSortDesc));
			}
		});
		refreshIV = (ImageView) agentManagementView
				.findViewById(R.id.imageView_refresh);
		refreshIV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// A manual refresh shows the progress bar, the same as the first load below.
				loadAgentManagementData(true);
			}
		});

		// Loads the data as soon as the view exists: first the cache, then the server request.
		loadAgentManagementData(true);

		return agentManagementView;
	}

	/**
	 * Skips a section whose list or adapter is not loaded; a section that never parsed leaves its
	 * list and adapter null.
	 */
	private void openAllAgentRow(boolean show) {
		// show sub detail row for each agent and refresh
		if (queueMemberList != null && queueAgentAdapter != null) {
			for (NewProjectMemberPO po : queueMemberList) {
				// Flags every member of the section, whether or not its row is currently visible.
				po.setClientSubDetailShowed(show);
			}
			// Without this notification the rows would keep their old expanded or collapsed state
			// until the next redraw.
			queueAgentAdapter.notifyDataSetChanged();
		}

		if (nonQueueMemberList != null && othersAgentAdapter != null) {
			for (NewProjectMemberPO po : nonQueueMemberList) {
				po.setClientSubDetailShowed(show);
			}
			othersAgentAdapter.notifyDataSetChanged();
		}

		if (readyToQueueMemberList != null && readyToQueueAgentAdapter != null) {
			for (NewProjectMemberPO po : readyToQueueMemberList) {
				po.setClientSubDetailShowed(show);
			}
			readyToQueueAgentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorts through an array copy and then clears and refills the same list instance with the
	 * sorted order. The comparator is raw and unchecked, so it must accept NewProjectMemberPO.
	 * Arrays.sort on objects is stable, so members whose names compare equal keep their previous
	 * relative order.
	 */
	private void sortAgent(List<NewProjectMemberPO> appts, BaseAdapter adapter,
			Comparator comparator) {
		if (appts == null || adapter == null) return;
		NewProjectMemberPO[] poArray = new NewProjectMemberPO[appts.size()];
		poArray = appts.toArray(poArray);
		Arrays.sort(poArray, comparator);
		appts.clear();
		appts.addAll(Arrays.asList(poArray));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Request for the current queue, made with the project's encrypted id and the logged-in user's
	 * email from preferences.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getCurrentQueue");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		return parametersMap;
	}

	/**
	 * Shows the cached queue file for the current project from the app's external DCIM files
	 * directory, when there is one, then asks the server for the current queue, which is shown and
	 * cached in its place. A failure of the file is only printed, and the lists keep what they last
	 * showed.
	 */
	private void loadAgentManagementData(boolean showProgressBar) {
		try {
			// Reads using the activity's static encryptedProjectId, while the save in
			// handleResponse uses projectPO's id. A null result skips the cached display.
			String jsonStr = JSONCache.readCoreTeamFileFromDrive(getActivity()
							.getApplicationContext(), getActivity()
							.getExternalFilesDir(
									Environment.DIRECTORY_DCIM),
									ProjectInformationMainActivity.encryptedProjectId,
							5);
			if (jsonStr != null) {
			JSONObject jsonFromFile = new JSONObject(jsonStr);
			loadAgentManagementFromJSON(jsonFromFile);
			// The unattended-client count is refreshed from the cached file as well as from the
			// server response.
			updateUnattendedClientNumber(jsonFromFile);
			}

		} catch (JSONException e) {
			// Failures to read or parse the cache are only printed; the server request below still
			// goes out.
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
		// showProgressBar is passed through, so refresh() reloads without a progress bar.
		new SimpleRequestResponseTask(activity, url, populateRequestParameterMap(), "queueMembers", showProgressBar,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The response is saved before it is parsed, so the cache holds it even if one of
				// its sections then fails to parse.
				JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(), activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, projectPO.getEncryptedId(), 5);
				loadAgentManagementFromJSON(json);
				updateUnattendedClientNumber(json);
			}
		}).execute();
	}

	/**
	 * Each array is handled in its own try block. A missing key makes json.get throw
	 * JSONException, and a non-array value fails the cast. In either case that section keeps its
	 * previous list and adapter while the other two still update.
	 */
	private void loadAgentManagementFromJSON(JSONObject json)
			throws JSONException, IOException, JsonParseException,
			JsonMappingException {
		// queue members
		JSONArray queueMembersJS;
		try {
			// The whole array is mapped into a fresh list before the field is assigned, so a
			// single member that fails Jackson mapping discards the whole array and leaves the old
			// list showing.
			queueMembersJS = (JSONArray) json.get("queueMembers");
			List<NewProjectMemberPO> memberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0; i < queueMembersJS.length(); i++) {
				JSONObject memberObj = queueMembersJS.getJSONObject(i);
				NewProjectMemberPO po = activity.getJacksonObjMapper()
						.readValue(memberObj.toString(),
								NewProjectMemberPO.class);
				memberList.add(po);
			}
			// The field is assigned before the adapter is built, so sortAgent and openAllAgentRow
			// see the same list the adapter was given.
			queueMemberList = memberList;
			populateQueueAgent(queueMemberList);
		} catch (Exception e) {
			// do nothing
		}

		try {
			// readyToQueueMembers
			JSONArray readyToQueueMembersJS = (JSONArray) json
					.get("readyToQueueMembers");
			List<NewProjectMemberPO> memberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0; i < readyToQueueMembersJS.length(); i++) {
				JSONObject memberObj = readyToQueueMembersJS.getJSONObject(i);
				NewProjectMemberPO po = activity.getJacksonObjMapper()
						.readValue(memberObj.toString(),
								NewProjectMemberPO.class);
				memberList.add(po);
			}
			// Same all-or-nothing parse for the ready-to-queue array.
			readyToQueueMemberList = memberList;
			populateReadyToQueueAgent(readyToQueueMemberList);
		} catch (Exception e) {
			// do nothing
		}

		try {
			// non queue members
			JSONArray nonQueueMembersJS = (JSONArray) json
					.get("nowServingMembers");
			List<NewProjectMemberPO> memberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0; i < nonQueueMembersJS.length(); i++) {
				JSONObject memberObj = nonQueueMembersJS.getJSONObject(i);
				NewProjectMemberPO po = activity.getJacksonObjMapper()
						.readValue(memberObj.toString(),
								NewProjectMemberPO.class);
				memberList.add(po);
			}
			// nowServingMembers fills the list shown as the "others" section.
			nonQueueMemberList = memberList;
			populateOthersAgent(nonQueueMemberList);
		} catch (Exception e) {
			// do nothing
		}
	}

	private void populateQueueAgent(List<NewProjectMemberPO> memberList) {
		if (memberList != null) {
			// A new adapter is created on every load, so any filter applied earlier through the
			// old adapter's getFilter no longer applies to the new one.
			queueAgentAdapter = new AgentManagementQueueAgentsAdapter(activity,
					this, memberList, false);
			queueAgentsListView.setAdapter(queueAgentAdapter);
			queueAgentAdapter.notifyDataSetChanged();
		}
	}

	private void populateReadyToQueueAgent(List<NewProjectMemberPO> memberList) {
		if (memberList != null) {
			// Agents ready to queue serve no client, so their rows offer no "view client".
			readyToQueueAgentAdapter = new AgentManagementOthersAgentsAdapter(
					activity, this, memberList) {
				@Override
				protected boolean showViewClient() {
					return false;
				}
			};
			// Setting the adapter replaces any earlier one on this list view.
			readyToQueueAgentsListView.setAdapter(readyToQueueAgentAdapter);
			readyToQueueAgentAdapter.notifyDataSetChanged();
		}
	}

	private void populateOthersAgent(List<NewProjectMemberPO> memberList) {
		if (memberList != null) {
			othersAgentAdapter = new AgentManagementOthersAgentsAdapter(
					activity, this, memberList);
			// The now-serving section uses the plain adapter, which keeps the "view client" row
			// option.
			othersAgentsListView.setAdapter(othersAgentAdapter);
			othersAgentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same trimmed keyword filters all three lists, so a whitespace-only entry filters with an
	 * empty string. An adapter that does not exist yet is skipped.
	 */
	private void searchAgent() {
		String searchKeyword = searchAgentET.getText().toString();

		// search the other agents list view
		if (othersAgentAdapter != null) {
			othersAgentAdapter.getFilter().filter(searchKeyword.trim());
		}

		// search the queue agents list view
		if (queueAgentAdapter != null) {
			queueAgentAdapter.getFilter().filter(searchKeyword.trim());
		}

		// search the readyToQueue agents list view
		if (readyToQueueAgentAdapter != null) {
			readyToQueueAgentAdapter.getFilter().filter(searchKeyword.trim());
		}

		// Runs even when no adapter exists yet, so the keyboard closes either way.
		KeyboardUtil.hideKeyboard(activity, searchAgentET);
	}

	// add to queue action
	public Map<String, String> populateAddToQueueParameterMap(
			NewProjectMemberPO po) throws JsonGenerationException,
			JsonMappingException, IOException {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "addAgentToQueue");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("agent", activity.getJacksonObjMapper()
				.writeValueAsString(po));
		return parametersMap;
	}

	/**
	 * Sends addAgentToQueue for one member. On a response it shows a confirmation and reloads the
	 * three lists from that response, without caching it.
	 */
	public void addToQueueAction(NewProjectMemberPO po) {
		String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
		try {
			Map<String, String> parametersMap = populateAddToQueueParameterMap(po);
			new SimpleRequestResponseTask(activity, url, parametersMap,
					"queueMembers",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json)
						throws Exception {
					UIUtil.getAlertDialog(activity, "Added",
							"Agent sucessfully added back to queue").show();

					// load queue content from json object
					loadAgentManagementFromJSON(json);
				}
			}
					).execute();
		} catch (Exception e) {
			// Catches only failures while building the parameters or starting the task; failures
			// inside handleResponse are not caught here.
			UIUtil.getAlertDialog(activity, "Error", "Please try again").show();
		}
	}

	// remove from queue action
	public Map<String, String> populateRemoveFromQueueParameterMap(
			NewProjectMemberPO po) throws JsonGenerationException,
			JsonMappingException, IOException {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "shiftAgentToQueuePosition");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("agent", activity.getJacksonObjMapper()
				.writeValueAsString(po));
		return parametersMap;
	}

	/**
	 * Mirrors addToQueueAction, differing only in the request built and the confirmation text.
	 */
	public void removeFromQueueAction(NewProjectMemberPO po) {
		String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
		try {
			Map<String, String> parametersMap = populateRemoveFromQueueParameterMap(po);
			new SimpleRequestResponseTask(activity, url, parametersMap,
					"queueMembers",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json)
						throws Exception {
					UIUtil.getAlertDialog(activity, "Removed",
							"Agent successfully removed from queue").show();
					// load queue content from json object
					loadAgentManagementFromJSON(json);
				}
			}
					).execute();
		} catch (Exception e) {
			UIUtil.getAlertDialog(activity, "Error", "Please try again").show();
		}
	}

	// get agent appointment action
	private Map<String, String> populateGetAgentParameterMap(String username) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadCurrentClientAppointment");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", username);
		return parametersMap;
	}

	/**
	 * Fetches the member's current client appointment. It stores the appointment and opens
	 * UpdateAppointmentStatusHelper on this fragment's root view for that appointment's client.
	 */
	public void getAgentAppointmentAction(NewProjectMemberPO po) {
		String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
		try {
			Map<String, String> parametersMap = populateGetAgentParameterMap(po
					.getEmail());
			new SimpleRequestResponseTask(activity, url, parametersMap, "appt",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json)
						throws Exception {
					// Stored before the helper is built, so the field already holds this
					// appointment while the helper is running.
					currentServingApptPO = activity
							.getJacksonObjMapper().readValue(
									json.get("appt").toString(),
									NewProjectAppointmentPO.class);
					// show the status helper for the current appointment
					new UpdateAppointmentStatusHelper(
							agentManagementView, fragment, activity,
							currentServingApptPO,
							currentServingApptPO.getClient());
				}
			}).execute();
		} catch (Exception e) {
			UIUtil.getAlertDialog(activity, "Error", "Please try again").show();
		}
	}

	/**
	 * Both refresh variants show the cached file and then reload from the server.
	 */
	@Override
	public void refresh() {
		// Reloads without a progress bar.
		loadAgentManagementData(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) {
		loadAgentManagementData(showProgressDialog);
	}
}
