package gruv.fart4.fart4;

/**
 * Plays the chosen clip when the countdown reaches zero. The pending alarm is cancelled first, so
 * the clip does not sound twice.
 */
public class CompletionTask implements Runnable {
	final StartTimerActivity activity;

	public CompletionTask(StartTimerActivity timerActivity) {
		this.activity = timerActivity;
	}

	@Override
	public void run() {
		new MyAlarmService().cancelAlarm(activity);
		// The clip comes from the shared settings written when the timer started, not from the
		// board.
		activity.soundManager.playClip(AppSettings.getInstance().selectedIndex);
	}
}
