/*
 * Calls the shake screen's startBackgroundTask on each click, using nothing from the clicked view.
 */
package gruv.fart4.fart4;

import android.view.View;

public class ShakeStartListener implements View.OnClickListener {
	final ShakeActivity activity;

	public ShakeStartListener(ShakeActivity shakeActivity) {
		this.activity = shakeActivity;
	}

	@Override
	public void onClick(View v) {
		activity.startBackgroundTask();
	}
}
