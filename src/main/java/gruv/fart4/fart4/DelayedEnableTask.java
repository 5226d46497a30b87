package gruv.fart4.fart4;

/**
 * Puts the up arrow back on a button once its clip has played.
 */
public class DelayedEnableTask implements Runnable {
	final PukActivity activity;
	private int index;

	public DelayedEnableTask(PukActivity pukActivity) {
		this.activity = pukActivity;
	}

	/**
	 * Set before each run; until then index is 0, the first button.
	 */
	public void setIndex(int buttonIndex) {
		index = buttonIndex;
	}

	@Override
	public void run() {
		// Only the top drawable is set; the other three sides are cleared.
		activity.buttons[index].setCompoundDrawables(
				null, activity.getUpDrawable(index, activity.buttonSize), null, null);
	}
}
