// Stand-in for SlidingMenuActivity of the SlidingMenu library (com.slidingmenu.lib, not served by
// any registry we reach): an Activity whose window holds a "behind" view (the menu, set with
// setBehindContentView) under the "above" view (the content, set with setContentView). When the
// menu shows, the above view slides right so that the behind view shows on the left, leaving
// behindOffset pixels of the above view in sight; a tap on that part slides it back. Both views
// are in the window, so findViewById finds views of either. No drag gesture.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenuActivity extends Activity {
	private SlidingLayout mLayout;
	private View mAbove;
	private View mBehind;
	private volatile int mBehindOffset;
	private volatile float mBehindScrollScale;
	private volatile boolean mMenuShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new SlidingLayout(this);
		super.setContentView(mLayout);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mLayout, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (mAbove != null) {
			mLayout.removeView(mAbove);
		}
		mAbove = view;
		mLayout.addView(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mLayout, false));
	}

	public void setBehindContentView(View view) {
		if (mBehind != null) {
			mLayout.removeView(mBehind);
		}
		mBehind = view;
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		// Index 0, so the above view is drawn over it.
		mLayout.addView(view, 0);
	}

	public View getMenuView() {
		return mBehind;
	}

	/**
	 * The width in pixels of the part of the above view left in sight while the menu shows. It
	 * may be set from any thread.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mLayout.post(mRelayout);
	}

	/**
	 * How far the hidden menu lies to the left, as a share of its width (0 = right under the
	 * content, 1 = a full width to the left).
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		mLayout.post(mRelayout);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showAbove();
		} else {
			showBehind();
		}
	}

	public void showAbove() {
		setMenuShowing(false);
	}

	public void showBehind() {
		setMenuShowing(true);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		if (mBehind != null) {
			mBehind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		}
		mLayout.requestLayout();
	}

	private final Runnable mRelayout = new Runnable() {
		@Override
		public void run() {
			mLayout.requestLayout();
		}
	};

	private class SlidingLayout extends ViewGroup {

		SlidingLayout(Context context) {
			super(context);
		}

		private int getBehindWidth(int width) {
			return Math.max(0, width - mBehindOffset);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			if (mBehind != null) {
				mBehind.measure(MeasureSpec.makeMeasureSpec(getBehindWidth(width), MeasureSpec.EXACTLY), heightSpec);
			}
			if (mAbove != null) {
				mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			int behindWidth = getBehindWidth(width);
			if (mBehind != null) {
				int left = mMenuShowing ? 0 : -(int) (behindWidth * mBehindScrollScale);
				mBehind.layout(left, 0, left + behindWidth, height);
			}
			if (mAbove != null) {
				int left = mMenuShowing ? behindWidth : 0;
				mAbove.layout(left, 0, left + width, height);
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return mMenuShowing && mAbove != null && ev.getX() >= mAbove.getLeft();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (!mMenuShowing || mAbove == null || ev.getX() < mAbove.getLeft()) {
				return false;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showAbove();
			}
			return true;
		}
	}
}
