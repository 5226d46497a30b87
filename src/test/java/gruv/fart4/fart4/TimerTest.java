/*
 * Checks the timer. A one-second countdown plays the chosen clip at zero, closes both screens and
 * leaves no alarm. Start schedules an RTC wakeup alarm that plays the stored clip when it fires. A
 * stored index out of range plays clip 0, and cancel on either screen removes the alarm.
 * AsyncTasks run inline, and no board exists unless a test opens one.
 */
package gruv.fart4.fart4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void openTimerScreen() {
		// Runs TimerLoadTask's steps inline, so setupTimer has run by the time setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The static board outlives earlier tests; clearing it makes Start store clip 0.
		PukActivity.instance = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Starts a timer of the given seconds from the timer screen and opens its countdown. */
	private StartTimerActivity startTimer(int seconds) {
		((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(seconds);
		main.findViewById(R.id.startalarm).performClick();
		Intent countdown = shadowOf(main).getNextStartedActivity();
		// Built from the intent Start sent, so the countdown reads the same settings as in the
		// app.
		return (StartTimerActivity) Robolectric.buildActivity(StartTimerActivity.class, countdown).setup().get();
	}

	/** Fires the scheduled alarm and returns the sound manager of the receiver that it reached. */
	private MySoundManager fireAlarm() {
		// Fires the next scheduled alarm, and idling the looper delivers its broadcast.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Finds the dynamically registered MyAlarmService and reads its private soundManager to
		// see what it played.
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (registered.broadcastReceiver instanceof MyAlarmService)
				return ReflectionHelpers.getField(registered.broadcastReceiver, "soundManager");
		throw new AssertionError("MyAlarmService is not registered");
	}

	@Test
	public void countdownPlaysTheClipAtZeroAndClosesBothScreens() throws Exception {
		StartTimerActivity timer = startTimer(1);
		assertEquals(1, AppSettings.getInstance().level);
		// formatTime pads minutes to two places with a space and seconds with a zero: 65 gives "
		// 1:05", and 600 gives "10:00".
		assertEquals(" 0:01", timer.timerText.getText().toString());
		assertEquals(" 1:05", timer.formatTime(65));
		assertEquals("10:00", timer.formatTime(600));

		// The countdown thread runs in real time, so the test waits the whole second before
		// checking.
		Thread.sleep(1000);
		assertTrue(Clips.played(timer.soundManager, R.raw.m1));
		assertTrue(timer.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Idling runs the last posted UI update, which shows " 0:00".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 0:00", timer.timerText.getText().toString());
	}

	@Test
	public void startSchedulesTheAlarmThatPlaysTheStoredClip() throws Exception {
		Clips.lasting(300);
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		// Button 29, whose clip is f13, is selected before Start copies the index.
		board.buttons[29].performClick();
		long now = System.currentTimeMillis();
		startTimer(600);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A 1000 ms tolerance covers the time between reading now and the click.
		assertEquals(now + 600000, alarm.triggerAtTime, 1000);

		assertTrue(Clips.played(fireAlarm(), R.raw.f13));
	}

	@Test
	public void anOutOfRangeStoredClipPlaysClip0() throws Exception {
		startTimer(600);
		// 120 is one past the last clip, 119, so the receiver plays m1 instead.
		app.getSharedPreferences("SettingsPukTimer", Context.MODE_PRIVATE).edit().putLong("SettingsPukTimerIndex", 120).commit();
		assertTrue(Clips.played(fireAlarm(), R.raw.m1));
	}

	@Test
	public void cancelStopsTheCountdownAndRemovesTheAlarm() throws Exception {
		StartTimerActivity timer = startTimer(1);
		// Cancel sets finished, which ends the countdown loop before the clip can play.
		timer.findViewById(R.id.cancel).performClick();
		assertTrue(timer.finished);
		assertTrue(timer.isFinishing());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Waiting past the one second shows nothing played after the cancel.
		Thread.sleep(1000);
		assertFalse(Clips.played(timer.soundManager, R.raw.m1));

		startTimer(600);
		// Cancel on the timer screen removes the alarm without opening any countdown screen.
		main.findViewById(R.id.cancelalarm).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
