package sg.eldaza.lpi.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel. It shows VISIBLE_ITEMS items of its adapter with the current one in the
 * middle; dragging or flinging turns it and it settles on the item nearest the centre. Every change
 * of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	/** Shade over the top and bottom items */
	private static final int[] SHADOWS_COLORS = new int[] { 0x99333333, 0x00AAAAAA, 0x00AAAAAA };

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** How far the wheel is turned past the current item, in pixels (positive: towards later items). */
	private int scrollingOffset = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Holds the item views that are drawn; rebuilt around the current item. */
	private LinearLayout itemsLayout;
	private int firstItem;
	private int lastItem;
	private int builtWidth;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean justifying;
	private boolean touching;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	private Paint centerPaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				if (justifying) {
					// a turn to a set item is cut short: show that item at once
					justifying = false;
					scrollingOffset = 0;
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				justifying = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postInvalidateOnAnimation();
				return true;
			}
		});
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		centerPaint = new Paint();
		centerPaint.setColor(0x700000F0);
		centerPaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// the new adapter may have fewer items
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			int old = currentItem;
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
			if (currentItem != old) {
				notifyChangingListeners(old, currentItem);
			}
		}
		scrollingOffset = 0;
		itemsLayout = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes item index the current one (clamped to the adapter's items). The value changes at once;
	 * animated only lets the wheel turn to it on screen.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		scroller.forceFinished(true);
		justifying = false;
		if (animated && itemHeight > 0) {
			// drawn from where the old item was, then turned to the new one
			scrollingOffset += (old - index) * itemHeight;
			startJustify();
		} else {
			scrollingOffset = 0;
		}
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Turns the wheel by delta pixels; passing an item's middle makes the next one current. It does
	 * not turn past the first or the last item.
	 */
	private void doScroll(int delta) {
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int items = scrollingOffset / itemHeight;
		int pos = currentItem + items;
		int rest = scrollingOffset - items * itemHeight;
		if (rest > itemHeight / 2) {
			pos++;
			rest -= itemHeight;
		} else if (rest < -itemHeight / 2) {
			pos--;
			rest += itemHeight;
		}
		if (pos < 0 || (pos == 0 && rest < 0)) {
			pos = 0;
			rest = 0;
		}
		if (pos > count - 1 || (pos == count - 1 && rest > 0)) {
			pos = Math.max(0, count - 1);
			rest = 0;
		}
		scrollingOffset = rest;
		int old = currentItem;
		if (pos != old) {
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
	}

	/**
	 * Lets the wheel settle on the current item: the offset runs down to 0 without changing items.
	 */
	private void startJustify() {
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (justifying) {
				scrollingOffset += delta;
				invalidate();
			} else if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postInvalidateOnAnimation();
				return;
			}
		}
		if (justifying && scroller.isFinished()) {
			justifying = false;
			scrollingOffset = 0;
			invalidate();
		} else if (!justifying && scroller.isFinished() && scrollingOffset != 0 && !touching) {
			// a fling ended between two items
			startJustify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		touching = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
		gestureDetector.onTouchEvent(event);
		if (!touching && scroller.isFinished()) {
			startJustify();
		}
		return true;
	}

	/**
	 * Builds the item views from one before the first visible item to one after the last (further
	 * while the wheel is being turned by more than an item), with empty items beyond the ends, and
	 * measures them to width. Kept until the range or the width changes.
	 */
	private void buildItems(int width) {
		int offItems = itemHeight > 0 ? scrollingOffset / itemHeight : 0;
		int first = currentItem - VISIBLE_ITEMS / 2 - 1 + Math.min(0, offItems);
		int last = currentItem + VISIBLE_ITEMS / 2 + 1 + Math.max(0, offItems);
		if (itemsLayout != null && first == firstItem && last == lastItem && width == builtWidth) {
			return;
		}
		firstItem = first;
		lastItem = last;
		builtWidth = width;
		itemsLayout = new LinearLayout(getContext());
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		int count = viewAdapter.getItemsCount();
		for (int i = first; i <= last; i++) {
			View view = i >= 0 && i < count ? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter.getEmptyItem(null, itemsLayout);
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (viewAdapter != null) {
			buildItems(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() : 0);
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		buildItems(getWidth() - getPaddingLeft() - getPaddingRight());
		int centerTop = (getHeight() - itemHeight) / 2;

		// the current item's middle sits at the centre, moved by the turn in progress
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), centerTop - (currentItem - firstItem) * itemHeight - scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// the selection band
		canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, centerPaint);

		int shadowHeight = itemHeight * (VISIBLE_ITEMS / 2);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
