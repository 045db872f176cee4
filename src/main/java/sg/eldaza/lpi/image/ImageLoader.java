package sg.eldaza.lpi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazy thumbnail loader: DisplayImage shows a cached bitmap at once, or loads the image on a
 * worker thread (from an http(s) URL or from a file path) and shows it when it arrives, unless
 * the ImageView has been given another image in the meantime. Images are scaled down so they
 * just cover the requested size (in dp; 0 leaves that side free) and kept in memory until
 * clearCache.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private final int requiredWidth;
	private final int requiredHeight;
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, int width, int height) {
		float density = context.getResources().getDisplayMetrics().density;
		this.requiredWidth = (int) (width * density);
		this.requiredHeight = (int) (height * density);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.clear();
	}

	private Bitmap load(String url) {
		try {
			InputStream in = url.startsWith("http://") || url.startsWith("https://") ? new URL(url).openStream()
					: new FileInputStream(url);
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
			// Halve while the image still covers the requested size.
			options.inSampleSize = 1;
			while ((requiredWidth > 0 || requiredHeight > 0)
					&& options.outWidth / (options.inSampleSize * 2) >= requiredWidth
					&& options.outHeight / (options.inSampleSize * 2) >= requiredHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				return null;
			}
			float scale = Math.max(requiredWidth / (float) bitmap.getWidth(), requiredHeight / (float) bitmap.getHeight());
			if (scale > 0 && scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "Cannot load " + url, e);
			return null;
		}
	}
}
