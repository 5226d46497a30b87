package gruv.fart4.fart4;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: clip durations for the host, and what a sound manager's SoundPool played.
 */
final class Clips {
	/** Gives every clip this duration, which MediaPlayer lacks under Robolectric. */
	static void lasting(int millis) {
		// Applies to every data source, whichever clip it is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	static SoundPool pool(MySoundManager manager) {
		// Reads private fields by name, so renaming player or pool breaks these helpers.
		SoundPlayer player = ReflectionHelpers.getField(manager, "player");
		return ReflectionHelpers.getField(player, "pool");
	}

	/**
	 * Completes the clip's load once a player has asked for it, and tells whether the clip then
	 * sounded within 1 s.
	 */
	static boolean played(MySoundManager manager, int resId) throws InterruptedException {
		ShadowSoundPool pool = shadowOf(pool(manager));
		// 100 tries 10 ms apart give about 1 s.
		for (int wait = 0; wait < 100; wait++) {
			try {
				// Throws until some player has asked for the clip, so the loop tries again.
				pool.notifyResourceLoaded(resId, true);
			} catch (IllegalArgumentException notLoadedYet) {
			}
			if (pool.wasResourcePlayed(resId))
				return true;
			Thread.sleep(10);
		}
		return false;
	}
}
