/*
 * Launches the app from its manifest launcher entry and checks that the timer screen opens with
 * its seek bar, start, cancel, sound select and shake controls all shown.
 */
package gruv.fart4.fart4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsTimerSoundAndShakeControls() throws Exception {
		Activity activity = StartApp.launch();
		assertEquals(MainActivity.class, activity.getClass());
		for (int id : new int[] {R.id.seekBar1, R.id.startalarm, R.id.cancelalarm, R.id.selectSound, R.id.shake})
			assertTrue(activity.findViewById(id).isShown());
	}
}
