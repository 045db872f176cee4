package sg.eldaza.lpi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.lpi.R;

/**
 * Shows the app's name and version (version name and build number from the package) under the
 * agency logo that the caller supplies through Action, with a close button.
 */
public class VersionInfoDialog {

	public interface Action {
		/**
		 * The drawable resource of the agency logo shown at the top; null shows none.
		 */
		public Integer getAgencyLogo();
	}

	private Dialog dialog;

	public VersionInfoDialog(Context context, Action action) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.version_info);

		ImageView logoIV = (ImageView) dialog.findViewById(R.id.imageView_versionLogo);
		Integer logo = action.getAgencyLogo();
		if (logo != null) {
			logoIV.setImageResource(logo);
		} else {
			logoIV.setVisibility(View.GONE);
		}

		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) dialog.findViewById(R.id.textView_versionAppName)).setText(R.string.app_name);
		((TextView) dialog.findViewById(R.id.textView_versionName)).setText(context.getString(
				R.string.projectSelection_version, versionName));
		((TextView) dialog.findViewById(R.id.textView_versionBuild)).setText(context.getString(
				R.string.versionInfo_build, versionCode));

		dialog.findViewById(R.id.textView_versionClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
