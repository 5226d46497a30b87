/*
 * Forwards each click on a sound board button to the board's selectButton, passing the clicked
 * view's id.
 */
package gruv.fart4.fart4;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
	final PukActivity activity;

	public ButtonClickListener(PukActivity pukActivity) {
		this.activity = pukActivity;
	}

	@Override
	public void onClick(View v) {
		activity.selectButton(v.getId());
	}
}
