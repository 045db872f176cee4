/*
 * Full-screen photo gallery overlay: callers fill the static photos array, then showGallery or
 * showGalleryOfUpdElevation builds one zoomable TouchImageView per bitmap into the pager and turns
 * the back label into a close button. Child views are found by populateView, which runs on every
 * layout pass and walks nested RelativeLayouts to pick up the pager, back label, description label
 * and top bar by type and id. Closing through hide(boolean) hides the view and clears photos, so
 * photos must be set again before the next show. The fragment and projDetFrag set by callers are
 * used on close to restore the screens behind.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;
import sg.eldaza.lpi.fragment.BaseFragment;

public class PhotoGalleryRelativeLayout extends RelativeLayout {
	/**
	 * Shared across instances and cleared by hide(boolean).
	 */
	public static Bitmap[] photos;
	public static Bitmap[] thumbnails;

	/**
	 * Static and reassigned by every instance's populateView.
	 */
	public static TextView backTV;
	private TextView descriptionTV;
	private DeactivableViewPager pager;
	private List<View> photoViews;
	private boolean inMainScreen = false;
	private RelativeLayout rl_top;
	private int photoIdx;

	Animation inAnimation;
	Animation outAnimation;

	Context context;
	private BaseFragment fragment;
	private View projDetFrag;

	public void setProjDetFrag(View projDetFrag) {
		this.projDetFrag = projDetFrag;
	}

	public PhotoGalleryRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initAnimations();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-scanning after each layout keeps the child references current; populateView only
		// assigns fields, so repeated passes add no views.
		populateView(this);
	}

	private void populateView(RelativeLayout extView) {
		for (int i = 0; i < extView.getChildCount(); i++) {
			View view = extView.getChildAt(i);
			if (view instanceof DeactivableViewPager) {
				pager = (DeactivableViewPager) view;
			}

			if (view instanceof TextView) {
				if (view.getId() == R.id.textView_galleryBack) {
					backTV = ((TextView) view);
				} else if (view.getId() == R.id.textView_description) {
					descriptionTV = (TextView) view;
				}
			} else if (view instanceof RelativeLayout) {
				// rl_top keeps only the first match, while the other references take the last
				// match found in this depth-first walk.
				if (rl_top == null
						&& view.getId() == R.id.relativeLayout_top) {
					rl_top = ((RelativeLayout) view);
				}

				populateView((RelativeLayout) view);
			}
		}
	}

	public void showGalleryOfUpdElevation() {
		backTV.setClickable(true);
		backTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hide(true);
				if(fragment!=null)
					fragment.showMainScreen(inMainScreen);
				// Closing brings back the update popup that showGalleryOfUpdElevation(boolean)
				// hid.
				projDetFrag.findViewById(R.id.relativeLayout_updatePopup)
						.setVisibility(View.VISIBLE);
			}
		});

		photoViews = new ArrayList<View>();
		for (Bitmap photo : photos) {
			TouchImageView iv = new TouchImageView(context);
			iv.setImageBitmap(photo);
			iv.setPager(pager);
			photoViews.add(iv);
		}

		// If no layout pass has run yet, the children are scanned now so the pager exists before
		// the adapter is set.
		if (pager == null) {
			populateView(this);
		}
		pager.setAdapter(new SimplePagerAdapter(photoViews));
		pager.setCurrentItem(photoIdx);
	}

	public void showGallery() {
		backTV.setClickable(true);
		backTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hide(true);
				fragment.showMainScreen(inMainScreen);
				projDetFrag.findViewById(R.id.relativelayout_content)
						.setVisibility(View.VISIBLE);
				projDetFrag.findViewById(R.id.imageView_npmBg)
						.setVisibility(View.VISIBLE);
			}
		});

		projDetFrag.findViewById(R.id.imageView_npmBg).setVisibility(
				View.VISIBLE);
		photoViews = new ArrayList<View>();
		for (Bitmap photo : photos) {
			TouchImageView iv = new TouchImageView(context);
			iv.setImageBitmap(photo);
			iv.setPager(pager);
			photoViews.add(iv);
		}

		pager.setAdapter(new SimplePagerAdapter(photoViews));
		pager.setCurrentItem(photoIdx);
	}

	public void hideBack() {
		backTV.setVisibility(View.GONE);
		rl_top.setVisibility(View.GONE);
	}

	/**
	 * Enter slides in from the right, exit slides out to the right, 500 ms each; the
	 * overrideDefault methods can replace them.
	 */
	private void initAnimations() {
		inAnimation = AnimationUtils.makeInAnimation(context, false);
		inAnimation.setDuration(500);

		outAnimation = AnimationUtils.makeOutAnimation(context, true);
		outAnimation.setDuration(500);
	}

	/**
	 * show() and hide() act only when the visibility actually changes, and both animate.
	 */
	public void show() {
		if (!isVisible()) {
			show(true);
		}
	}

	/**
	 * Shows the gallery and hides the update popup in the project detail view; the back button's
	 * action reverses this.
	 */
	public void showGalleryOfUpdElevation(boolean withAnimation) {
		if (withAnimation) {
			startAnimation(inAnimation);
		}
		setVisibility(View.VISIBLE);
		projDetFrag.findViewById(R.id.relativeLayout_updatePopup).setVisibility(
				View.GONE);
	}

	public void show(boolean withAnimation) {
		if (withAnimation) {
			startAnimation(inAnimation);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (isVisible()) {
			hide(true);
		}
	}

	public void hide(boolean withAnimation) {
		if (withAnimation) {
			startAnimation(outAnimation);
		}
		setVisibility(View.GONE);
		photos = null;
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void clearCache() {
	}

	public void overrideDefaultInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void overrideDefaultOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	public BaseFragment getFragment() {
		return fragment;
	}

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public boolean isInMainScreen() {
		return inMainScreen;
	}

	public void setInMainScreen(boolean inMainScreen) {
		this.inMainScreen = inMainScreen;
	}

	public void setDescription(String desc) {
		descriptionTV.setText(desc);
	}

}
