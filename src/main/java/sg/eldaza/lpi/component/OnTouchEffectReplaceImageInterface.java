package sg.eldaza.lpi.component;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Press sets the imageId resource as the image. Release or cancel puts back the image
 * drawable captured on first touch, and doAction runs only on release.
 */
public abstract class OnTouchEffectReplaceImageInterface implements View.OnTouchListener {

	private Drawable drawableOriginal;
	private Drawable drawableTemp;
	private int imageId;
	public OnTouchEffectReplaceImageInterface(int imageId){
		this.imageId = imageId;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The drawable is cached from the first view touched, so one instance should serve one
		// ImageView.
		if (drawableOriginal == null){
			drawableOriginal = ((ImageView)v).getDrawable();
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP: {
			doAction();
			((ImageView) v).setImageDrawable(drawableOriginal);
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			((ImageView) v).setImageResource(imageId);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			((ImageView) v).setImageDrawable(drawableOriginal);
			break;
		}
		}
		return true;
	}

	public abstract void doAction();
}
