package gruv.fart4.fart4;

import android.view.View;

/**
 * Stops the countdown, cancels the alarm and closes the countdown screen.
 */
public class CancelTimerListener implements View.OnClickListener {
	final StartTimerActivity activity;

	public CancelTimerListener(StartTimerActivity timerActivity) {
		this.activity = timerActivity;
	}

	@Override
	public void onClick(View v) {
		// Set before finishing, so the countdown loop stops at its next check.
		activity.finished = true;
		// The alarm goes too, so the clip does not sound later.
		new MyAlarmService().cancelAlarm(activity);
		activity.finish();
	}
}
