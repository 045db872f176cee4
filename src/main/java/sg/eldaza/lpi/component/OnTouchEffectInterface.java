/*
 * Touch listener that dims the touched view to half opacity on press, restores full opacity on
 * release or cancel, calls doAction only on release, and consumes every event.
 */
package sg.eldaza.lpi.component;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchEffectInterface implements View.OnTouchListener{

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			//Trigger the implementation of the interface
			doAction(v);
			v.setAlpha(1);
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			v.setAlpha((float) 0.5);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			v.setAlpha(1);
			break;
		}
		}
		return true;
	}

	public abstract void doAction(View v);
}
