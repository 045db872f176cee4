/*
 * Touch listener for a TextView that swaps its background to the imageId resource on press, and on
 * release or cancel puts back the background captured on the first touch. doAction runs only on
 * release, and every event is consumed, so the view gets no other touch handling.
 */
package sg.eldaza.lpi.component;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class OnTouchEffectTextViewReplaceImageInterface implements View.OnTouchListener {

	private Drawable drawableOriginal;
	private int imageId;
	public OnTouchEffectTextViewReplaceImageInterface(int imageId){
		this.imageId = imageId;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (drawableOriginal == null){
			drawableOriginal = ((TextView)v).getBackground();
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			doAction();
			((TextView) v).setBackgroundDrawable(drawableOriginal);
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			((TextView) v).setBackgroundResource(imageId);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			((TextView) v).setBackgroundDrawable(drawableOriginal);
			break;
		}
		}
		return true;
	}

	public abstract void doAction();
}
