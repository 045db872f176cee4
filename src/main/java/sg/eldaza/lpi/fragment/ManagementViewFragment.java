/*
 * Shows a project's management dashboard for a chosen date range, loaded from the server: headline
 * counters, a guest book of appointments grouped by client or by agent, and a table of sold units
 * with price figures. onCreateView must run first, as it finds the views, wires every listener and
 * starts the first load for today; later loads come from the date arrows, the wheel popup's done
 * button and refresh, and each response rebuilds the counters, the sold-unit table and the
 * client-grouped list. The sold-unit filter fields write into one shared FilterUnitPOCriteria that
 * both the reload and the per-keystroke LoadSoldUnitsTask read. The two horizontal scroll views of
 * the sold-unit table report to this fragment, which scrolls the other one to match, and
 * onDestroyView removes the two pre-draw listeners that keep the status popup's visibility in step
 * with its flag.
 */
package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.ManagementViewApptByAgentAdapter;
import sg.eldaza.lpi.adapter.ManagementViewApptByClientAdapter;
import sg.eldaza.lpi.adapter.ManagementViewSoldUnitsAdapter;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.KeyboardUtil;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.comparator.ClientPOSortByNameComparator;
import sg.eldaza.lpi.comparator.MemberPOSortByNameComparator;
import sg.eldaza.lpi.component.MgtViewSoldUnitsContentHScrollView;
import sg.eldaza.lpi.component.MgtViewSoldUnitsHeaderHScrollView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.OnTouchEffectTextViewReplaceImageInterface;
import sg.eldaza.lpi.domain.FilterUnitPOCriteria;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectManagementPO;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.domain.NewProjectRemarksPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;
import sg.eldaza.lpi.wheel.widget.OnWheelChangedListener;
import sg.eldaza.lpi.wheel.widget.WheelView;
import sg.eldaza.lpi.wheel.widget.adapters.ArrayWheelAdapter;
import sg.eldaza.lpi.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Implements both scroll listener interfaces so that the sold-unit header and content scroll views
 * can each report to this fragment, which moves the other one to the same offset.
 */
