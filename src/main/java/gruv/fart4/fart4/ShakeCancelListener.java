/*
 * Calls the shake screen's stopShake on each click of the view it is set on.
 */
package gruv.fart4.fart4;

import android.view.View;

public class ShakeCancelListener implements View.OnClickListener {
	final ShakeActivity activity;

	public ShakeCancelListener(ShakeActivity shakeActivity) {
		this.activity = shakeActivity;
	}

	@Override
	public void onClick(View v) {
		activity.stopShake();
	}
}
