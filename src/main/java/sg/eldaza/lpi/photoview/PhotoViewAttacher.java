package sg.eldaza.lpi.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.List;

import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPO;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO;

/**
 * Pinch-zoom and drag for the site map ImageView, done with the image matrix, with marker views
 * that stay over their points of the image. The image is first fitted into the view (centred);
 * zoom goes from MIN_SCALE to MAX_SCALE times that. Each marker's tag is a NewProjectSiteMapPoiPO
 * whose x and y are a point on the bitmap (in bitmap pixels, bitmapWidth x bitmapHeight); the
 * marker is centred on that point as the image moves. A marker's popup (NewProjectSiteMapPoiPopupPO)
 * is placed beside its marker while it is hidden, so it opens next to the marker.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private ImageView imageView;
	private List<View> markers;
	private int bitmapWidth;
	private int bitmapHeight;

	/** fits the drawable into the view */
	private final Matrix baseMatrix = new Matrix();
	/** the zoom and pan on top of the fit */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();

	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean resetLast;

	private int lastWidth, lastHeight;
	private Drawable lastDrawable;

	public PhotoViewAttacher(ImageView imageView, List<View> markers, int bitmapWidth, int bitmapHeight) {
		this.imageView = imageView;
		this.markers = markers;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
						factor = newScale / getScale();
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		update();
	}

	/**
	 * Zooms to scale (times the fitted size) around the focus point (view coordinates).
	 */
	public void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Fits the current drawable into the view's current size and drops zoom and pan.
	 */
	private void update() {
		Drawable drawable = imageView.getDrawable();
		lastDrawable = drawable;
		lastWidth = imageView.getWidth();
		lastHeight = imageView.getHeight();
		if (drawable == null || lastWidth == 0 || lastHeight == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, lastWidth, lastHeight), Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		checkAndDisplayMatrix();
	}

	/**
	 * The view got its size, a new size or a new image.
	 */
	@Override
	public void onGlobalLayout() {
		if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight
				|| imageView.getDrawable() != lastDrawable) {
			update();
		} else {
			// the markers may have been laid out (or added) since they were last placed
			positionMarkers();
		}
	}

	/**
	 * Keeps the image on screen (a side larger than the view leaves no gap, a smaller one is
	 * centred), then shows it and moves the markers.
	 */
	private void checkAndDisplayMatrix() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		suppMatrix.postTranslate(correction(rect.left, rect.right, imageView.getWidth()),
				correction(rect.top, rect.bottom, imageView.getHeight()));

		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
		positionMarkers();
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

	/**
	 * Centres each marker on its image point, in its parent's coordinates.
	 */
	private void positionMarkers() {
		Drawable drawable = imageView.getDrawable();
		if (markers == null || drawable == null) {
			return;
		}
		// bitmap pixels to drawable units (they differ when the bitmap is density-scaled)
		float toDrawableX = bitmapWidth > 0 ? (float) drawable.getIntrinsicWidth() / bitmapWidth : 1f;
		float toDrawableY = bitmapHeight > 0 ? (float) drawable.getIntrinsicHeight() / bitmapHeight : 1f;
		int[] imageLocation = new int[2];
		imageView.getLocationInWindow(imageLocation);
		int[] parentLocation = new int[2];

		for (View marker : markers) {
			if (!(marker.getTag() instanceof NewProjectSiteMapPoiPO)) {
				continue;
			}
			NewProjectSiteMapPoiPO poi = (NewProjectSiteMapPoiPO) marker.getTag();
			if (StringUtil.isNullOrEmpty(poi.getX()) || StringUtil.isNullOrEmpty(poi.getY())) {
				continue;
			}
			float[] point = new float[] { Float.parseFloat(poi.getX()) * toDrawableX,
					Float.parseFloat(poi.getY()) * toDrawableY };
			drawMatrix.mapPoints(point);

			float offsetX = 0;
			float offsetY = 0;
			if (marker.getParent() instanceof View) {
				((View) marker.getParent()).getLocationInWindow(parentLocation);
				offsetX = imageLocation[0] - parentLocation[0];
				offsetY = imageLocation[1] - parentLocation[1];
			}
			float markerX = point[0] + offsetX - marker.getWidth() / 2f;
			float markerY = point[1] + offsetY - marker.getHeight() / 2f;
			marker.setX(markerX);
			marker.setY(markerY);

			if (poi instanceof NewProjectSiteMapPoiPopupPO) {
				View popup = ((NewProjectSiteMapPoiPopupPO) poi).getPopupMenu();
				// A shown popup stays where it is (it may have been dragged).
				if (popup != null && popup.getVisibility() != View.VISIBLE) {
					popup.setX(markerX + marker.getWidth());
					popup.setY(markerY);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			resetLast = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the followed finger may change; start again from the next move
			resetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!resetLast && !scaleDetector.isInProgress()) {
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				checkAndDisplayMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			resetLast = false;
			break;
		}
		return true;
	}
}