public class ManagementViewFragment extends BaseFragment implements
		MgtViewSoldUnitsContentHScrollView.ScrollViewListener, MgtViewSoldUnitsHeaderHScrollView.ScrollViewListener {

	/**
	 * Its background step returns null at once, so the task only moves doSoldUnitsFilter to a
	 * later pass on the UI thread, after the text watcher has returned. Each keystroke starts its
	 * own task, and every task is handed the fragment's single criteria object, so a task reads
	 * whatever the fields hold when it runs, not when it was started.
	 */
	private class LoadSoldUnitsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Holds a reference to the shared criteria object, not a copy of its values.
		 */
		FilterUnitPOCriteria unitFilterCriteria;

		public LoadSoldUnitsTask(FilterUnitPOCriteria unitFilterCriteria) {
			this.unitFilterCriteria = unitFilterCriteria;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where the filter can rebuild the sold-unit adapter and the
			// price statistics directly.
			doSoldUnitsFilter(unitFilterCriteria);
		}

	}

	/**
	 * Year wheel index 0 is this year; the done handler and updateDays add it back, so index 3 is
	 * read as START_YEAR + 3.
	 */
	private static final int START_YEAR = 2012;

	/**
	 * Which date field's wheel popup is open. A tap on one field toggles its own flag and clears
	 * the other, and closing clears both, so at most one of the two is true.
	 */
	private boolean showFromDatePopUp = false;
	private boolean showToDatePopUp = false;

	/**
	 * Read on every draw pass by the two pre-draw listeners, which set the status popup and its
	 * arrow visible or gone from it; showFilterStatusPopup is its only writer.
	 */
	private boolean showFilterStatusPopUp = false;
	/**
	 * Open-all state of the client grouping; allAgentCurrentlyOpen is its agent counterpart. Each
	 * tap of openAllTV flips the one for the current grouping, and resetControls clears both
	 * whenever a list is rebuilt.
	 */
	private boolean allClientCurrentlyOpen = false;
	private boolean allAgentCurrentlyOpen = false;
	/**
	 * Direction passed to the name comparators. The name-header handler picks the arrow image from
	 * the old value and then flips it, so the first tap shows the down arrow and sorts with true.
	 */
	private boolean acNameSortDesc = false;

	private View mgtViewView;
	private TextView invitesTV;
	private TextView soldTV;
	private TextView notInterestedTV;
	private TextView pendingTV;
	private TextView nowServingTV;
	private TextView totalWalkInsTV;
	private TextView coreInviteTV;
	private TextView nonCoreInviteTV;
	private TextView cobrokeInviteTV;
	private ImageView redLeftArrow;
	private ImageView redRightArrow;
	private ImageView filterRightArrow;

	private TextView nameLabelTV;

	private ListView allApptListView;

	private LinearLayout dateTimePickerLL;
	/**
	 * The date field the wheel popup was opened for; showDateSelectorPopup sets it and the done
	 * handler writes the picked date into it.
	 */
	private EditText selectedET;

	private CheckBox groupByAgentCB;

	private EditText fromDateET;
	private EditText toDateET;
	private TextView doneTV;

	private TextView searchClientTV;
	private EditText searchET;

	private ImageView refreshIV;

	private TextView openAllTV;

	private TextView allStatusTV;

	private ListView filterStatusListView;
	private LinearLayout filterStatusPopUpLL;

	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;

	private ProjectInformationMainActivity activity;

	/**
	 * Kept so that onDestroyView can remove the same listener instances that onCreateView added.
	 */
	private ViewTreeObserver.OnPreDrawListener filterRightArrowPreDrawListener;
	private ViewTreeObserver.OnPreDrawListener filterStatusPopUpPreDrawListener;

	/**
	 * Management View
	 */
	private NewProjectManagementPO managementViewPO;
	/**
	 * Raw managementView object from the last response; the agent grouping parses its agents array
	 * directly, while the client grouping uses the mapped managementViewPO.
	 */
	private JSONObject mgtViewJSON;
	/**
	 * Agent rows of the agent grouping, replaced on each agent load; open-all and sorting change
	 * these objects and this list in place.
	 */
	private List<NewProjectMemberPO> members;
	/**
	 * Client rows of the client grouping, one entry per appointment, rebuilt by
	 * loadAllAppointmentsByClient.
	 */
	private List<NewProjectClientPO> clientPOList;
	private ManagementViewApptByAgentAdapter apptByAgentAdapter;
	private ManagementViewApptByClientAdapter apptByClientAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listeners only while the observer is alive, as a ViewTreeObserver that is no
		// longer alive throws on removal.
		ViewTreeObserver vto = mgtViewView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.removeOnPreDrawListener(filterRightArrowPreDrawListener);
			vto.removeOnPreDrawListener(filterStatusPopUpPreDrawListener);
		}
		recycleViews(mgtViewView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fields used by later callbacks are assigned here, so no handler or load may run before
		// onCreateView. Partway through it starts the first load, for today to today, and it ends
		// by showing the guest book tab and hiding the activity's progress dialog.
		this.mgtViewView = inflater.inflate(R.layout.management_view, container, false);
		this.activity = (ProjectInformationMainActivity) getActivity();
		// projectPO supplies the encrypted project id for every request this fragment sends, so it
		// must be set before the first load below.
		this.projectPO = activity.getProjectPO();

		populatePageTitle(mgtViewView, getString(R.string.menu_managementView));

		// set up statistic
		invitesTV = (TextView) mgtViewView.findViewById(R.id.textView_totalInvites);
		soldTV = (TextView) mgtViewView.findViewById(R.id.textView_sold);
		notInterestedTV = (TextView) mgtViewView.findViewById(R.id.textView_notInterested);
		totalWalkInsTV = (TextView) mgtViewView.findViewById(R.id.textView_totalWalkIn);
		pendingTV = (TextView) mgtViewView.findViewById(R.id.textView_pending);
		nowServingTV = (TextView) mgtViewView.findViewById(R.id.textView_nowServing);
		coreInviteTV = (TextView) mgtViewView.findViewById(R.id.textView_totalCoreInvites);
		nonCoreInviteTV = (TextView) mgtViewView.findViewById(R.id.textView_totalNonCoreInvites);
		cobrokeInviteTV = (TextView) mgtViewView.findViewById(R.id.textView_totalCoBrokeInvites);
		redLeftArrow = (ImageView) mgtViewView.findViewById(R.id.imageView_redLeftArrow);
		redRightArrow = (ImageView) mgtViewView.findViewById(R.id.imageView_redRightArrow);
		// The red arrows move the from date back or forward one day and set both fields to the
		// result, so the range collapses to that single day before the reload.
		redLeftArrow.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				addDayToEditTextDate(-1);
			}

		});
		redRightArrow.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				addDayToEditTextDate(1);
			}

		});

		// Guest Book
		allApptListView = ((ListView) mgtViewView.findViewById(R.id.listView_allAppt));

		// date picker
		View contentView = mgtViewView.findViewById(R.id.relativelayout_content);
		// Any touch on the content area closes the wheel popup; returning false leaves the touch
		// unconsumed, so the content view's own touch handling still runs.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeDateSelectorPopup();
				return false;
			}

		});
		dateTimePickerLL = (LinearLayout) mgtViewView.findViewById(R.id.linearlayout_selectionDateTimePicker);
		dayWheel = (WheelView) mgtViewView.findViewById(R.id.selectionDay);
		monthWheel = (WheelView) mgtViewView.findViewById(R.id.selectionMonth);
		yearWheel = (WheelView) mgtViewView.findViewById(R.id.selectionYear);

		fromDateET = (EditText) mgtViewView.findViewById(R.id.editText_fromDate);
		// Both fields start at today in dd-MMM-yyyy, the same pattern every handler uses to parse
		// them back, so writing and parsing must keep one pattern.
		fromDateET.setText(DateUtil.convert(new Date(), "dd-MMM-yyyy"));
		fromDateET.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Toggles this field's popup and closes the other one; the wheels are then set
				// from the field's current date even when the tap is closing the popup.
				showFromDatePopUp = !showFromDatePopUp;
				showToDatePopUp = false;
				showDateSelectorPopup(showFromDatePopUp, fromDateET);
				// populate scrollers for wheel

				Date date = DateUtil.convert(fromDateET.getText().toString(), "dd-MMM-yyyy");
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				setUpDateSelector(cal);
			}

		});

		toDateET = (EditText) mgtViewView.findViewById(R.id.editText_toDate);
		toDateET.setText(DateUtil.convert(new Date(), "dd-MMM-yyyy"));
		toDateET.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Same toggle as the from field, with the roles of the two fields swapped.
				showToDatePopUp = !showToDatePopUp;
				showFromDatePopUp = false;
				showDateSelectorPopup(showToDatePopUp, toDateET);
				// populate scrollers for wheel
				Date date = DateUtil.convert(toDateET.getText().toString(), "dd-MMM-yyyy");
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				setUpDateSelector(cal);

			}

		});

		doneTV = (TextView) mgtViewView.findViewById(R.id.textView_done);
		doneTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Closes the popup and rebuilds a date text from the wheel indexes. Day index 4,
				// month index 2 and year index 3 give "5-", the short label of month 2, "-" and
				// START_YEAR + 3; the day is written without a leading zero.
				closeDateSelectorPopup();
				int index = dayWheel.getCurrentItem();
				String day = (index + 1) + "";
				int iMonth = monthWheel.getCurrentItem();
				String month = DateUtil.getMonthShortLabel(iMonth);
				int iYear = yearWheel.getCurrentItem();
				String year = (START_YEAR + iYear) + "";
				String date = day + "-" + month + "-" + year;
				// selectedET is the field the popup was last opened for, so the picked date lands
				// in that one field only.
				selectedET.setText(date);

				// Both ends come from the field texts, so the range sent is what the two fields
				// show after the picked date was written.
				loadManagementViewData(true, DateUtil.convert(fromDateET.getText().toString(),
						"dd-MMM-yyyy"), DateUtil.convert(toDateET.getText().toString(),
						"dd-MMM-yyyy"));

			}

		});

		// Guest Book
		searchET = (EditText) mgtViewView.findViewById(R.id.editText_search);
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/*
			 * remove filtering by keyword once search text empty
			 */
			@Override
			public void afterTextChanged(Editable s) {

				// Only blank or all-space text acts here: it reapplies the keyword filter with the
				// trimmed empty keyword on the current grouping's adapter, so clearing the search
				// text undoes a keyword search without a tap on search. Non-blank edits wait for
				// that tap.
				String keyword = searchET.getText().toString();
				if (keyword != null && keyword.trim().length() == 0) {
					if (groupByAgentCB.isChecked()) {
						if (apptByAgentAdapter != null)
							apptByAgentAdapter.setFilterByKeyword(true);
						searchAgent();
					} else {
						if (apptByClientAdapter != null)
							apptByClientAdapter.setFilterByKeyword(true);
						searchClient();
					}
				}
			}

		});
		searchClientTV = (TextView) mgtViewView.findViewById(R.id.textView_search);
		searchClientTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// The search button filters whichever grouping the checkbox shows; before the
				// first list is built, searchAgent and searchClient do nothing.
				if (groupByAgentCB.isChecked()) {
					searchAgent();
				} else {
					searchClient();
				}
			}

		});
		refreshIV = (ImageView) mgtViewView.findViewById(R.id.imageView_refresh);
		refreshIV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Reloads the range held in the two date fields, with the progress bar.
				refresh(true);
			}

		});

		openAllTV = (TextView) mgtViewView.findViewById(R.id.textView_openAll);
		openAllTV.setOnTouchListener(new OnTouchEffectTextViewReplaceImageInterface(R.drawable.greywhitebtn) {

			@Override
			public void doAction() {
				if (groupByAgentCB.isChecked()) {
					// Flips the open-all flag of the current grouping, opens or closes all its
					// rows and relabels the button with the action the next tap will take.
					allAgentCurrentlyOpen = !allAgentCurrentlyOpen ? true : false;
					openAllAgentRow(allAgentCurrentlyOpen);
					openAllTV.setText(allAgentCurrentlyOpen ? getString(R.string.clientManagement_closeAll)
							: getString(R.string.clientManagement_openAll));
				} else {
					allClientCurrentlyOpen = !allClientCurrentlyOpen ? true : false;
					openAllClientRow(allClientCurrentlyOpen);
					openAllTV.setText(allClientCurrentlyOpen ? getString(R.string.clientManagement_closeAll)
							: getString(R.string.clientManagement_openAll));
				}
			}

		});

		// filter status pop up
		filterStatusPopUpLL = (LinearLayout) mgtViewView.findViewById(R.id.linearlayout_filterStatusPopUp);
		filterRightArrow = (ImageView) mgtViewView.findViewById(R.id.imageView_filterStatusArrowRight);
		allStatusTV = (TextView) mgtViewView.findViewById(R.id.textView_allStatuses);
		allStatusTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Each tap toggles the status popup; picking a status also closes it.
				showFilterStatusPopup(!showFilterStatusPopUp);
			}

		});

		filterStatusListView = (ListView) mgtViewView.findViewById(R.id.listview_filterStatus);
		populateFilterStatusListView();

		nameLabelTV = (TextView) mgtViewView.findViewById(R.id.textView_nameLabel);

		// agent selection
		groupByAgentCB = (CheckBox) mgtViewView.findViewById(R.id.checkBox_groupByAgents);
		// Switching grouping rebuilds the list from the last response: agents from the raw JSON,
		// clients from the mapped PO. setChecked only calls this listener when the state changes,
		// which is why handleResponse also loads the client list itself.
		groupByAgentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					nameLabelTV.setText(R.string.managementView_agentName);
					loadAllAppointmentsByAgent(mgtViewJSON);
				} else {
					nameLabelTV.setText(R.string.managementView_clientName);
					loadAllAppointmentsByClient(managementViewPO);
				}
			}

		});

		// Holds the date fields; showDateSelectorPopup reads its margins and padding to place the
		// wheel popup under them.
		workDateRL = (LinearLayout) mgtViewView.findViewById(R.id.linearlayout_workDate);

		acNameLayout = (LinearLayout) mgtViewView.findViewById(R.id.linearlayout_acName);
		acNameSortImage = (ImageView) mgtViewView.findViewById(R.id.imageView_acNameSort);
		// The name header sorts the current grouping's list in place and shows the arrow for the
		// new direction.
		acNameLayout.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				acNameSortImage.setVisibility(View.VISIBLE);
				acNameSortImage.setImageResource(acNameSortDesc ? R.drawable.sortarrow_up : R.drawable.sortarrow_down);
				acNameSortDesc = !acNameSortDesc;

				if (groupByAgentCB.isChecked()) {
					sortAgent(members, apptByAgentAdapter, new MemberPOSortByNameComparator(acNameSortDesc));
				} else {
					sortClient(clientPOList, apptByClientAdapter, new ClientPOSortByNameComparator(acNameSortDesc));
				}
			}

		});

		// Dashboard
		loadManagementViewData(true, new Date(), new Date());

		// The two tab headers switch between the guest book sections and the sold-unit sections
		// through showGuestBookView.
		mgtViewView.findViewById(R.id.relativelayout_clientsTab).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showGuestBookView(true);
			}

		});
		mgtViewView.findViewById(R.id.relativelayout_soldUnitTab).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showGuestBookView(false);
			}

		});
		// sold units

		ViewTreeObserver filterRightArrowVto = filterRightArrow.getViewTreeObserver();

		// On every draw pass this listener and the next one set the arrow and popup visible or
		// gone from showFilterStatusPopUp, and return true so the frame is still drawn.
		filterRightArrowVto.addOnPreDrawListener(filterRightArrowPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				filterRightArrow.getWidth();
				filterRightArrow.setVisibility(showFilterStatusPopUp ? View.VISIBLE : View.GONE);
				return true;
			}
		});
		ViewTreeObserver filterStatusPopUpLLVto = filterStatusPopUpLL.getViewTreeObserver();
		filterStatusPopUpLLVto.addOnPreDrawListener(filterStatusPopUpPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				filterStatusPopUpLL.getWidth();
				// measure(0, 0) measures with unspecified specs, so the popup's measured height is
				// its content height; showFilterStatusPopup uses that height to place it.
				filterStatusPopUpLL.measure(0, 0);
				filterStatusPopUpLL.setVisibility(showFilterStatusPopUp ? View.VISIBLE : View.GONE);
				return true;
			}
		});

		contentHScrollView = (MgtViewSoldUnitsContentHScrollView) mgtViewView
				.findViewById(R.id.hScrollView_tableContent);
		contentHScrollView.setScrollViewListener(this);

		headerHScrollView = (MgtViewSoldUnitsHeaderHScrollView) mgtViewView.findViewById(R.id.hscrollView_tableHeader);
		headerHScrollView.setScrollViewListener(this);

		// SOFT_INPUT_ADJUST_NOTHING makes the keyboard cover the window instead of resizing or
		// panning it; it is set on the activity's whole window, not on this fragment's views.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// Each of the eight sold-unit filter fields gets its own watcher that writes into one
		// property of unitFilterCriteria and reruns the filter.
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterBlock));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterFloor));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterStack));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterPrice));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterDate));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterSize));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterUnitType));
		addTextChangeListener((EditText) mgtViewView.findViewById(R.id.editText_filterRoomType));

		showGuestBookView(true);
		activity.hideProgressDialog();
		return mgtViewView;

	}

	/**
	 * The watcher picks the criteria setter by the field's view id and stores the field's whole
	 * text; the other criteria keep their values, so filters combine across fields. Each edit then
	 * starts a LoadSoldUnitsTask.
	 */
	private void addTextChangeListener(final EditText et) {

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (et.getId() == R.id.editText_filterBlock) {
					unitFilterCriteria.setBlock(s.toString());
				} else if (et.getId() == R.id.editText_filterFloor) {
					unitFilterCriteria.setFloor(s.toString());
				} else if (et.getId() == R.id.editText_filterStack) {
					unitFilterCriteria.setStack(s.toString());
				} else if (et.getId() == R.id.editText_filterPrice) {
					unitFilterCriteria.setPrice(s.toString());
				} else if (et.getId() == R.id.editText_filterDate) {
					unitFilterCriteria.setDateSold(s.toString());
				} else if (et.getId() == R.id.editText_filterSize) {

					unitFilterCriteria.setSize(s.toString());
				} else if (et.getId() == R.id.editText_filterUnitType) {

					unitFilterCriteria.setUnitType(s.toString());
				} else if (et.getId() == R.id.editText_filterRoomType) {
					unitFilterCriteria.setRoomType(s.toString());
				}

				Log.e("textchange", s.toString());
				Log.e("textchange Floor",
						unitFilterCriteria.getFloor() == null ? "" : unitFilterCriteria.getFloor() + "");
				// The task runs the filter once, when its onPostExecute runs on the UI thread.
				new LoadSoldUnitsTask(unitFilterCriteria).execute();
			}

		});

	}

	/**
	 * A unit passes only if every criterion that is set occurs, ignoring case, somewhere inside
	 * the matching unit text; an empty or null criterion passes every unit. Matching is by
	 * substring, so a floor criterion of "1" keeps floors "1", "01" and "11". The block test reads
	 * the block name that getAllUnitsFromBlockPO copied onto each unit.
	 */
	private void doSoldUnitsFilter(FilterUnitPOCriteria unitFilterCriteria) {

		List<NewProjectElevationPlanBlockPO> soldBlocksList = managementViewPO.getSoldBlocks();
		List<NewProjectElevationPlanUnitPO> filteredUnits = new ArrayList<NewProjectElevationPlanUnitPO>();

		for (NewProjectElevationPlanBlockPO blockPO : soldBlocksList) {

			List<NewProjectElevationPlanUnitPO> unitPOList = blockPO.getUnits();
			for (NewProjectElevationPlanUnitPO unitPO : unitPOList) {
				boolean found = false;
				// The sold date is parsed from dd-MM-yy HH:mm:ss and the date criterion is matched
				// against its dd MMM yyyy, newline, HH:mm:ss form. When the parse yields null,
				// show2 stays empty, so any non-empty date criterion rejects the unit.
				Date date = DateUtil.convert(unitPO.getPriceUpd(), "dd-MM-yy HH:mm:ss");

				String show2 = "";
				if (date != null)
					show2 = DateUtil.convert(date, "dd MMM yyyy\nHH:mm:ss");

				Log.e("Filter", (unitPO.getFloor()) + "    -   "
						+ unitFilterCriteria.getFloor());
				// The price criterion is matched against the price as formatted by NumberUtil with
				// an empty currency symbol, not against the raw price string, so typed text must
				// follow that formatting.
				if (((StringUtil.isNullOrEmpty(unitFilterCriteria.getBlock()) || unitPO.getBlock().toLowerCase()
						.indexOf(unitFilterCriteria.getBlock().toLowerCase()) > -1)
						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getStack()) || unitPO.getStack()
								.toLowerCase()
								.indexOf(
										unitFilterCriteria.getStack() == null ? "" : unitFilterCriteria.getStack()
												.toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getFloor()) || unitPO
								.getFloor()
								.toLowerCase()
								.indexOf(
										unitFilterCriteria.getFloor() == null ? "" : unitFilterCriteria.getFloor()
												.toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getPrice()) || NumberUtil
								.formatPriceCommaWithCurrencySymbol("", unitPO.getPrice()).toLowerCase()
								.indexOf(unitFilterCriteria.getPrice() == null ? "" : unitFilterCriteria.getPrice().toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getDateSold()) || show2.toLowerCase()
								.indexOf(
										unitFilterCriteria.getDateSold() == null ? "" : unitFilterCriteria.getDateSold()
												.toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getSize()) || unitPO
								.getSize()
								.toLowerCase()
								.indexOf(
										unitFilterCriteria.getSize() == null ? "" : unitFilterCriteria.getSize()
												.toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getUnitType()) || unitPO
								.getUnitType()
								.toLowerCase()
								.indexOf(
										unitFilterCriteria.getUnitType() == null ? "" : unitFilterCriteria
												.getUnitType().toLowerCase()) > -1)

						&& (StringUtil.isNullOrEmpty(unitFilterCriteria.getRoomType()) || unitPO
								.getRoomType()
								.toLowerCase()
								.indexOf(
										unitFilterCriteria.getRoomType() == null ? "" : unitFilterCriteria
												.getRoomType().toLowerCase()) > -1))) {

					found = true;

				}

				if (found) {
					filteredUnits.add(unitPO);
				}
			}

		}

		// The filtered units replace the table rows and drive the price statistics shown beside
		// them.
		loadSoldUnitDisplay(filteredUnits);
	}

	/*
	 * Sold Units
	 */

	private MgtViewSoldUnitsContentHScrollView contentHScrollView;

	private MgtViewSoldUnitsHeaderHScrollView headerHScrollView;
	private ScrollView contentVScrollView;
	private ManagementViewSoldUnitsAdapter adapter;
	private LinearLayout acNameLayout;
	private ImageView acNameSortImage;

	private boolean soldUnitsLayoutLoaded = false;

	private LinearLayout workDateRL;

	/**
	 * Names this fragment inside anonymous classes, where this refers to the inner object; the
	 * remark and status helpers receive it.
	 */
	private ManagementViewFragment fragment = this;

	/**
	 * The one criteria object for the fragment's lifetime: the filter-field watchers write it, and
	 * each LoadSoldUnitsTask and each reload read it.
	 */
	FilterUnitPOCriteria unitFilterCriteria = new FilterUnitPOCriteria();

	@Override
	public void onScrollChanged(MgtViewSoldUnitsHeaderHScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Each scroll view moves the other to the same offset. When the mirrored view is already
		// at that offset, scrollTo makes no change, which ends the exchange after one round.
		contentHScrollView.scrollTo(x, y);
	}

	@Override
	public void onScrollChanged(MgtViewSoldUnitsContentHScrollView scrollView, int x, int y, int oldx, int oldy) {
		headerHScrollView.scrollTo(x, y);

	}

	/**
	 * show true makes the three guest book sections visible and hides the two sold-unit sections;
	 * false does the reverse, so only one tab's content is visible at a time.
	 */
	private void showGuestBookView(boolean show) {
		mgtViewView.findViewById(R.id.linearlayout_allAppointment).setVisibility(show ? View.VISIBLE : View.GONE);
		mgtViewView.findViewById(R.id.linearlayout_search).setVisibility(show ? View.VISIBLE : View.GONE);
		mgtViewView.findViewById(R.id.linearlayout_guestBookSummaryContent).setVisibility(
				show ? View.VISIBLE : View.GONE);

		mgtViewView.findViewById(R.id.linearlayout_soldUnits).setVisibility(show ? View.GONE : View.VISIBLE);

		mgtViewView.findViewById(R.id.linearlayout_soldUnitsSummaryContent).setVisibility(
				!show ? View.VISIBLE : View.GONE);

	}

	private void loadSoldUnitDisplay(List<NewProjectElevationPlanUnitPO> unitPOList) {

		ListView soldUnitsLV = (ListView) mgtViewView.findViewById(R.id.listView_soldUnits);

		// The adapter is built and attached on the first call only; later calls hand it the new
		// list, and both paths then notify it.
		if (adapter == null) {
			adapter = new ManagementViewSoldUnitsAdapter(activity, unitPOList);
			soldUnitsLV.setAdapter(adapter);
		} else
			adapter.setUnits(unitPOList);
		adapter.notifyDataSetChanged();

		populateSoldUnitsStatistic(unitPOList);
	}

	/**
	 * Walks the units once: every unit counts toward the number sold, and only integer prices feed
	 * the highest, lowest and total. An empty list leaves every figure at 0.
	 */
	private void populateSoldUnitsStatistic(List<NewProjectElevationPlanUnitPO> unitPOList) {
		int totalNumUnitsSold = 0, highestPriceSold = 0, lowestPriceSold = 0, avgPriceSold = 0;
		long totalValueUnitsSold = 0;

		for (NewProjectElevationPlanUnitPO unitPO : unitPOList) {
			totalNumUnitsSold++;
			if (!StringUtil.isInteger(unitPO.getPrice()))
				continue;
			int unitPrice = Integer.parseInt(unitPO.getPrice());
			if (unitPrice > highestPriceSold)
				highestPriceSold = unitPrice;

			// lowestPriceSold uses 0 as not yet set, so the first integer price always takes it.
			// Prices 900 and 700 give highest 900 and lowest 700; with no integer prices, highest
			// and lowest both stay 0.
			if (unitPrice < lowestPriceSold || lowestPriceSold == 0)
				lowestPriceSold = unitPrice;
			// The running total is a long, as the prices of many units add up past an int.
			totalValueUnitsSold += unitPrice;

		}

		// The division truncates. For example, 3,000,001 over 2 units gives 1,500,000. Units whose
		// price is not an integer still count in totalNumUnitsSold but add nothing to the sum. Two
		// units priced "1000000" and "N/A" therefore average 500,000.
		avgPriceSold = totalNumUnitsSold > 0 ? (int) (totalValueUnitsSold / totalNumUnitsSold) : 0;
		((TextView) mgtViewView.findViewById(R.id.textView_highestPriceSold)).setText(NumberUtil
				.formatPriceComma(String.valueOf(highestPriceSold)));
		((TextView) mgtViewView.findViewById(R.id.textView_lowestPriceSold)).setText(NumberUtil
				.formatPriceComma(String.valueOf(lowestPriceSold)));
		((TextView) mgtViewView.findViewById(R.id.textView_avgPriceSold)).setText(NumberUtil
				.formatPriceComma(String.valueOf(avgPriceSold)));
		((TextView) mgtViewView.findViewById(R.id.textView_numUnitsSold))
				.setText(String.valueOf(totalNumUnitsSold));
		((TextView) mgtViewView.findViewById(R.id.textView_valueUnitsSold)).setText(NumberUtil
				.formatPriceCommaWithCurrencySymbol("$", String.valueOf(totalValueUnitsSold)));

	}

	/**
	 * Wheel adapter for the month names that colours the item whose index equals the value given
	 * at construction. getItem records the index before calling the base getItem, so
	 * configureTextView, when the base calls it while building that item's view, compares the
	 * right index.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	// Numeric Wheel adapter
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			// Numeric counterpart of DateArrayAdapter for the day and year wheels. The highlight
			// value is an index counted from minValue: the year wheel passes curYear - START_YEAR,
			// and the day wheel passes the day of month minus one.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Clears both popup flags, so the next tap on either date field opens its popup instead of
	 * closing it.
	 */
	private void closeDateSelectorPopup() {
		showFromDatePopUp = false;
		showToDatePopUp = false;
		showDateSelectorPopup(false, null);
	}

	/**
	 * Parses the from field, adds day days and writes the result into both fields, then reloads
	 * from their text. The to date is dropped: with from D and to D plus one, a right-arrow tap
	 * gives D plus one in both fields.
	 */
	private void addDayToEditTextDate(int day) {
		Date startDate = DateUtil.convert(fromDateET.getText().toString(), "dd-MMM-yyyy");
		Date endDate = DateUtil.addDay(startDate, day);
		fromDateET.setText(DateUtil.convert(endDate, "dd-MMM-yyyy"));
		toDateET.setText(DateUtil.convert(endDate, "dd-MMM-yyyy"));

		loadManagementViewData(true, DateUtil.convert(fromDateET.getText().toString(), "dd-MMM-yyyy"),
				DateUtil.convert(toDateET.getText().toString(), "dd-MMM-yyyy"));
	}

	/**
	 * Builds one row per appointment status label. A tapped row's position indexes both the value
	 * array, for the label shown, and the key array, for the filter text, so the two arrays must
	 * keep the same length and order.
	 */
	private void populateFilterStatusListView() {
		String[] from = { "status" };
		String[] status = NewProjectAppointmentPO.getAppointmentStatusValues();
		int[] to = { R.id.textView_title };
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < status.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("status", status[i]);
			fillMaps.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(activity, fillMaps, R.layout.management_view_filter_status_row, from,
				to);
		filterStatusListView.setAdapter(adapter);
		filterStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// The status filter goes to the current grouping's adapter with keyword mode
				// turned off; with no adapter yet, only the label changes and the popup closes.
				if (groupByAgentCB.isChecked()) {
					if (apptByAgentAdapter != null) {
						apptByAgentAdapter.setFilterByKeyword(false);
						apptByAgentAdapter.getFilter().filter(NewProjectAppointmentPO.getAppointmentStatusKeys()[position]);
					}
				} else {
					if (apptByClientAdapter != null) {
						apptByClientAdapter.setFilterByKeyword(false);
						apptByClientAdapter.getFilter().filter(NewProjectAppointmentPO.getAppointmentStatusKeys()[position]);
					}
				}
				allStatusTV.setText(NewProjectAppointmentPO.getAppointmentStatusValues()[position]);
				showFilterStatusPopup(false);
			}

		});
	}

	/**
	 * Filters the agent list by the trimmed search text and hides the keyboard; before the first
	 * agent list exists it does nothing, keyboard included.
	 */
	private void searchAgent() {
		String searchKeyword = searchET.getText().toString();
		if (apptByAgentAdapter != null) {
			apptByAgentAdapter.setFilterByKeyword(true);
			apptByAgentAdapter.getFilter().filter(searchKeyword.trim());
			KeyboardUtil.hideKeyboard(activity, searchET);
		}
	}

	/**
	 * Same as searchAgent, for the client list.
	 */
	private void searchClient() {
		String searchKeyword = searchET.getText().toString();
		if (apptByClientAdapter != null) {
			apptByClientAdapter.setFilterByKeyword(true);
			apptByClientAdapter.getFilter().filter(searchKeyword.trim());
			KeyboardUtil.hideKeyboard(activity, searchET);
		}

	}

	/**
	 * Sets the appointment layer of every client row open or closed, then redraws the list.
	 */
	private void openAllClientRow(boolean show) {
		if (clientPOList != null) {
			Iterator<NewProjectClientPO> it = clientPOList.iterator();
			while (it.hasNext()) {
				NewProjectClientPO po = it.next();
				po.setApptsLayerShowed(show);
			}
			apptByClientAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the appointment layer of every agent row open or closed, then redraws the list.
	 */
	private void openAllAgentRow(boolean show) {
		if (members != null) {
			Iterator<NewProjectMemberPO> it = members.iterator();
			while (it.hasNext()) {
				NewProjectMemberPO po = it.next();
				po.setApptsLayerShowed(show);
			}
			apptByAgentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the flag, shows or hides the popup and its arrow, and when showing places the popup
	 * from the current widths. x is the screen width less the popup, arrow and label widths:
	 * screen 1024, popup 300, arrow 20 and label 120 give x = 584. y puts the popup a third of its
	 * measured height above the arrow's screen y: arrow at 400 and height 300 give y = 300.
	 */
	private void showFilterStatusPopup(boolean show) {
		showFilterStatusPopUp = show;
		filterRightArrow.setVisibility(show ? View.VISIBLE : View.GONE);
		filterStatusPopUpLL.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			int windowScreenWidth = windowManager.getDefaultDisplay().getWidth();
			int filterStatusXPos = windowScreenWidth
					- (filterStatusPopUpLL.getWidth() + filterRightArrow.getWidth() + allStatusTV
							.getWidth());

			// Location of the captured view on screen
			int[] coords = new int[2];

			filterRightArrow.getLocationOnScreen(coords);

			int captureViewX = coords[0];
			int captureViewY = coords[1];
			int filterStatusYPos = captureViewY - (filterStatusPopUpLL.getMeasuredHeight() * 1 / 3);
			Log.e("captureViewY", captureViewY + "");
			Log.e("filterStatusPopUpLL", filterStatusYPos + "");
			filterStatusPopUpLL.setX(filterStatusXPos);
			filterStatusPopUpLL.setY(filterStatusYPos);
			filterStatusPopUpLL.bringToFront();
		}
	}

	/**
	 * Shows or hides the wheel popup; on show it records dateET as the done button's target and
	 * places the popup under the date row, centred on dateET. y is title height + the date row's
	 * top margin + the field height. x is the row's left margin + left padding + the field's x +
	 * half its width, less half the popup's fixed width: 20 + 10 + 100 + 100 - 150 = 80 for a
	 * 200-wide field and a 300-wide popup.
	 */
	private void showDateSelectorPopup(boolean show, EditText dateET) {
		dateTimePickerLL.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			selectedET = dateET;

			RelativeLayout.LayoutParams workDateRLParams = (RelativeLayout.LayoutParams) workDateRL.getLayoutParams();
			RelativeLayout pageTitleRL = (RelativeLayout) mgtViewView.findViewById(R.id.relativelayout_title);
			pageTitleRL.measure(0, 0);
			int pageTitleHeight = pageTitleRL.getMeasuredHeight();
			int workDateRLTopMargin = workDateRLParams.topMargin;
			int workDateRLTopPadding = workDateRL.getPaddingTop();
			int dateETHeight = dateET.getMeasuredHeight();

			int totalTopSpacing = pageTitleHeight + workDateRLTopMargin + dateETHeight;
			dateTimePickerLL.setY(totalTopSpacing);
			Log.e("totalTopSpacing", totalTopSpacing + "");

			// measure(0, 0) measures with unspecified specs, so getMeasuredWidth gives the field's
			// content width for the centring below.
			workDateRL.measure(0, 0); // must call measure!
			int workDateRLLeftMargin = workDateRLParams.leftMargin;
			int workDateRLPaddingLeft = workDateRL.getPaddingLeft();
			int dateETX = (int) dateET.getX();
			dateET.measure(0, 0); // must call measure!
			int dateETHalfWidth = dateET.getMeasuredWidth() / 2;

			int startPoint = workDateRLLeftMargin + workDateRLPaddingLeft + dateETX + dateETHalfWidth;
			int datePickerLLWidth = (int) activity.getResources().getDimension(
					R.dimen.managementViewClient_dateSelectorPopupWidth);
			int xPos = startPoint - datePickerLLWidth / 2;
			dateTimePickerLL.setX(xPos);

		}
	}

	/**
	 * The Calendar of the latest setUpDateSelector call; the changing listeners update it.
	 */
	private Calendar selectorCalendar;

	/**
	 * Called on every tap of a date field, including the tap that closes the popup. The changing
	 * listeners are added on the first call only.
	 */
	private void setUpDateSelector(final Calendar calendar) {
		// Each call builds a new listener, but only the first call's listener is added to the
		// month and year wheels; it reads the selectorCalendar field when it fires, not the
		// calendar it was built with.
		boolean listening = selectorCalendar != null;
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel, selectorCalendar);
			}
		};

		int curMonth = calendar.get(Calendar.MONTH);
		// Indexes 0 to 11 line up with Calendar.MONTH, so the calendar's month is also the wheel
		// index.
		String months[] = new String[] { "January", "February", "March", "April", "May", "June", "July", "August",
				"September", "October", "November", "December" };
		monthWheel.setViewAdapter(new DateArrayAdapter(activity, months, curMonth));
		monthWheel.setCurrentItem(curMonth);
		if (!listening) monthWheel.addChangingListener(listener);

		// year
		int curYear = calendar.get(Calendar.YEAR);
		// The year wheel runs from START_YEAR to two years past the calendar's year, so a year Y
		// gives Y + 3 - START_YEAR items, and index Y - START_YEAR is both selected and
		// highlighted.
		yearWheel.setViewAdapter(new DateNumericAdapter(activity, START_YEAR, curYear + 2, curYear - START_YEAR));
		yearWheel.setCurrentItem(curYear - START_YEAR);
		if (!listening) yearWheel.addChangingListener(listener);

		// day
		selectorCalendar = calendar;
		updateDays(yearWheel, monthWheel, dayWheel, calendar);
		// The day wheel is placed on the calendar's day; updateDays has just reset year and month
		// from wheels already set to those same values, so that day is unchanged.
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day, Calendar calendar) {
		// selectedDay is read from the calendar, not from the day wheel, and the day is set to 1
		// before year and month change, so a day past the new month's end cannot roll the calendar
		// into the next month while maxDays is taken. Day 31 with February of a non-leap year
		// gives maxDays 28 and a calendar day of 28.
		int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, START_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(selectedDay, maxDays));
		// The day highlight uses the calendar's day of month as an index. updateDays keeps that
		// day, limited to the month length, but overwrites the calendar's year and month.
		day.setViewAdapter(new DateNumericAdapter(activity, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// The wheel keeps its own position where the new month allows it: a wheel on index 30
		// moves to index 27 when the month has 28 days.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Management View
	 */
	private void loadManagementViewData(boolean showProgressbar, Date startDate, Date endDate) {

		// Requests the dashboard for startDate to endDate and rebuilds everything that depends on
		// it in the response handler, in order: keep the raw JSON, map it, fill the counters, copy
		// block names onto the units, filter the sold units, reset the grouping to clients and
		// load the client list, then pass the whole response to updateUnattendedClientNumber.
		String url = "https://api.example/mobile/ipad/loadNewProject.mobile4";
		new SimpleRequestResponseTask(activity, url, populateRequestParameterMap(startDate, endDate),
				"managementView", showProgressbar, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {

				JSONObject jsonObject = json.getJSONObject("managementView");
				mgtViewJSON = jsonObject;
				managementViewPO = activity.getJacksonObjMapper().readValue(jsonObject.toString(),
						NewProjectManagementPO.class);
				// Each counter is shown through toString, so a null counter throws here and the
				// remaining steps of this handler do not run.
				loadStatistic(managementViewPO);

				// The shared filter criteria object lives as long as the fragment, like the text in
				// the filter fields whose listeners write into it, so each reload shows the new
				// sold units filtered as the fields say. The block names are copied onto the units
				// first, as the block filter reads them.
				getAllUnitsFromBlockPO(managementViewPO.getSoldBlocks());
				doSoldUnitsFilter(unitFilterCriteria);

				// When the box was checked, unchecking fires its listener, which loads the client
				// list from the new managementViewPO; the next line loads it again either way,
				// since an unchanged box fires nothing.
				groupByAgentCB.setChecked(false);
				loadAllAppointmentsByClient(managementViewPO);

				updateUnattendedClientNumber(json);
			}

		}).execute();
	}

	/**
	 * Flattens the units of all blocks in block order and writes each block's name onto its units;
	 * that name is what the block filter in doSoldUnitsFilter matches against.
	 */
	private List<NewProjectElevationPlanUnitPO> getAllUnitsFromBlockPO(List<NewProjectElevationPlanBlockPO> blocks) {
		List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();
		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			List<NewProjectElevationPlanUnitPO> unitPOList = blockPO.getUnits();
			for (NewProjectElevationPlanUnitPO unitPO : unitPOList) {
				unitPO.setBlock(blockPO.getName());
				units.add(unitPO);
			}
		}
		return units;
	}

	/**
	 * 
	 * @param startDate
	 * @param endDate
	 *            one day is added to it before it is sent
	 * @return
	 */
	private Map<String, String> populateRequestParameterMap(Date startDate, Date endDate) {
		// Builds the loadManagementView request: project id, the user's email from UserPreference
		// and both dates as dd-MMM-yyyy. A one-day range from D to D is sent with dateStart D and
		// dateEnd D plus one day.
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadManagementView");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));

		String startDateStr = DateUtil.convert(startDate, "dd-MMM-yyyy");
		endDate = DateUtil.add(endDate, Calendar.DAY_OF_YEAR, 1);
		String endDateStr = DateUtil.convert(endDate, "dd-MMM-yyyy");
		Log.e("startDate", startDateStr);
		Log.e("endDate", endDateStr);

		parametersMap.put("dateStart", startDateStr);
		parametersMap.put("dateEnd", endDateStr);
		return parametersMap;
	}

	/**
	 * Called before each list rebuild, so a fresh list starts with rows closed, the button
	 * offering open all and the sort arrow hidden with its space kept; the next header tap then
	 * sorts with true.
	 */
	public void resetControls() {
		allAgentCurrentlyOpen = false;
		allClientCurrentlyOpen = false;
		acNameSortDesc = false;
		acNameSortImage.setVisibility(View.INVISIBLE);
		openAllTV.setText(getString(R.string.clientManagement_openAll));
	}

	/**
	 * Maps each element of the agents array to a member row. members is replaced only after every
	 * element has parsed, so a failing element, or a null JSON before the first response, is
	 * caught and logged and leaves the previous list and adapter in place. The adapter is built
	 * once, with this fragment, and later loads hand it the new list.
	 */
	private void loadAllAppointmentsByAgent(JSONObject json) {
		resetControls();
		allStatusTV.setText("All Appts");
		try {

			JSONArray allApptsJS = (JSONArray) json.get("agents");
			List<NewProjectMemberPO> memberList = new ArrayList<NewProjectMemberPO>();
			for (int i = 0; i < allApptsJS.length(); i++) {
				JSONObject projectObj = allApptsJS.getJSONObject(i);
				NewProjectMemberPO memberPO = activity.getJacksonObjMapper().readValue(projectObj.toString(),
						NewProjectMemberPO.class);
				memberList.add(memberPO);
			}
			members = memberList;

			if (apptByAgentAdapter == null) {
				apptByAgentAdapter = new ManagementViewApptByAgentAdapter(members, activity, this);
			} else {
				apptByAgentAdapter.setMembers(members);
				apptByAgentAdapter.notifyDataSetChanged();
			}

			// The list view is pointed at the agent adapter on every load, replacing the client
			// adapter set by the other grouping.
			allApptListView.setAdapter(apptByAgentAdapter);

		} catch (Exception e) {
			Log.e("error", "loadAllAppointmentsByAgent", e);
		}
	}

	/**
	 * Flattens the agents' appointments into one client row per appointment. The row is the client
	 * object from the response; it gets a copy of the agent and a copy of its appointment without
	 * its client, given a copy of the client instead of the row itself. clientPOList is replaced
	 * before the loop, so an exception partway leaves it holding the rows built so far while the
	 * adapter keeps its previous list.
	 */
	private void loadAllAppointmentsByClient(NewProjectManagementPO mgtPO) {
		resetControls();
		allStatusTV.setText("All Appts");
		try {
			List<NewProjectMemberPO> members = mgtPO.getAgents();
			clientPOList = new ArrayList<NewProjectClientPO>();
			for (NewProjectMemberPO memberPO : members) {
				NewProjectMemberPO newMemberPO = new NewProjectMemberPO();
				memberPO.copyTo(newMemberPO);
				List<NewProjectAppointmentPO> appts = memberPO.getNewProjectAppointments();
				for (NewProjectAppointmentPO apptPO : appts) {
					NewProjectClientPO clientPO = apptPO.getClient();
					NewProjectAppointmentPO newApptPO = new NewProjectAppointmentPO();
					NewProjectClientPO newClientPO = new NewProjectClientPO();
					apptPO.copyToLessClient(newApptPO);
					clientPO.copyTo(newClientPO);

					newApptPO.setClient(newClientPO);
					clientPO.setAppointment(newApptPO);
					clientPO.setAgent(newMemberPO);
					clientPOList.add(clientPO);
				}
			}

			if (apptByClientAdapter == null) {
				apptByClientAdapter = new ManagementViewApptByClientAdapter(clientPOList, activity, this);
			} else {
				apptByClientAdapter.setClients(clientPOList);
				apptByClientAdapter.notifyDataSetChanged();
			}

			allApptListView.setAdapter(apptByClientAdapter);

		} catch (Exception e) {
			Log.e("error", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Copies the nine dashboard counters from the mapped PO into their text views.
	 */
	private void loadStatistic(NewProjectManagementPO po) {
		invitesTV.setText(po.getInvites().toString());
		soldTV.setText(po.getSold().toString());
		notInterestedTV.setText(po.getNotInterested().toString());
		totalWalkInsTV.setText(po.getWalkins().toString());
		pendingTV.setText(po.getPending().toString());
		nowServingTV.setText(po.getNowServing().toString());
		coreInviteTV.setText(po.getInvitesByCore().toString());
		nonCoreInviteTV.setText(po.getInvitesByNonCore().toString());
		cobrokeInviteTV.setText(po.getCobrokeInvites().toString());
	}

	public void showViewRemarks(final NewProjectClientPO clientPO) {
		loadClientRemarks(clientPO);
	}

	/**
	 * Requests loadClientRemarks for this client, maps the remarks array onto the client object,
	 * and only then constructs an UpdateClientRemarkHelper on the fragment's root view with that
	 * client; the helper is not kept in a field.
	 */
	private void loadClientRemarks(final NewProjectClientPO clientPO) {
		String url = "https://api.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClientRemarks");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("clientId", clientPO.getId());
		new SimpleRequestResponseTask(activity, url, parametersMap, "remarks",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray remarksJS = (JSONArray) json.get("remarks");
						List<NewProjectRemarksPO> remarks = new ArrayList<NewProjectRemarksPO>();
						for (int i = 0; i < remarksJS.length(); i++) {
							JSONObject projectObj = remarksJS.getJSONObject(i);
							NewProjectRemarksPO remarksPO = activity.getJacksonObjMapper().readValue(
									projectObj.toString(), NewProjectRemarksPO.class);
							remarks.add(remarksPO);
						}
						clientPO.setRemarks(remarks);
						new UpdateClientRemarkHelper(mgtViewView, fragment, activity, clientPO);
					}

				}).execute();
	}

	@Override
	public void refresh() {
		// Reloads the current range without a progress bar.
		refresh(false);
	}

	@Override
	public void refresh(boolean showProgressDialog) {
		// A blank from field falls back to today for both ends; otherwise both fields are parsed
		// with the same dd-MMM-yyyy pattern they are written in.
		if (StringUtil.isNullOrEmpty(fromDateET.getText().toString()))
			loadManagementViewData(showProgressDialog, new Date(), new Date());
		else
			loadManagementViewData(showProgressDialog, DateUtil.convert(fromDateET.getText().toString(),
					"dd-MMM-yyyy"), DateUtil.convert(toDateET.getText().toString(),
					"dd-MMM-yyyy"));
	}

	public void showUpdateStatus(NewProjectAppointmentPO po, NewProjectClientPO clientPO) {
		// The status helper is constructed on the root view for this appointment and client, and
		// the update-client-info text is then hidden.
		new UpdateAppointmentStatusHelper(mgtViewView, fragment, activity, po, clientPO);
		mgtViewView.findViewById(R.id.textView_updateClientInfo).setVisibility(View.GONE);
	}

	/**
	 * Sorts a copy in an array, then clears and refills the same list object instead of replacing
	 * it, so the field and anything else holding that list see the new order before the adapter
	 * redraws. Arrays.sort on objects is stable, so equal names keep their order. A null list or
	 * adapter, as before the first load, makes this a no-op.
	 */
	private void sortClient(List<NewProjectClientPO> clients, BaseAdapter adapter, Comparator comparator) {
		if (clients == null || adapter == null) return;
		NewProjectClientPO[] poArray = new NewProjectClientPO[clients.size()];
		NewProjectClientPO[] poArray1 = clients.toArray(poArray);

		Arrays.sort(poArray1, comparator);

		clients.clear();
		clients.addAll(Arrays.asList(poArray1));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same in-place stable sort as sortClient, for the agent rows.
	 */
	private void sortAgent(List<NewProjectMemberPO> appts, BaseAdapter adapter, Comparator comparator) {
		if (appts == null || adapter == null) return;
		NewProjectMemberPO[] poArray = new NewProjectMemberPO[appts.size()];
		NewProjectMemberPO[] poArray1 = appts.toArray(poArray);

		Arrays.sort(poArray1, comparator);

		appts.clear();
		appts.addAll(Arrays.asList(poArray1));
		adapter.notifyDataSetChanged();
	}

}
