package gruv.fart4.fart4;

/**
 * Shows the remaining time; run on the UI thread.
 */
public class UiUpdateTask implements Runnable {
	final StartTimerActivity activity;

	public UiUpdateTask(StartTimerActivity timerActivity) {
		this.activity = timerActivity;
	}

	@Override
	public void run() {
		// Touches a view, so it must be posted to the UI thread.
		activity.timerText.setText(activity.formatTime(activity.remainingSeconds));
	}
}
