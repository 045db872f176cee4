/*
 * Gives a text view a pressed background: at construction it reads a background colour and an
 * optional border colour from the AutoChangeBackground attributes, builds a rounded rectangle
 * background from them when a background colour is set, and makes a darkened copy of whatever
 * background the view then has. A touch listener swaps in the darkened copy on press and restores
 * the resting background on release or cancel.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.UIUtil;

/**
 * TextView that changes its background colour when it is pressed.
 */
public class AutoChangeBackgroundTextView extends TextView {
	/**
	 * Resting background: the built rectangle, or else the view's existing background; null if
	 * neither exists.
	 */
	private Drawable drawableOriginal = null;
	/**
	 * Darkened copy shown while pressed; stays null, and no listener is installed, when there is
	 * no resting background.
	 */
	private Drawable drawableTemp = null;

	public AutoChangeBackgroundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ColorStateList backgroundColor = null;
		ColorStateList borderColor = null;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoChangeBackground, 0, 0);
		try {
			// index 0: background colour, index 1: border colour
			backgroundColor = a.getColorStateList(0);
			borderColor = a.getColorStateList(1);
		} finally {
			// Recycled in finally so the TypedArray is returned even if reading a colour throws.
			a.recycle();
		}
		if (backgroundColor != null) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			// Only each state list's default colour is used; the pressed look comes from the
			// darkened copy.
			gd.setColor(backgroundColor.getDefaultColor());
            gd.setCornerRadius(6f);
            if (borderColor != null) {
            	gd.setStroke(2, borderColor.getDefaultColor());
            }
			// A fresh mutable instance, so later changes to it do not reach drawables sharing the
			// same constant state.
			drawableOriginal = gd.getConstantState().newDrawable().mutate();
			setBackgroundDrawable(drawableOriginal);
		}
		if (drawableOriginal == null) drawableOriginal = getBackground();
		if (drawableOriginal != null) {
			drawableTemp = drawableOriginal.getConstantState().newDrawable().mutate();
			// Brightness is changed only on the copy, leaving the resting background as it was.
			UIUtil.changeBrightness(drawableTemp, -50);
			setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setBackgroundDrawable(drawableTemp);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						setBackgroundDrawable(drawableOriginal);
						break;
					}
					// Returning false leaves the event unconsumed, so normal click handling still
					// runs.
					return false;
				}
			});
		}
	}

}
