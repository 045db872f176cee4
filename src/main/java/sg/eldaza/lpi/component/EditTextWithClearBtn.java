package sg.eldaza.lpi.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear "x" at its right end. The "x" shows only while there is text, and a tap
 * on it empties the field (text watchers see the change like any other edit).
 */
public class EditTextWithClearBtn extends EditText {

	private Drawable clearDrawable;

	public EditTextWithClearBtn(Context context) {
		super(context);
		init();
	}

	public EditTextWithClearBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithClearBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Sized to the text line so the field keeps its height.
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		showClearButton(getText().length() > 0);

		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearButton(s.length() > 0);
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClearButton(boolean show) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] == clearDrawable && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
