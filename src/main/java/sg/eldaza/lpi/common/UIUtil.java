package sg.eldaza.lpi.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class UIUtil {

	private static final int ANIMATION_DURATION = 300;

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * An alert with an OK button that only closes it. It is created, not shown.
	 */
	public static AlertDialog getAlertDialog(Context context, String title, String message) {
		return getAlertDialogBuilder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	public static AlertDialog getAlertDialogWithoutTitle(Context context, String message) {
		return getAlertDialog(context, null, message);
	}

	/**
	 * An indeterminate progress dialog without text. It is created, not shown.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		return dialog;
	}

	public static ProgressDialog getProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = getProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static float getPxFromDp(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Detaches the background drawables of view and all its descendants and empties every view
	 * group (adapter views excepted), so a discarded screen holds no bitmaps.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * Adds delta to the red, green and blue of everything the drawable draws; a negative delta
	 * darkens it, e.g. -50 for a pressed state.
	 */
	public static void changeBrightness(Drawable drawable, int delta) {
		drawable.setColorFilter(new ColorMatrixColorFilter(new float[] {
				1, 0, 0, 0, delta,
				0, 1, 0, 0, delta,
				0, 0, 1, 0, delta,
				0, 0, 0, 1, 0 }));
	}

	/**
	 * Hides the soft keyboard of the activity's window, whichever view has the focus.
	 */
	public static void hideKeyboard(Activity activity) {
		View focused = activity.getCurrentFocus();
		KeyboardUtil.hideKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
	}

	/**
	 * Shows view by growing its height from 0 to its natural height.
	 */
	public static void expand(final View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(ANIMATION_DURATION);
		view.startAnimation(animation);
	}

	/**
	 * Hides view (GONE) by shrinking its height to 0; the layout height is given back afterwards
	 * so a later expand measures it afresh.
	 */
	public static void collapse(final View view) {
		final int initialHeight = view.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				}
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(ANIMATION_DURATION);
		view.startAnimation(animation);
	}

	/**
	 * A transparent, full-width gap of 8dp, used between rows stacked in a LinearLayout.
	 */
	public static View createTransparentSpace(Context context) {
		View space = new View(context);
		space.setBackgroundColor(Color.TRANSPARENT);
		space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) getPxFromDp(context, 8)));
		return space;
	}
}
