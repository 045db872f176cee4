package sg.eldaza.lpi.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class PDFTools {

	/**
	 * Opens a PDF file on the device in a PDF viewer app. The context may be the application
	 * context, so the viewer starts in a new task. Without a viewer a short message says so.
	 */
	public static void openPDFFromDev(Context context, java.io.File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No application available to view PDF", Toast.LENGTH_SHORT).show();
		}
	}
}
