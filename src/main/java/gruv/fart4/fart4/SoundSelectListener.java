package gruv.fart4.fart4;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the sound board, where the clip is chosen.
 */
public class SoundSelectListener implements View.OnClickListener {
	/**
	 * Typed as Activity, so more than one screen can open the board.
	 */
	final Activity activity;

	public SoundSelectListener(Activity owner) {
		this.activity = owner;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, PukActivity.class));
	}
}
