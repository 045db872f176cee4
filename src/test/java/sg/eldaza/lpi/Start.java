package sg.eldaza.lpi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest.permission;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.backend.StandInServer;

/**
 * The start: does the host's part for the app. It starts the stand-in backend, grants what a
 * device grants at install, launches MainActivity as the launcher does, and saves the screen as
 * target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				permission.INTERNET, permission.ACCESS_NETWORK_STATE, permission.ACCESS_WIFI_STATE,
				permission.WAKE_LOCK, Manifest.permission.C2D_MESSAGE, Manifest.permission.MAPS_RECEIVE);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		save(activity.getWindow().getDecorView(), new File("target/screen.png"));
	}

	static void save(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
