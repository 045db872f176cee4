package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling can be switched off (while downloads run). Taps still reach the rows;
 * only the moves that would scroll the list are dropped.
 */
public class ScrollDisabledListView extends ListView {

	private boolean enabledScroll = true;

	public ScrollDisabledListView(Context context) {
		super(context);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEnabledScroll(boolean enabledScroll) {
		this.enabledScroll = enabledScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!enabledScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
