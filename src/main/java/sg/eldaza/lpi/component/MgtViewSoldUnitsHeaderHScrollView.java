package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the sold units table's header. It reports every scroll to its
 * listener, which keeps the other part of the table in step.
 */
public class MgtViewSoldUnitsHeaderHScrollView extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(MgtViewSoldUnitsHeaderHScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener = null;

	public MgtViewSoldUnitsHeaderHScrollView(Context context) {
		super(context);
	}

	public MgtViewSoldUnitsHeaderHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MgtViewSoldUnitsHeaderHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
