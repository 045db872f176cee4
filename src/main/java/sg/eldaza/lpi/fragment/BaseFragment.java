/*
 * Base class for the project screen fragments. onCreate stores the hosting
 * ProjectInformationMainActivity in a static field shared by every instance and reads projectPO
 * from it, so subclasses must call super.onCreate before using either. onStart then runs the
 * implementAccessControl hook. The remaining members are shared helpers for page titles, dialogs,
 * screenshots and view cleanup, plus empty hooks for subclasses to override.
 */
package sg.eldaza.lpi.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

public class BaseFragment extends Fragment {

	/**
	 * Static, so each fragment's onCreate overwrites it for all fragments with the most recently
	 * created fragment's activity.
	 */
	public static ProjectInformationMainActivity activity;

	protected ProgressDialog progressDialog;
	protected MarketingCircleNewProjectProfilePO projectPO;

	/**
	 * Does nothing here; subclasses such as AgentManagementFragment override both refresh variants
	 * to reload their data.
	 */
	public void refresh() {

	}

	public void refresh(boolean showProgressDialog) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		activity = (ProjectInformationMainActivity) getActivity();
		this.projectPO = activity.getProjectPO();

	}

	@Override
	public void onStart() {
		super.onStart();
		implementAccessControl();
	}

	protected void implementAccessControl() {
		// DO NOTHING but to be implemented by inheritance
	}

	/**
	 * Takes the project name from the argument, whereas the two-argument overload takes it from
	 * projectPO.
	 */
	protected void populatePageTitle(View view, String subtitle, String projName) {
		((TextView) view.findViewById(R.id.textView_title)).setText(projName);
		((TextView) view.findViewById(R.id.textView_subtitle))
				.setText(subtitle);
		// set logo
		if (MainActivity.AGENCY_LOGO_DRAWABLE != null) {
			ImageView agencyLogoIV = (ImageView) view
					.findViewById(R.id.imageView_agencyLogo);
			agencyLogoIV.setImageDrawable(MainActivity.AGENCY_LOGO_DRAWABLE);
			agencyLogoIV.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
	}

	protected void populatePageTitle(View view, String subtitle) {
		((TextView) view.findViewById(R.id.textView_title)).setText(projectPO
				.getProjectName());
		((TextView) view.findViewById(R.id.textView_subtitle))
				.setText(subtitle);
		// set logo
		if (MainActivity.AGENCY_LOGO_DRAWABLE != null) {
			ImageView agencyLogoIV = (ImageView) view
					.findViewById(R.id.imageView_agencyLogo);
			agencyLogoIV.setImageDrawable(MainActivity.AGENCY_LOGO_DRAWABLE);
			agencyLogoIV.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
	}

	protected void updateUnattendedClientNumber(JSONObject json) {
		activity.updateUnattendedClientNumber(json);
	}

	protected void focusTo(final ProjectInformationMainActivity activityRef,
			final EditText myEditText) {
		// The soft keyboard is forced visible only when the field actually took focus.
		if (myEditText.requestFocus()) {
			activityRef.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	protected void refreshClientManagementScreen(JSONObject json) {
	}

	protected Bitmap getScreenShot(Context ctx, View containerView) {
		FrameLayout frame = (FrameLayout) containerView
				.findViewById(R.id.frameLayout_screen);
		Bitmap screenShot = ImageUtil.getBitmapFromView(ctx, frame);
		return screenShot;
	}

	protected void recycleViews(View containerView) {
		UIUtil.unbindDrawables(containerView);
		// Both calls only request garbage collection and do not guarantee that it runs.
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void showMainScreen(boolean show) {
	}

	public void hideProgressDialog() {
		// A null or already dismissed dialog is skipped.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = UIUtil.getAlertDialog(activity, title,
				message);
		alertDialog.show();

	}

	public ProgressDialog showProgressDialog() {
		// The dialog is not indeterminate and is stored so that hideProgressDialog can dismiss it;
		// each call replaces the stored reference.
		progressDialog = ProgressDialog.show(activity, "Please wait...",
				"Retrieving data ...", false);
		return progressDialog;
	}
}
