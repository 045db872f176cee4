/*
 * Relative layout whose constructors each prepare two 500 ms animations from the given context: a
 * slide-in entering from the right and a slide-out leaving to the right. Both are kept in
 * package-visible fields for later use, and the class adds no touch, paging or visibility
 * behaviour of its own.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

public class PhotoGalleryWithToggleRelativeLayout extends RelativeLayout {

	private DeactivableViewPager pager;

	Animation inAnimation;
	Animation outAnimation;

	private Context context;

	public PhotoGalleryWithToggleRelativeLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryWithToggleRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAnimations();
	}

	public PhotoGalleryWithToggleRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initAnimations();
	}

	private void initAnimations() {
		inAnimation = AnimationUtils.makeInAnimation(context, false);
		inAnimation.setDuration(500);

		outAnimation = AnimationUtils.makeOutAnimation(context, true);
		outAnimation.setDuration(500);
	}
}
