/*
 * Hides the on-screen keyboard for the window that holds the given view, through the system input
 * method service.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	public static void hideKeyboard(Context activity, View subject) {
	    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
	}
}
