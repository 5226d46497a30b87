/*
 * Countdown screen that plays a clip when the time runs out. Setup is deferred to TimerLoadTask,
 * and setupTimer lays out the screen, records the start time and starts CountdownThread with the
 * total length taken from AppSettings.level. updateRemaining recomputes the remaining seconds from
 * the wall clock each time it is called. It refreshes the display through the UI thread, and at
 * zero it starts CompletionTask and closes this screen and MainActivity.
 */
package gruv.fart4.fart4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartTimerActivity extends Activity {
	TextView timerText;
	
	private long startTime;
	/**
	 * Whole seconds left, never below 0 after updateRemaining runs.
	 */
	int remainingSeconds;
	boolean finished = false;

	ProgressDialog progressDialog;

	MySoundManager soundManager;
	
	private AdView adView = null;
	private AdRequest adRequest = null;

	/**
	 * Interrupts and other exceptions are printed and swallowed, so the sleep may end early.
	 */
	final void sleepMillis(int period) {
		try {
			Thread.sleep(period);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Examples: 125 becomes " 2:05" and 600 becomes "10:00". Minutes below 10 are padded with a
	 * space and seconds with a zero.
	 */
	final String formatTime(int seconds) {
		int min = seconds / 60;
		int remainder = seconds % 60;

		String s = "";
		if (min < 10)
			s += " ";
		s += min;
		s += ":";
		if (remainder < 10)
			s += "0";
		s += remainder;
		
		return s;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		(new TimerLoadTask(this)).execute();
	}

	final void setupTimer() {
		setContentView(R.layout.start_timer);
		
		timerText = (TextView)findViewById(R.id.timerTxt);
		
		// Cancel button
		Button btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(new CancelTimerListener(this));
		
		// Instantiate sound manager
		soundManager = new MySoundManager(this, false);
		startTime = System.currentTimeMillis();

		// AppSettings.level is read here as a number of seconds.
		remainingSeconds = AppSettings.getInstance().level;
		timerText.setText(formatTime(remainingSeconds));
		
		finished = false;
		startCountdown();
		loadAd();
	}
	
	/**
	 * Start the countdown thread.
	 */
	private void startCountdown() {
        // A 60-second timer gives CountdownThread a period of 600.
        int period = remainingSeconds * 10;

        new Thread(new CountdownThread(this, period)).start();
	}

	/**
	 * Returns true only on the call that starts completion, which signals the caller to stop
	 * counting.
	 */
	final boolean updateRemaining() {
		boolean result = false;
		long time = System.currentTimeMillis();
		long diff = time - startTime;
		diff /= 1000;
		// Elapsed time is truncated to whole seconds. Example: level 60 and 12500 ms elapsed gives
		// diff 12, so 48 remain.
		remainingSeconds = AppSettings.getInstance().level - (int)diff;
		if (remainingSeconds < 0)
			remainingSeconds = 0;
		refreshDisplay();

		if (remainingSeconds <= 0) {
            // Play sound at background thread (to avoid blocking) if not finished already.
            if (!finished) {
                new Thread(new CompletionTask(this)).start();
                this.finish();
                // Assumes MainActivity.getInstance() still returns a live instance when the timer
                // ends.
                MainActivity.getInstance().finish();
                result = true; // Done counting
            }
        }
		return result;
	}

	private void loadAd()
	{
		adView = (AdView)findViewById(R.id.adView);
	    if (adRequest == null)
	    	adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.my_menu, menu);
	    return true;
	}

	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
	   super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	    case R.id.about:
	        startActivity(new Intent(this, About.class));
	        break;
	    case R.id.exit:
	    	finish();
	        break;
	    default:
	    	result = false;
	        break;
	    }
	    return result;
	}

	public void onPause() {
		if (adView != null)
			adView.pause();
	   super.onPause();
	}

	public void onResume() {
	   super.onResume();
	   if (adView != null)
		   adView.resume();
	}

    public void refreshDisplay() {
    	// runOnUiThread keeps view updates on the UI thread whichever thread calls refreshDisplay.
    	runOnUiThread(new UiUpdateTask(this));
	}
}
