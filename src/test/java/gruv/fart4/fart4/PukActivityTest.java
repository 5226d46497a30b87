/*
 * Checks the sound board. A tap selects and plays its clip and shows the down arrow until the
 * clip's duration has passed. Durations are measured once and then read back from the Settings
 * preferences. Rapid taps are refused with a single toast. A clip that is playing is not
 * restarted, and a seventeenth clip playing at once is refused.
 */
package gruv.fart4.fart4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PukActivityTest {
	private static Drawable topDrawable(PukActivity board, int index) {
		// Index 1 of the compound drawables is the top one, where the arrow is shown.
		return board.buttons[index].getCompoundDrawables()[1];
	}

	@Test
	public void tapPlaysItsClipAndShowsTheDownArrowUntilItEnds() throws Exception {
		Clips.lasting(300);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.selectSound).performClick();
		PukActivity board = (PukActivity) Robolectric.buildActivity(PukActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Taken before the tap; the later assertSame needs getUpDrawable to hand back this same
		// object.
		Drawable up = board.getUpDrawable(16, board.buttonSize);

		board.buttons[16].performClick();
		assertEquals(16, board.selectedIndex);
		assertNotSame(up, topDrawable(board, 16));
		assertTrue(Clips.played(board.soundManager, R.raw.f0));

		// Advancing the main looper by the 300 ms clip duration runs the posted task that restores
		// the up arrow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertSame(up, topDrawable(board, 16));
	}

	@Test
	public void durationsAreMeasuredOnceAndThenReadBack() {
		Clips.lasting(300);
		Robolectric.buildActivity(PukActivity.class).setup();
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		assertEquals(300, settings.getLong("duration0", 0));
		// Index 119 is the last clip, so both ends of the range were measured and stored.
		assertEquals(300, settings.getLong("duration119", 0));

		Clips.lasting(900);
		// The new 900 ms duration is ignored because the second board reads 300 from the
		// preferences instead of measuring again.
		assertEquals(300, Robolectric.buildActivity(PukActivity.class).setup().get().durations[119]);
	}

	@Test
	public void quickTapsAreRefusedWithAToastAtMostEvery3Seconds() throws Exception {
		Clips.lasting(300);
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		Drawable up = board.getUpDrawable(0, board.buttonSize);
		// Three taps with no pause: the second keeps its up arrow because it was refused, and the
		// third is refused without a second toast.
		board.buttons[0].performClick();
		board.buttons[1].performClick();
		board.buttons[2].performClick();

		assertSame(up, topDrawable(board, 1));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(board.getString(R.string.tooQuicklyClick), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayingClipIsNotRestartedAndA17thClipIsRefused() throws Exception {
		Clips.lasting(10000);
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		Drawable up = board.getUpDrawable(0, board.buttonSize);
		board.buttons[0].performClick();
		assertTrue(Clips.played(board.soundManager, R.raw.m1));
		// Each 110 ms sleep spaces the taps so they are not refused as too quick, which keeps the
		// toast count at zero.
		Thread.sleep(110);
		board.buttons[0].performClick();
		Thread.sleep(200);
		assertEquals(0, ShadowToast.shownToastCount());
		// A single playback of m1 shows that the second tap on a clip still playing did not start
		// it again.
		assertEquals(1, shadowOf(Clips.pool(board.soundManager)).getResourcePlaybacks(R.raw.m1).size());

		// Buttons 0 to 15 leave sixteen 10 s clips playing at once, which fills the pool's 16
		// streams, so the tap on 16 is refused and its arrow stays up.
		for (int index = 1; index < 16; index++) {
			Thread.sleep(110);
			board.buttons[index].performClick();
		}
		Thread.sleep(110);
		board.buttons[16].performClick();
		assertSame(up, topDrawable(board, 16));
		assertEquals(board.getString(R.string.tooManyClicks), ShadowToast.getTextOfLatestToast());
	}
}
