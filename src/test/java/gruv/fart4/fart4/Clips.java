package gruv.fart4.fart4;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: clip durations for the host, and what a sound manager's SoundPool played.
 */
final class Clips {
	/** Gives every clip this duration, which MediaPlayer lacks under Robolectric. */
	static void lasting(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	static SoundPool pool(MySoundManager manager) {
		SoundPlayer player = ReflectionHelpers.getField(manager, "player");
		return ReflectionHelpers.getField(player, "pool");
	}

	/**
	 * Completes the load of the clip, waiting up to 2 s for a player thread to ask for it, and
	 * tells whether it then sounded.
	 */
	static boolean played(MySoundManager manager, int resId) throws InterruptedException {
		SoundPool pool = pool(manager);
		for (int wait = 0; wait < 200; wait++) {
			try {
				shadowOf(pool).notifyResourceLoaded(resId, true);
				break;
			} catch (IllegalArgumentException notLoadedYet) {
				Thread.sleep(10);
			}
		}
		for (int wait = 0; wait < 200 && !shadowOf(pool).wasResourcePlayed(resId); wait++)
			Thread.sleep(10);
		return shadowOf(pool).wasResourcePlayed(resId);
	}
}
