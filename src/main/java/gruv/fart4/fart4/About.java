package gruv.fart4.fart4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and a line about it.
 */
public class About extends Activity {
	/**
	 * Built in code with no layout; the first line is the app name, which a test checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_text));
		setContentView(text);
	}
}
