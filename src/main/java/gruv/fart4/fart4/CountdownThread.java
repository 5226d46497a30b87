package gruv.fart4.fart4;

/**
 * Ticks ten times a second until the countdown reaches zero, is cancelled, or has run for period
 * ticks.
 */
public class CountdownThread implements Runnable {
	final StartTimerActivity activity;
	private final int period;

	public CountdownThread(StartTimerActivity timerActivity, int ticks) {
		this.activity = timerActivity;
		this.period = ticks;
	}

	@Override
	public void run() {
		int tick = 0;
		// The checks short-circuit: tick counts only passes where neither stop applies. A period
		// of 50 caps it at 50 sleeps, about 5 s.
		while (!activity.finished && !activity.updateRemaining() && tick++ < period)
			activity.sleepMillis(100);
	}
}
