/*
 * Checks the shake screen and MyShakeService. Starting shake mode stores the level and the chosen
 * clip, and a hard enough shake plays that clip. A weaker shake plays nothing, and a second shake
 * within 2 s adds no playback. The wake lock is released once the service stops, cancel stops the
 * service with a styled toast, and the screen going off registers the accelerometer listener
 * again. AsyncTasks run inline and the service is built by hand from the intent Start sent, so
 * each step runs in order on the test thread.
 */
package gruv.fart4.fart4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShakeTest.ToastWithView.class)
public class ShakeTest {
	/** Gives a toast the default view that Android gives apps that target below 30. */
	@Implements(Toast.class)
	public static class ToastWithView extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, int resId, int duration) {
			Toast toast = ShadowToast.makeText(context, resId, duration);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(resId);
			toast.setView(message);
			return toast;
		}
	}

	private ShakeActivity screen;
	private MyShakeService service;

	@Before
	public void openShakeScreen() {
		// AsyncTask work then runs on the calling thread, so ShakeLoadTask's startShake runs
		// during the Start click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shake).performClick();
		// The screen is built from the intent the shake button started, as it would be in the app.
		screen = (ShakeActivity) Robolectric.buildActivity(ShakeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Runs the service that Start asked for, with an accelerometer, as if it had run for 2 s. */
	private void runService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyShakeService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MyShakeService.class, started).create().get();
		// The shadow sensor manager has no sensors until one is added, and the service needs an
		// accelerometer before onStart.
		shadowOf(service.sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		service.onStart(started, 1);
		// Zeroing both times puts the last shake and the last trigger far in the past, so the
		// first shake of a test is not held back by the 2 s gap.
		ReflectionHelpers.setField(service, "lastShakeTime", 0L);
		ReflectionHelpers.setField(service, "lastTriggerTime", 0L);
	}

	private void shake(float z) {
		Sensor accelerometer = service.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Delivers one reading, with only z set, to every listener on the shadow manager, which
		// here is the service.
		shadowOf(service.sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
	}

	private MySoundManager soundManager() {
		return ReflectionHelpers.getField(service, "soundManager");
	}

	@Test
	public void startedShakeModePlaysTheChosenClipOnAShake() throws Exception {
		Clips.lasting(300);
		screen.findViewById(R.id.selectSound).performClick();
		PukActivity board = (PukActivity) Robolectric.buildActivity(PukActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		board.buttons[5].performClick();

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar1);
		bar.setProgress(20);
		// setProgress involves no touch, so the stop-tracking callback is called directly, as when
		// a drag ends.
		screen.onStopTrackingTouch(bar);
		assertEquals("20", ((TextView) screen.findViewById(R.id.sensorSensitivity)).getText().toString());
		screen.findViewById(R.id.startalarm).performClick();
		// Lets the main looper run what the Start click posted before the settings are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, AppSettings.getInstance().level);
		assertEquals(5, AppSettings.getInstance().selectedIndex);

		runService();
		shake(20);
		assertTrue(Clips.played(soundManager(), R.raw.m6));
	}

	@Test
	public void onlyAShakeOverTheThresholdPlaysAndAtMostOnceIn2Seconds() throws Exception {
		// With no board open, clip index 0 is used, which is m1.
		PukActivity.instance = null;
		screen.findViewById(R.id.startalarm).performClick();
		runService();
		// At the default level, 25 does not play and 26 does, so the threshold lies between them.
		shake(25);
		assertFalse(Clips.played(soundManager(), R.raw.m1));
		shake(26);
		assertTrue(Clips.played(soundManager(), R.raw.m1));
		// This shake comes within 2 s of the one that played, so the playback count of m1 stays at
		// 1.
		shake(30);
		assertEquals(1, shadowOf(Clips.pool(soundManager())).getResourcePlaybacks(R.raw.m1).size());
	}

	@Test
	public void theServiceStartedTwiceLetsTheCpuSleepOnceStopped() {
		screen.findViewById(R.id.startalarm).performClick();
		runService();
		// A second start reaches the same service before it is destroyed, and the wake lock must
		// still be released after onDestroy.
		service.onStart(new Intent(), 2);
		service.onDestroy();
		assertFalse(service.wakeLock.isHeld());
	}

	@Test
	public void cancelStopsTheServiceWithAStyledToast() {
		screen.findViewById(R.id.cancelalarm).performClick();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MyShakeService.class.getName(), stopped.getComponent().getClassName());

		// The toast's view comes from ToastWithView, and the app then styles it with white text
		// and the hbutton_normal background.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
		assertEquals(screen.getString(R.string.serviceIsCanceled), message.getText().toString());
		assertEquals(Color.WHITE, message.getCurrentTextColor());
		assertEquals(R.drawable.hbutton_normal, shadowOf(message.getBackground()).getCreatedFromResId());
	}

	@Test
	public void screenOffRegistersTheAccelerometerListenerAgain() {
		screen.findViewById(R.id.startalarm).performClick();
		runService();
		// The listener is removed first, so the assertion proves the screen-off broadcast
		// registered it again, not the service's start.
		service.sensorManager.unregisterListener(service);
		service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling delivers the screen-off broadcast to the receivers the service registered.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.sensorManager).hasListener(service));
	}
}
