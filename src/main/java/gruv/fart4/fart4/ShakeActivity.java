/*
 * Screen for configuring shake playback. onCreate hands setup to ShakeCreateTask, and setupViews
 * builds the layout, the sensitivity slider, the button listeners and the ad. The start action
 * copies the selected clip and the slider value into AppSettings before starting MyShakeService,
 * which reads them in onStart. The cancel action stops that service.
 */
package gruv.fart4.fart4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ShakeActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView sensitivityText;
	
	private Intent serviceIntent = null;
	/**
	 * Updated only when the user lets go of the slider, not on each progress change, and passed to
	 * the service as AppSettings.level.
	 */
	private int sensitivity = 50;
	
	private AdView adView = null;
	private AdRequest adRequest = null;

	ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		(new ShakeCreateTask(this)).execute();
	}

	/**
	 * Restyles the toast's built-in message view, so it depends on that view containing
	 * android.R.id.message.
	 */
	final void showToast(int resId) {
		Toast info = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		TextView tv = (TextView)(info.getView().findViewById(android.R.id.message));
		tv.setBackgroundResource(R.drawable.hbutton_normal);
		tv.setTextColor(Color.parseColor(getString(R.string.myTextColor)));
		info.show();
	}

	/**
	 * Must run before loadAd, because the ad view is looked up in the layout set here.
	 */
	final void setupViews() {
		setContentView(R.layout.activity_shake);

		// Resize buttons to fill half the screen
		Button startbtn = (Button)findViewById(R.id.startalarm);
		Button cancelbtn = (Button)findViewById(R.id.cancelalarm);
		Button selectbtn = (Button)findViewById(R.id.selectSound);
	
		// get the absolute screen height and width in pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
	
		// Buttons are 12% of the screen height tall. Select is 90% of the width, and start and
		// cancel are 45% each so they fit side by side.
		int btnH = (int)(h * 0.12f);

		int btnW = (int)(w * 0.9f);
		startbtn.setWidth(btnW / 2);
		selectbtn.setWidth(btnW);
		cancelbtn.setWidth(btnW / 2);
		startbtn.setHeight(btnH);
		selectbtn.setHeight(btnH);
		cancelbtn.setHeight(btnH);
		
		seekBar = (SeekBar)findViewById(R.id.seekBar1);
		sensitivityText = (TextView) findViewById(R.id.sensorSensitivity);

		// The slider and its label start at 50, matching the field's default, so an untouched
		// slider gives the service the same value.
		seekBar.setProgress(50);
		sensitivityText.setText("" + 50);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.getLayoutParams().width = (int)(w * 0.7f);

	    // Listeners
		startbtn.setOnClickListener(new ShakeStartListener(this));
		cancelbtn.setOnClickListener(new ShakeCancelListener(this));
		selectbtn.setOnClickListener(new SoundSelectListener(this));
		loadAd();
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

	// Cancel button
	protected void stopShake() {
		// Calling startShake here guarantees serviceIntent is non-null before stopService.
		startShake(); // Initialise service
		if (serviceIntent != null)
			stopService(serviceIntent);
		showToast(R.string.serviceIsCanceled);
	}

	protected void startShake() {
		serviceIntent = new Intent(this, MyShakeService.class);

		// Falls back to clip 0 when the grid screen has not been created.
		int idx = (PukActivity.getInstance() != null) ? PukActivity.getInstance().selectedIndex : 0;
		AppSettings.getInstance().selectedIndex = idx;
		AppSettings.getInstance().level = sensitivity;

		// Start the service
		startService(serviceIntent);
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		// Call garbage collector
		System.gc();
		// finish inside onDestroy has no further effect, because the activity is already being
		// destroyed.
		finish();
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

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the slider while dragging; the value used is taken in
        // onStopTrackingTouch.
        sensitivityText.setText("" + seekBar.getProgress());
	}

	/**
	 * Runs ShakeLoadTask in the background.
	 */
	protected void startBackgroundTask() {
		(new ShakeLoadTask(this)).execute();
	}

	public void onResume() {
	   super.onResume();
	   if (adView != null)
		   adView.resume();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// This is the value startShake copies into AppSettings.level.
		sensitivity = seekBar.getProgress();
	}
}
