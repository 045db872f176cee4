package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of the sold units table's content. It reports every scroll to its
 * listener, which keeps the other part of the table in step.
 */
public class MgtViewSoldUnitsContentHScrollView extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(MgtViewSoldUnitsContentHScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener = null;

	public MgtViewSoldUnitsContentHScrollView(Context context) {
		super(context);
	}

	public MgtViewSoldUnitsContentHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MgtViewSoldUnitsContentHScrollView(Context context, AttributeSet attrs, int defStyle) {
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
