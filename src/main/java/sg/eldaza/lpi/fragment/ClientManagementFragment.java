package sg.eldaza.lpi.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.ClientManagementAllClientsAdapter;
import sg.eldaza.lpi.adapter.ClientManagementPendingApptsAdapter;
import sg.eldaza.lpi.adapter.ClientManagementPendingFollowUpAdapter;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.KeyboardUtil;
import sg.eldaza.lpi.comparator.AppointmentClientPOSortByNameComparator;
import sg.eldaza.lpi.comparator.AppointmentPOSortByApptDateComparator;
import sg.eldaza.lpi.comparator.AppointmentPOSortByStartDateComparator;
import sg.eldaza.lpi.comparator.ClientPOSortByNameComparator;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * Shows the project's clients in three lists: all clients (with their appointments), pending
 * appointments and pending follow-ups. The lists come from the loadClientManagement response, which
 * is cached in slot 4; a refresh fetches it again. The all-clients list can be searched and
 * filtered by status or invite type, each list can be sorted, and a row opens the remarks, the
 * status popup or the client form.
 */
public class ClientManagementFragment extends BaseFragment {

	private static final int CLIENT_MANAGEMENT_CACHE = 4;

	private View clientManagementView;

	private ListView allClientsListView;
	private ListView pendingApptsListView;
	private ListView pendingFollowUpsListView;
	private EditText searchET;
	private TextView searchTV;
	private TextView openAllTV;
	private TextView allStatusTV;
	private View filterStatusPopUpLL;
	private ImageView clientNameSortImage;
	private ImageView paNameSortImage;
	private ImageView paDateSortImage;
	private ImageView fuNameSortImage;
	private ImageView fuDateSortImage;

	/**
	 * Each flag starts true, so the first tap shows the up arrow and sorts with a comparator built
	 * with false, as in the sibling screens.
	 */
	private boolean clientNameSortDesc = true;
	private boolean paNameSortDesc = true;
	private boolean paDateSortDesc = true;
	private boolean fuNameSortDesc = true;
	private boolean fuDateSortDesc = true;
	private boolean allCurrentlyOpen = false;

	private List<NewProjectClientPO> allClients;
	private List<NewProjectAppointmentPO> pendingAppts;
	private List<NewProjectAppointmentPO> pendingFollowUps;
	private ClientManagementAllClientsAdapter allClientsAdapter;
	private ClientManagementPendingApptsAdapter pendingApptsAdapter;
	private ClientManagementPendingFollowUpAdapter pendingFollowUpAdapter;
	private UpdateClientInfoHelper clientInfoHelper;

