/*
 * Reads the countdown length from the seek bar and, on Start, schedules the alarm and opens the
 * countdown screen. Cancel removes the alarm, and two other buttons open the shake screen and the
 * sound board. Before scheduling, the seconds and the board's selected clip are copied into the
 * shared AppSettings, where the countdown and alarm code read them. The instance kept in onCreate
 * is what getInstance hands to other screens.
 */
package gruv.fart4.fart4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The launcher and the timer screen: picks the seconds, starts or cancels the timer, and opens the
 * sound board and the shake screen.
 */
public class MainActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private SeekBar seekBar;
	private TextView secondsText;

	// Activity instance, closed by StartTimerActivity when the countdown ends
	private static MainActivity instance = null;
	public static MainActivity getInstance() { return instance; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		seekBar = (SeekBar)findViewById(R.id.seekBar1);
		secondsText = (TextView)findViewById(R.id.timerSeconds);
		// Shows the seek bar's starting value, since onProgressChanged only fires on a later
		// change.
		secondsText.setText("" + seekBar.getProgress());
		seekBar.setOnSeekBarChangeListener(this);

		findViewById(R.id.startalarm).setOnClickListener(this);
		findViewById(R.id.cancelalarm).setOnClickListener(this);
		findViewById(R.id.shake).setOnClickListener(this);
		findViewById(R.id.selectSound).setOnClickListener(new SoundSelectListener(this));
		// Set after the views are wired, and null until the first onCreate has run.
		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startalarm:
			startTimer();
			break;
		case R.id.cancelalarm:
			new MyAlarmService().cancelAlarm(this);
			break;
		case R.id.shake:
			startActivity(new Intent(this, ShakeActivity.class));
			break;
		}
	}

	private void startTimer() {
		int seconds = seekBar.getProgress();
		AppSettings.getInstance().level = seconds;
		// If no sound board has been opened, getInstance is null and clip 0 is stored.
		AppSettings.getInstance().selectedIndex = (PukActivity.getInstance() != null) ? PukActivity.getInstance().selectedIndex : 0;

		// The 1000L makes the product a long, so large values cannot overflow int; 600 s gives a
		// trigger 600000 ms after now.
		new MyAlarmService().scheduleAlarm(this, System.currentTimeMillis() + seconds * 1000L);
		startActivity(new Intent(this, StartTimerActivity.class));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		secondsText.setText("" + progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
