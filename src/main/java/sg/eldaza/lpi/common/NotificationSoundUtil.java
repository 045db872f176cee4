/*
 * Plays a sound from the app's raw resources through one MediaPlayer held in a static field and
 * reused across calls. A new call stops any sound that is playing and starts the new one. Playback
 * errors are logged and swallowed, so the caller never sees them.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class NotificationSoundUtil {
	
	private static MediaPlayer player;

	public static void playSound(Context ctx, String sound) {
		
	    if (player == null) {
	        player = new MediaPlayer();
	    }
	    
	    // The name must contain a dot: the text before the first dot names the raw resource, so
	    // "chime.mp3" becomes "chime". With no dot, indexOf returns -1 and substring throws, and
	    // this exception is not caught.
	    String filename = sound.substring(0,sound.indexOf("."));
	    Log.i("Activity Notification filename", filename);
	    Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/" + filename);
	    Log.i("Activity Notification uri", uri.toString());
	    
	    try {
	        // A sound still playing is stopped and its player released, and a fresh player takes
	        // the static field, so the new sound replaces the old one.
	        if (player.isPlaying()) {
	            player.stop();
	            player.release();
	            player = new MediaPlayer();
	        }
	        // Reset returns the player to the idle state, which setDataSource needs when the
	        // player has been used before.
	        player.reset();
	        player.setDataSource(ctx, uri);
	        player.prepare();
	        player.start();
	        // On completion the player is stopped and reset, which leaves it ready to be given a
	        // new data source by the next call.
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                Log.i("Completion Listener", "Song Complete");
	                mp.stop();
	                mp.reset();
	            }
	        });
	    } catch (IllegalArgumentException e) {
	        Log.e("error", "error 1", e);
	    } catch (SecurityException e) {
	    	Log.e("error", "error 1", e);
	    } catch (IllegalStateException e) {
	    	Log.e("error", "error 1", e);
	    } catch (IOException e) {
	    	Log.e("error", "error 1", e);
	    }
	}
}