	private ClientManagementFragment fragment = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity.hideProgressDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(clientManagementView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clientManagementView = inflater.inflate(R.layout.client_management, container, false);
		populatePageTitle(clientManagementView, getString(R.string.menu_clientManagement));

		allClientsListView = (ListView) clientManagementView.findViewById(R.id.listView_allClients);
		pendingApptsListView = (ListView) clientManagementView.findViewById(R.id.listView_pendingAppts);
		pendingFollowUpsListView = (ListView) clientManagementView.findViewById(R.id.listView_pendingFollowUps);

		clientManagementView.findViewById(R.id.imageView_refresh).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				loadClientManagementOnline(true);
			}
		});

		// ====search==========
		searchET = (EditText) clientManagementView.findViewById(R.id.editText_search);
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Only a blank field reruns the search, so clearing the text restores the full list.
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = searchET.getText().toString();
				if (keyword != null && keyword.trim().length() == 0) {
					searchClient();
				}
			}
		});
		searchTV = (TextView) clientManagementView.findViewById(R.id.textView_search);
		searchTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				searchClient();
			}
		});

		// ====status / invite type filter==========
		filterStatusPopUpLL = clientManagementView.findViewById(R.id.linearlayout_filterStatusPopUp);
		allStatusTV = (TextView) clientManagementView.findViewById(R.id.textView_allStatuses);
		allStatusTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				filterStatusPopUpLL.setVisibility(filterStatusPopUpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		populateFilterStatusListView();

		// ====open all==========
		openAllTV = (TextView) clientManagementView.findViewById(R.id.textView_openAll);
		openAllTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {

			@Override
			public void doAction() {
				allCurrentlyOpen = !allCurrentlyOpen;
				openAllRows(allCurrentlyOpen);
				openAllTV.setText(allCurrentlyOpen ? getString(R.string.clientManagement_closeAll)
						: getString(R.string.clientManagement_openAll));
			}
		});

		// ====sorts: the arrow is picked from the flag before it flips==========
		clientNameSortImage = (ImageView) clientManagementView.findViewById(R.id.imageView_clientNameSort);
		clientManagementView.findViewById(R.id.linearlayout_clientName).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				clientNameSortImage.setImageResource(clientNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				clientNameSortDesc = !clientNameSortDesc;
				sortClient(allClients, allClientsAdapter, new ClientPOSortByNameComparator(clientNameSortDesc));
			}
		});

		paNameSortImage = (ImageView) clientManagementView.findViewById(R.id.imageView_paNameSort);
		clientManagementView.findViewById(R.id.linearlayout_paName).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				paNameSortImage.setImageResource(paNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				paNameSortDesc = !paNameSortDesc;
				sortAppt(pendingAppts, pendingApptsAdapter, new AppointmentClientPOSortByNameComparator(paNameSortDesc));
			}
		});

		paDateSortImage = (ImageView) clientManagementView.findViewById(R.id.imageView_paDateSort);
		clientManagementView.findViewById(R.id.linearlayout_paDate).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				paDateSortImage.setImageResource(paDateSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				paDateSortDesc = !paDateSortDesc;
				sortAppt(pendingAppts, pendingApptsAdapter, new AppointmentPOSortByApptDateComparator(paDateSortDesc));
			}
		});

		fuNameSortImage = (ImageView) clientManagementView.findViewById(R.id.imageView_fuNameSort);
		clientManagementView.findViewById(R.id.linearlayout_fuName).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				fuNameSortImage.setImageResource(fuNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				fuNameSortDesc = !fuNameSortDesc;
				sortAppt(pendingFollowUps, pendingFollowUpAdapter, new AppointmentClientPOSortByNameComparator(fuNameSortDesc));
			}
		});

		fuDateSortImage = (ImageView) clientManagementView.findViewById(R.id.imageView_fuDateSort);
		clientManagementView.findViewById(R.id.linearlayout_fuDate).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				fuDateSortImage.setImageResource(fuDateSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				fuDateSortDesc = !fuDateSortDesc;
				sortAppt(pendingFollowUps, pendingFollowUpAdapter, new AppointmentPOSortByStartDateComparator(fuDateSortDesc));
			}
		});

		loadClientManagementData();
		return clientManagementView;
	}

	/**
	 * The keys and labels of NewProjectAppointmentPO's client-view map line up by index: "-" shows
	 * every client, "Invite" and "Walk-In" filter by invite type, the rest by appointment status.
	 */
	private void populateFilterStatusListView() {
		final String[] keys = NewProjectAppointmentPO.getClientManagementStatusKeys();
		final String[] values = NewProjectAppointmentPO.getClientManagementStatusValues();
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < values.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("status", values[i]);
			fillMaps.add(map);
		}

		ListView filterStatusListView = (ListView) clientManagementView.findViewById(R.id.listview_filterStatus);
		filterStatusListView.setAdapter(new SimpleAdapter(activity, fillMaps, R.layout.management_view_filter_status_row,
				new String[] { "status" }, new int[] { R.id.textView_title }));
		filterStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				if (allClientsAdapter != null) {
					allClientsAdapter.setFilterByKeyword(false);
					allClientsAdapter.getFilter().filter(keys[position]);
				}
				allStatusTV.setText(values[position]);
				filterStatusPopUpLL.setVisibility(View.GONE);
			}
		});
	}

	private void searchClient() {
		if (allClientsAdapter != null) {
			allClientsAdapter.setFilterByKeyword(true);
			allClientsAdapter.getFilter().filter(searchET.getText().toString().trim());
			allStatusTV.setText(NewProjectAppointmentPO.STATUS_ALL_DESC);
		}
		KeyboardUtil.hideKeyboard(activity, searchET);
	}

	/**
	 * Clients open their appointment rows; appointments open their client details.
	 */
	private void openAllRows(boolean show) {
		if (allClients != null) {
			for (NewProjectClientPO po : allClients) {
				po.setApptsLayerShowed(show);
			}
			allClientsAdapter.notifyDataSetChanged();
		}
		if (pendingAppts != null) {
			for (NewProjectAppointmentPO po : pendingAppts) {
				po.setClientLayerShowed(show);
			}
			pendingApptsAdapter.notifyDataSetChanged();
		}
		if (pendingFollowUps != null) {
			for (NewProjectAppointmentPO po : pendingFollowUps) {
				po.setClientLayerShowed(show);
			}
			pendingFollowUpAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is sorted through an array and refilled in place, so the adapter holding it sees the
	 * new order.
	 */
	private void sortClient(List<NewProjectClientPO> clients, BaseAdapter adapter, Comparator<NewProjectClientPO> comparator) {
		if (clients == null) {
			return;
		}
		NewProjectClientPO[] poArray = clients.toArray(new NewProjectClientPO[clients.size()]);
		Arrays.sort(poArray, comparator);
		clients.clear();
		clients.addAll(Arrays.asList(poArray));
		adapter.notifyDataSetChanged();
	}

	private void sortAppt(List<NewProjectAppointmentPO> appts, BaseAdapter adapter, Comparator<NewProjectAppointmentPO> comparator) {
		if (appts == null) {
			return;
		}
		NewProjectAppointmentPO[] poArray = appts.toArray(new NewProjectAppointmentPO[appts.size()]);
		Arrays.sort(poArray, comparator);
		appts.clear();
		appts.addAll(Arrays.asList(poArray));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the cached loadClientManagement response (slot 4, written by the project download and
	 * by every refresh here) at once, then fetches the lists again, so changes made since (on this
	 * device or another) show; the progress bar shows only when there is no cached copy.
	 */
	private void loadClientManagementData() {
		String jsonStr = null;
		try {
			jsonStr = JSONCache.readCoreTeamFileFromDrive(activity.getApplicationContext(),
					activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), projectPO.getEncryptedId(),
					CLIENT_MANAGEMENT_CACHE);
			if (jsonStr != null) {
				refreshClientManagementScreen(new JSONObject(jsonStr));
			}
		} catch (Exception e) {
			Log.e("Error reading client management", e.toString());
		}
		loadClientManagementOnline(jsonStr == null);
	}

	/**
	 * Fetches the lists again and keeps the response as the new cached copy.
	 */
	private void loadClientManagementOnline(boolean showProgressBar) {
		String url = "http://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClientManagement");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));

		new SimpleRequestResponseTask(activity, url, parametersMap, "pendingAppts", showProgressBar,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(),
								activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, projectPO.getEncryptedId(),
								CLIENT_MANAGEMENT_CACHE);
						refreshClientManagementScreen(json);
					}
				}).execute();
	}

	/**
	 * Rebuilds the three lists from a loadClientManagement response: "clients" (clients with their
	 * appointments and remarks), "pendingAppts" and "pendingFollowUps" (appointments with their
	 * client). Each list has its own try block, so a missing key leaves only that list as it was.
	 * New adapters are built each time, because the all-clients adapter keeps a snapshot for its
	 * filter.
	 */
	@Override
	protected void refreshClientManagementScreen(JSONObject json) {
		allCurrentlyOpen = false;
		openAllTV.setText(getString(R.string.clientManagement_openAll));
		allStatusTV.setText(NewProjectAppointmentPO.STATUS_ALL_DESC);
		filterStatusPopUpLL.setVisibility(View.GONE);

		try {
			JSONArray clientsJS = json.getJSONArray("clients");
			List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
			for (int i = 0; i < clientsJS.length(); i++) {
				clients.add(activity.getJacksonObjMapper().readValue(clientsJS.getJSONObject(i).toString(),
						NewProjectClientPO.class));
			}
			allClients = clients;
			allClientsAdapter = new ClientManagementAllClientsAdapter(allClients, activity, this);
			allClientsListView.setAdapter(allClientsAdapter);
		} catch (Exception e) {
			Log.e("Error loading clients", e.toString());
		}

		try {
			pendingAppts = readAppointments(json, "pendingAppts");
			pendingApptsAdapter = new ClientManagementPendingApptsAdapter(pendingAppts, activity, this);
			pendingApptsListView.setAdapter(pendingApptsAdapter);
		} catch (Exception e) {
			Log.e("Error loading pending appointments", e.toString());
		}

		try {
			pendingFollowUps = readAppointments(json, "pendingFollowUps");
			pendingFollowUpAdapter = new ClientManagementPendingFollowUpAdapter(pendingFollowUps, activity, this);
			pendingFollowUpsListView.setAdapter(pendingFollowUpAdapter);
		} catch (Exception e) {
			Log.e("Error loading pending follow-ups", e.toString());
		}

		updateUnattendedClientNumber(json);
	}

	private List<NewProjectAppointmentPO> readAppointments(JSONObject json, String key) throws Exception {
		JSONArray apptsJS = json.getJSONArray(key);
		List<NewProjectAppointmentPO> appts = new ArrayList<NewProjectAppointmentPO>();
		for (int i = 0; i < apptsJS.length(); i++) {
			appts.add(activity.getJacksonObjMapper().readValue(apptsJS.getJSONObject(i).toString(),
					NewProjectAppointmentPO.class));
		}
		return appts;
	}

	/**
	 * Loads the client's remarks and then opens the remarks popup over the lists.
	 */
	public void showViewRemarks(final NewProjectClientPO clientPO) {
		String url = "http://www.remarks-server.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClientRemarks");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("clientId", clientPO.getId());

		new SimpleRequestResponseTask(activity, url, parametersMap, "remarks",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray remarksJS = json.getJSONArray("remarks");
						List<NewProjectRemarksPO> remarks = new ArrayList<NewProjectRemarksPO>();
						for (int i = 0; i < remarksJS.length(); i++) {
							remarks.add(activity.getJacksonObjMapper().readValue(remarksJS.getJSONObject(i).toString(),
									NewProjectRemarksPO.class));
						}
						clientPO.setRemarks(remarks);
						new UpdateClientRemarkHelper(clientManagementView, fragment, activity, clientPO);
					}
				}).execute();
	}

	/**
	 * The lists have their own "update info" button, so the status popup's one is hidden.
	 */
	public void showUpdateStatus(NewProjectAppointmentPO apptPO, NewProjectClientPO clientPO) {
		new UpdateAppointmentStatusHelper(clientManagementView, this, activity, apptPO, clientPO);
		clientManagementView.findViewById(R.id.textView_updateClientInfo).setVisibility(View.GONE);
	}

	/**
	 * Opens the client form for the client. The form is opened from a list row rather than from the
	 * status popup, so closing it leaves the status popup closed and redraws the rows, which show
	 * the client object the form has changed.
	 */
	public void showClientInfo(boolean show, NewProjectClientPO clientPO) {
		if (show) {
			clientInfoHelper = new UpdateClientInfoHelper(clientManagementView, activity, clientPO) {

				@Override
				public void closeUpdateClientInfo() {
					super.closeUpdateClientInfo();
					clientManagementView.findViewById(R.id.relativeLayout_statusContent).setVisibility(View.GONE);
					if (allClientsAdapter != null) {
						allClientsAdapter.notifyDataSetChanged();
					}
					if (pendingApptsAdapter != null) {
						pendingApptsAdapter.notifyDataSetChanged();
					}
					if (pendingFollowUpAdapter != null) {
						pendingFollowUpAdapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void clientSaved() {
					// A filtered list shows copies of the clients: the lists are read again.
					loadClientManagementOnline(false);
				}
			};
			clientInfoHelper.showUpdateClientInfo();
		} else if (clientInfoHelper != null) {
			clientInfoHelper.closeUpdateClientInfo();
		}
	}

	/**
	 * A push refresh reloads without a progress bar.
	 */
	@Override
	public void refresh() {
		loadClientManagementOnline(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) {
		loadClientManagementOnline(showProgressDialog);
	}
}
