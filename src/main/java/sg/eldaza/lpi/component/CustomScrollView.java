package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A container that scrolls its content both ways (drag and fling) and, when zoomable, reports
 * two-finger pinches as a scale to its delegate. The delegate does the scaling itself (it scales
 * the content with a pivot at its top-left corner), so the scrollable extent is taken from the
 * children's scaled size. Scroll positions go to the delegate in unzoomed content coordinates, so
 * frozen headers scaled by the same factor can scroll to the same values.
 */
public class CustomScrollView extends FrameLayout {

	public interface CustomScrollViewDelegate {
		/**
		 * The content scrolled to x, y (unzoomed content coordinates).
		 */
		void scrollPositionChanged(int x, int y, CustomScrollView view);

		/**
		 * A pinch changed the zoom to scale (1 = unzoomed).
		 */
		void zoomToScale(float scale);
	}

	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 2f;

	public CustomScrollViewDelegate delegate;

	private boolean zoomable = false;
	private float scale = 1f;

	private ScaleGestureDetector scaleDetector;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float lastX, lastY;
	private boolean resetLast;
	private boolean dragging;

	public CustomScrollView(Context context) {
		super(context);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				if (newScale == scale) {
					return true;
				}
				// keep the content point under the fingers in place
				float contentX = (getScrollX() + detector.getFocusX()) / scale;
				float contentY = (getScrollY() + detector.getFocusY()) / scale;
				scale = newScale;
				if (delegate != null) {
					delegate.zoomToScale(scale);
				}
				scrollToClamped(Math.round(contentX * scale - detector.getFocusX()),
						Math.round(contentY * scale - detector.getFocusY()));
				return true;
			}
		});
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	/**
	 * Back to unzoomed, scrolled to the top-left corner.
	 */
	public void resetScaleSize() {
		scroller.forceFinished(true);
		scale = 1f;
		if (delegate != null) {
			delegate.zoomToScale(scale);
		}
		scrollTo(0, 0);
	}

	/**
	 * The content may be larger than this view both ways, so children are measured without a
	 * limit unless they ask for an exact size.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		child.measure(childMeasureSpec(lp.width), childMeasureSpec(lp.height));
	}

	private static int childMeasureSpec(int size) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private int getMaxScrollX() {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			contentWidth = Math.max(contentWidth, Math.round(child.getLeft() + child.getWidth() * child.getScaleX()));
		}
		return Math.max(0, contentWidth + getPaddingRight() - getWidth());
	}

	private int getMaxScrollY() {
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			contentHeight = Math.max(contentHeight, Math.round(child.getTop() + child.getHeight() * child.getScaleY()));
		}
		return Math.max(0, contentHeight + getPaddingBottom() - getHeight());
	}

	private void scrollToClamped(int x, int y) {
		scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (delegate != null) {
			delegate.scrollPositionChanged(Math.round(l / scale), Math.round(t / scale), this);
		}
	}

	/**
	 * Taps go to the content; a drag past the touch slop, or a second finger when zoomable, is
	 * taken over by this view.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (zoomable) {
			scaleDetector.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			resetLast = false;
			dragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (zoomable) {
				resetLast = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (zoomable) {
			scaleDetector.onTouchEvent(ev);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			resetLast = false;
			dragging = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the followed finger may change; start again from the next move
			resetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			if (!resetLast && !scaleDetector.isInProgress()) {
				float dx = lastX - x;
				float dy = lastY - y;
				if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					dragging = true;
				}
				if (dragging) {
					scrollToClamped(Math.round(getScrollX() + dx), Math.round(getScrollY() + dy));
				}
			}
			if (dragging || resetLast) {
				lastX = x;
				lastY = y;
			}
			resetLast = false;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int vx = (int) velocityTracker.getXVelocity();
			int vy = (int) velocityTracker.getYVelocity();
			if (dragging && (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)) {
				scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
				postInvalidateOnAnimation();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToClamped(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
