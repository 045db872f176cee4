/*
 * Builds an ACTION_SEND intent with recipient, subject and body, then opens the system chooser so
 * the user picks the sending app.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * Hands a message to the user's mail app; nothing is sent by the app itself.
 */
public class EmailUtil {

	public static void sendHTMLEmail(Context context, String to, String subject, String html) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The rendered, styled text goes in EXTRA_TEXT and the raw markup in EXTRA_HTML_TEXT, so
		// receivers reading either extra get the body.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
		context.startActivity(Intent.createChooser(intent, "Send email using"));
	}

	public static void sendTextEmail(Context context, String to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 narrows the chooser to mail-capable apps, unlike text/html.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "Send email using"));
	}
}
