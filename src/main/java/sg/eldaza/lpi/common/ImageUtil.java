package sg.eldaza.lpi.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap helpers. The URL methods block while they download, so they must run on a worker
 * thread; they return null when the download or the decoding fails.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";
	/** The screen shot is shrunk by this factor before blurring, which also softens it. */
	private static final int BLUR_SHRINK = 4;
	private static final int BLUR_RADIUS = 3;

	/**
	 * Draws view, as laid out now, onto a white bitmap of the same size.
	 */
	public static Bitmap getBitmapFromView(Context context, View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * A blurred copy of screenShot, of the same size, used behind pop-ups. It touches no view, so
	 * it may run on a worker thread.
	 */
	public static Bitmap getBlurredScreenShot(Context context, Bitmap screenShot) {
		int w = Math.max(1, screenShot.getWidth() / BLUR_SHRINK);
		int h = Math.max(1, screenShot.getHeight() / BLUR_SHRINK);
		Bitmap small = Bitmap.createScaledBitmap(screenShot, w, h, true);
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs the rows and writes them transposed, so two passes blur both directions.
		for (int i = 0; i < 2; i++) {
			boxBlurTransposed(pixels, temp, w, h, BLUR_RADIUS);
			boxBlurTransposed(temp, pixels, h, w, BLUR_RADIUS);
		}
		small = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createScaledBitmap(small, screenShot.getWidth(), screenShot.getHeight(), true);
	}

	/**
	 * Averages each pixel of every row of src with its radius neighbours on either side (the edge
	 * pixel repeats past the ends) and stores row y, column x at dst[x * h + y].
	 */
	private static void boxBlurTransposed(int[] src, int[] dst, int w, int h, int radius) {
		int n = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
				int out = src[row + Math.max(x - radius, 0)];
				int in = src[row + Math.min(x + radius + 1, w - 1)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	public static Drawable getBitmapDrawableFromURL(Context context, String url) {
		Bitmap bitmap = getBitmapFromURL(context, url);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Downloads an image, scaled down (by a power of two) towards the screen size.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return download(url, dm.widthPixels, dm.heightPixels);
	}

	public static Bitmap getBitmapFromURL(Context context, String url) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return download(url, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Downloads an image at its full size.
	 */
	public static Bitmap getBitmapFromURLWithoutScaleDown(Context context, String url) {
		return download(url, 0, 0);
	}

	/**
	 * Decodes an image file, scaled down (by a power of two) towards width x height.
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(Context context, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap of a BitmapDrawable, otherwise the drawable drawn at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

	/**
	 * Downloads url and decodes it, halving it while it stays at least reqWidth x reqHeight; 0 for
	 * both keeps the full size.
	 */
	private static Bitmap download(String url, int reqWidth, int reqHeight) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.e(TAG, "Cannot load " + url, e);
			return null;
		}
	}

	private static int getSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}
}
