package gruv.fart4.fart4;

/**
 * Plays the sound board's selected clip on the thread that runs it.
 */
public class SoundPlayTask implements Runnable {
	final PukActivity activity;

	public SoundPlayTask(PukActivity pukActivity) {
		this.activity = pukActivity;
	}

	@Override
	public void run() {
		// Reads selectedIndex when run, not when the task was made.
		activity.soundManager.playClip(activity.selectedIndex);
	}
}
