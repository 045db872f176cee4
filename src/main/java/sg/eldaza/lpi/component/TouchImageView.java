package sg.eldaza.lpi.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for the photo galleries: the photo is fitted into the view, can be zoomed with two
 * fingers (up to MAX_SCALE times the fitted size) and, while zoomed, panned with one finger. While
 * the photo is zoomed the gallery's pager stops paging, so drags pan the photo; back at the fitted
 * size the pager pages again.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	/** Zoom relative to the fitted size. */
	private float saveScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean resetLast = true;
	private DeactivableViewPager pager;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
				factor = newScale / saveScale;
				saveScale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				updatePaging();
				return true;
			}
		});
	}

	/**
	 * The pager whose paging is switched off while this image is zoomed.
	 */
	public void setPager(DeactivableViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the photo to fit the view, centred, and drops any zoom.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || matrix == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		saveScale = 1f;
		setImageMatrix(matrix);
		updatePaging();
	}

	/**
	 * Keeps the photo on screen: a side larger than the view may not leave a gap at its edges, a
	 * side smaller than the view is centred.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
	}

	private static float correction(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void updatePaging() {
		if (pager != null) {
			pager.setPagingEnabled(saveScale <= MIN_SCALE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (saveScale > MIN_SCALE && getParent() != null) {
			// a zoomed photo keeps the drag even in a pager without setPager
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			resetLast = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that is followed may change; start again from the next move
			resetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!resetLast && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixTranslation();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			resetLast = false;
			break;
		}
		return true;
	}
}
