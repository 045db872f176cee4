/*
 * Shows a project's core team members as paged, two-column lists in a ViewPager, with page dots
 * beneath. When the view is created, loadCoreTeam fills it from a locally cached JSON file. The
 * refresh icon or refresh() calls refreshFromOnline instead, which posts a request, caches the
 * reply and rebuilds the same display. Both paths pass the JSON through populateDayDutyData, which
 * maps the allDutyMembers array to member objects and hands them to loadDisplay. loadDisplay
 * splits the rows into columns and pages by measured height, and onPageSelected keeps the dot
 * images in step with the current page.
 */
package sg.eldaza.lpi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectMemberPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class CoreTeamFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private View coreTeamView;

	/**
	 * Rebuilt as a new list on each loadDisplay and handed to the reused adapter through setViews.
	 */
	private List<View> pages;
	private SimplePagerAdapter simplePagerAdapter;
	/**
	 * Holds one dot per page in page order, so onPageSelected can index it by pager position;
	 * populatePageDots clears and rebuilds it.
	 */
	private final List<ImageView> dots = new ArrayList<ImageView>(); // page dots
	private ViewPager viewPager;
	private RelativeLayout countAgentLayout;
	private LinearLayout blueBarLayout;
	private RelativeLayout titleRelativeLayout;
	private TextView totalAgentTV;
	/**
	 * Stays 0 when the platform exposes no status_bar_height dimension; loadDisplay subtracts it
	 * from the screen height.
	 */
	private int statusBarHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity.hideProgressDialog();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		coreTeamView = inflater.inflate(R.layout.core_team, container, false);
		populatePageTitle(coreTeamView, getString(R.string.menu_coreTeam));
		totalAgentTV = (TextView) coreTeamView.findViewById(R.id.textView_totalAgents);
		this.titleRelativeLayout = (RelativeLayout) coreTeamView.findViewById(R.id.relativelayout_title);
		this.countAgentLayout = (RelativeLayout) coreTeamView.findViewById(R.id.relativelayout_countAgent);
		this.blueBarLayout = (LinearLayout) coreTeamView.findViewById(R.id.linearlayout_bluebar);
		viewPager = (ViewPager) coreTeamView.findViewById(R.id.viewpager_pages);
		viewPager.setOnPageChangeListener(this);
		// The refresh icon reloads from the server rather than from the cache.
		coreTeamView.findViewById(R.id.imageView_refresh).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				refreshFromOnline();
			}
		});

		((TextView) coreTeamView.findViewById(R.id.textView_coreTeamTitle)).setText(this.activity.getString(R.string.core_team_title, projectPO.getProjectName()));
		
		// getIdentifier returns 0 when the system dimension is not found, so the guard keeps the
		// previous height.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			this.statusBarHeight= getResources().getDimensionPixelSize(resourceId);
		}

		// Runs only after every view reference above is set, because loadDisplay reads all of
		// them.
		loadCoreTeam();
		return coreTeamView;
	}

	// When onCreateView executed, call local cached JSON for core team member
	// list. Once refreshed, call this function to load latest core team member
	// list.
	private void refreshFromOnline() {
		String url = "https://www.property-host.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getAllCoreTeam");
		// The encrypted project id identifies the project to the server and also keys the cached
		// file written below.
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));

		new SimpleRequestResponseTask(activity, url, parametersMap, "allDutyMembers", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The cache is written before the display is built, so the next loadCoreTeam still
				// finds this reply even if rendering below throws.
				JSONCache.saveCoreTeamFileToDrive(activity.getApplicationContext(), activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, projectPO.getEncryptedId(), 3);
				populateDayDutyData(json);
				updateUnattendedClientNumber(json);
		}}).execute();
	}

	// Load core team member list from local cached
	private void loadCoreTeam() {
		try {

			String jsonStr = JSONCache.readCoreTeamFileFromDrive(getActivity().getApplicationContext(), this.getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), ProjectInformationMainActivity.encryptedProjectId, 3);
			// A null string means nothing is cached yet; the view then stays empty until an online
			// refresh.
			if (jsonStr != null) {
				JSONObject jsonFromFile = new JSONObject(jsonStr);
				populateDayDutyData(jsonFromFile);
				updateUnattendedClientNumber(jsonFromFile);
			}

		} catch (JSONException e2) {
			// Parse and read failures are only logged, which leaves the view as it was before.
			e2.printStackTrace();
		} catch (JsonParseException e2) {
			e2.printStackTrace();
		} catch (JsonMappingException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

	}

	// Extract member data from JSON, and call function for loading display
	private void populateDayDutyData(JSONObject json) throws JSONException, IOException, JsonParseException, JsonMappingException {
		// get throws JSONException if the key is absent, and the cast fails if the value is not an
		// array.
		JSONArray coreMembersJS = (JSONArray) json.get("allDutyMembers");
		List<NewProjectMemberPO> coreMemberList = loadAgentFromJSON(coreMembersJS);				
		loadDisplay(coreMemberList);
	}

	private List<NewProjectMemberPO> loadAgentFromJSON(JSONArray queueMembersJS) throws JSONException, IOException, JsonParseException,
			JsonMappingException {
		List<NewProjectMemberPO> coreMemberList = new ArrayList<NewProjectMemberPO>();
		// The try wraps the whole loop, so the first member that fails to map ends parsing, and
		// the members mapped before it are still returned.
		try {
			for (int i = 0; i < queueMembersJS.length(); i++) {
				JSONObject memberObj = queueMembersJS.getJSONObject(i);
				// Each element is turned back into text and mapped to a member object by the
				// activity's Jackson mapper.
				NewProjectMemberPO po = activity.getJacksonObjMapper().readValue(memberObj.toString(), NewProjectMemberPO.class);
				coreMemberList.add(po);
			}
		} catch (Exception e) {

		}
		return coreMemberList;
	}

	// display members in viewpager
	private void loadDisplay(List<NewProjectMemberPO> queueMemberList) {
		LinearLayout pageContainer = null;
		LinearLayout columnContainer = null;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int index = 1;
		totalAgentTV.setText(activity.getString(R.string.dutyRoster_totalAgent, queueMemberList.size() + ""));

		pages = new ArrayList<View>();

		// The adapter is created only once. A pager recreated with a new view has no adapter yet,
		// so the existing one is attached to it again.
		if (simplePagerAdapter == null) {
			simplePagerAdapter = new SimplePagerAdapter(pages);
			viewPager.setAdapter(simplePagerAdapter);
		} else if (viewPager.getAdapter() != simplePagerAdapter) {
			viewPager.setAdapter(simplePagerAdapter);
		}

		// Unspecified measure specs give each header its natural height, since these layouts may
		// not have been laid out yet.
		this.titleRelativeLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		this.countAgentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		this.blueBarLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		
		
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			this.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		
		Log.e("titleRelativeLayout.getMeasuredHeight() ", "" + this.titleRelativeLayout.getMeasuredHeight());
		Log.e("blueBarLayout.getMeasuredHeight() ", "" + this.blueBarLayout.getMeasuredHeight());
		Log.e("countAgentLayout.getMeasuredHeight() ", "" + this.countAgentLayout.getMeasuredHeight());
		int screenTopItemsTotalHeight = this.titleRelativeLayout.getMeasuredHeight() + this.blueBarLayout.getMeasuredHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
	    (activity).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int screenHeight = displaymetrics.heightPixels;

		// This is the height left for each column. For example, a screen of 1920 minus title 120,
		// blue bar 40, status bar 60 and count bar 100 leaves 1600 pixels.
		int viewPagerHeight = screenHeight - screenTopItemsTotalHeight - statusBarHeight - this.countAgentLayout.getMeasuredHeight();
		
		Log.e("viewPagerHeight  ", "" + viewPagerHeight);
		
		
		
		// starts at 0 so the first row opens a new page and column
		int viewPagerHeightPortion = 0;
		int rowInColumn = 0;
		int colCount = 0;

		// Worked example with a pager height of 1000 and rows 300 high: row 1 opens page 1 and
		// column 1, leaving 700. Rows 2 and 3 leave 400 and 100. Row 4 no longer fits and opens
		// column 2 on the same page. Row 7 opens page 2, so each page holds six rows.
		for (int i = 0; i < queueMemberList.size(); i++) {
			NewProjectMemberPO memberPO = queueMemberList.get(i);

			// add agents rows
			RelativeLayout agentLL = createAgentRow(index++ + "", memberPO);
			// A freshly inflated row has width and height 0, which as measure specs mean
			// unspecified, so this yields the row's natural height.
			agentLL.measure(agentLL.getWidth(), agentLL.getHeight());
			int agentLLHeight = agentLL.getMeasuredHeight();

			
			// check if adding agent row pushes to next column, if yes, create new column
			if (viewPagerHeightPortion <= agentLLHeight && colCount != 1) { // two columns per page
				// A new page opens only when a column is full and the current page holds no column
				// yet or already holds two.
				View pageView = inflater.inflate(R.layout.duty_roster_day_page, null);
				pages.add(pageView);
				pageContainer = (LinearLayout) pageView.findViewById(R.id.linearLayout_rosters);
				colCount = 0;
			}

			// The test is <=, so a row that exactly fills the remaining height still starts a new
			// column. A row taller than the whole pager sits alone in its column and drives the
			// remainder negative.
			if (viewPagerHeightPortion <= agentLLHeight) {
				columnContainer = createNewColumn();
				colCount++;
				
				pageContainer.addView(columnContainer);
				viewPagerHeightPortion = viewPagerHeight;
				rowInColumn = 0;
			}

			rowInColumn++;
			viewPagerHeightPortion = viewPagerHeightPortion - agentLLHeight;
			columnContainer.addView(agentLL);
			
			
		}
		// With an odd number of columns the last page holds only one, so an empty weighted column
		// keeps that column at half width like on the other pages.
		if (colCount == 1) {
			// have to pad out the last column
			pageContainer.addView(createNewColumn());

		}

		simplePagerAdapter.setViews(pages);
		simplePagerAdapter.notifyDataSetChanged();
		// Returns to the first page without animation, matching the white first dot that
		// populatePageDots sets.
		viewPager.setCurrentItem(0, false);
		populatePageDots(pages.size());
	}

	private void populatePageDots(final int numPages) {
		LinearLayout linearLayoutDots = (LinearLayout) coreTeamView.findViewById(R.id.linearLayout_pageIndicator);
		linearLayoutDots.removeAllViews();
		dots.clear();
		for (int n = 0; n < numPages; n++) {
			// add every pages dot indicator in bottom of viewpager
			ImageView dot = new ImageView(activity);
			if (n == 0) {
				dot.setImageResource(R.drawable.main_whitedot);
			} else {
				dot.setImageResource(R.drawable.main_graydot);
			}
			dots.add(dot);
			linearLayoutDots.addView(dot);
		}

		// With zero pages the indicator stays visible but empty.
		if (numPages == 1) {
			// hide page dots if no paging
			linearLayoutDots.setVisibility(View.GONE);
		} else {
			linearLayoutDots.setVisibility(View.VISIBLE);
		}
	}

	// sub function of loading display
	private RelativeLayout createAgentRow(String index, NewProjectMemberPO memberPO) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout agentRowView = (RelativeLayout) inflater.inflate(R.layout.core_team_agent_row, null);
		TextView agentNameTV = (TextView) agentRowView.findViewById(R.id.textView_agentName);
		TextView agentGLNameTV = (TextView) agentRowView.findViewById(R.id.textView_agentGLName);
		TextView agentMobileTV = (TextView) agentRowView.findViewById(R.id.textView_agentMobile);
		TextView agentIdxTV = (TextView) agentRowView.findViewById(R.id.textView_agentIdx);
		ImageView imgVOnDuty = (ImageView) agentRowView.findViewById(R.id.imgV_on_duty);
		agentIdxTV.setText(index + ". ");
		agentNameTV.setText(memberPO.getName());
		agentMobileTV.setText(memberPO.getMobile());

		// A Core Team member with a group leader shows that leader's name. Every other member, and
		// a core member without a leader, shows the role description.
		if (memberPO.getRoleDesc().equals("Core Team")) {
			if (memberPO.getGroupLeaderId() != null) {
				agentGLNameTV.setText("GL: " + memberPO.getGroupLeaderName());
			} else {
				agentGLNameTV.setText(memberPO.getRoleDesc());
			}
		} else {
			agentGLNameTV.setText(memberPO.getRoleDesc());
		}

		// Only the exact string true reveals the icon; otherwise the icon keeps the visibility set
		// in the row layout.
		if (memberPO.getOnDutyToday().equals("true")) {
			imgVOnDuty.setVisibility(View.VISIBLE);
		}
		
		// The params are LinearLayout ones because each row is added to a vertical column built by
		// createNewColumn.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		float marginTop = getResources().getDimension(R.dimen.dutyRoster_agentName_marginTop);
		params.setMargins(0, (int) marginTop, 0, 0);
		agentRowView.setLayoutParams(params);
		

		return agentRowView;
	}

	// sub function of loading display
	private LinearLayout createNewColumn() {
		LinearLayout containerRow = new LinearLayout(activity);
		containerRow.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 gives both columns on a page an equal share of its width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		float margin = getResources().getDimension(R.dimen.dutyRoster_agentColumn_margin);
		params.setMargins((int) margin, 0, (int) margin, 0);
		containerRow.setLayoutParams(params);
		return containerRow;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Sets the dot at the new position to white and every other dot to gray.
		for (int n = 0; n < dots.size(); n++) {
			if (n == position) {
				dots.get(n).setImageResource(R.drawable.main_whitedot);
			} else {
				dots.get(n).setImageResource(R.drawable.main_graydot);
			}
		}
	}

	@Override
	public void refresh() {

		// Lets the host trigger the same online reload as the refresh icon.
		refreshFromOnline();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the inflated view tree through the base class once the fragment's view goes
		// away.
		recycleViews(coreTeamView);
	}
}
