/*
 * Callbacks a BouncingTabView sends to its hosting context around each slide, to switch touches
 * and to show a spinning dialog.
 */
package sg.eldaza.lpi.component;

import android.os.Bundle;
import android.view.View;

public interface BoucingTabDelegate {
	void stateWillChange(View buttonView);
	void turnOn(View buttonView, int imageID);
	void turnOff(View buttonView, int imageID);
	void disableTouches(View buttonView);
	void enableTouches(View buttonView);
	void onCreate(Bundle savedInstanceState);
	void showSpinningCircleDialog(boolean cancelable);
}
