/*
 * Main screen: a grid of 120 numbered buttons, each of which plays its clip. onCreate loads cached
 * clip durations, or measures and stores them, then builds 30 rows of 4 buttons plus a banner ad.
 * A click passes through selectButton into onButtonClicked. That method enforces a per-clip replay
 * block, a 100 ms gap between clicks and a limit of 16 clips playing at once. It then starts
 * playback on a new thread and schedules the button's arrow icon to switch back after the clip's
 * duration. The static instance exposes selectedIndex to the shake screen.
 */
package gruv.fart4.fart4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class PukActivity extends Activity {
	
	// Buttons
	Button buttons[];
	/**
	 * Set to 15% of the screen width. It scales the button heights, the text sizes and the arrow
	 * icon bounds.
	 */
	int buttonSize;
	
	// Sound manager
	MySoundManager soundManager;
	
	public AdView adView;
	private String adUnitId;
	
	// Time durations
	public long[] durations;
	// Click times
	private long[] lastClickTimes;
	/**
	 * Time of the last click that reached the gap check; clicks within 100 ms of it are rejected.
	 */
	private long lastClickTime;
	/**
	 * Limits the "too quick" toast to one every 3000 ms.
	 */
	private long lastQuickClickTime;
	// Settings
	private SharedPreferences preferences;
	// Selected index
	public int selectedIndex = 0;

	// Handlers
	private ArrayList handlers;

	private int screenWidth;
	private int screenHeight;

	// For caching
	private Bitmap scratchBitmap;
	
	private AdRequest adRequest;

	/**
	 * Decodes the up arrow once and shares that drawable among all buttons. Its bounds come from
	 * the buttonSize of the first call.
	 */
	final Drawable getUpDrawable(int index, int buttonSize) {
		if (upDrawable == null) {
			scratchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.up_64);
			upDrawable = new BitmapDrawable(scratchBitmap);
			upDrawable.setBounds(0, 0, buttonSize, buttonSize);
			scratchBitmap = null;
		}
		return upDrawable;
	};

	private Drawable upDrawable = null;
	
	private Drawable downDrawable = null;
	private Drawable getDownDrawable(int index, int buttonSize) {
		if (downDrawable == null) {
			scratchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.down_64);
			downDrawable = new BitmapDrawable(scratchBitmap);
			downDrawable.setBounds(0, 0, buttonSize, buttonSize);
			scratchBitmap = null;
		}
		return downDrawable;
	};

	// Activity instance
	public static PukActivity instance = null;
	/**
	 * Returns null until an instance has finished onCreate.
	 */
	public static PukActivity getInstance() { return instance; }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_puk);

	    // Durations
	    durations = new long[120];
	    
	    // Click times
	    lastClickTimes = new long[120];
		for (int idx = 0; idx < 120; idx++)
			lastClickTimes[idx] = 0;

		// Load settings
	    preferences = this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		// Reset time of last click
		lastClickTime = 0;
		lastQuickClickTime = 0;
			
		// Instantiate sound manager
		soundManager = new MySoundManager(this, true);
		
    	// Measuring all 120 clips means preparing 120 MediaPlayers in turn on the UI thread, so it
    	// is done only when the cache is incomplete. The result is then saved for later launches.
    	if (!loadDurations()) {
    		// Durations not stored yet
    		for (int i = 0; i < 120; i++)
    			durations[i] = soundManager.getClipDuration(getBaseContext(), i);
    		saveDurations();
    	}
		
		// Get screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Button size
		buttonSize = (int)(0.15 * screenWidth);

		// 120 buttons at 4 per row need exactly 30 rows, which index / 4 fills in order.
		TableRow[] rows = new TableRow[30];
		TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		cellParams.setMargins(1, 3, 1, 3);
		for (int rowIdx = 0; rowIdx < 30; rowIdx++) {
			rows[rowIdx] = new TableRow(this);
			rows[rowIdx].setOrientation(LinearLayout.HORIZONTAL);
			rows[rowIdx].setGravity(Gravity.CENTER);
			rows[rowIdx].setBackgroundColor(getResources().getColor(R.color.backgroundColor));
			rows[rowIdx].setLayoutParams(cellParams);
		}
		
		TableLayout tl = (TableLayout) findViewById(R.id.TableLayout01);
		TableLayout tl2 = (TableLayout) findViewById(R.id.TableLayout02);
		buttons = new Button[120];
		
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		int margin = (int)(screenWidth * 0.02f);
		params.setMargins(margin, margin, margin, margin);
		
		// Example for a width of 720: the margin is 14, so each button is 720 / 4 - 28 = 152 px
		// wide, and four buttons with their margins fill the row.
		int buttonWidth = screenWidth / 4 - 2 * margin;

		for (int index = 0; index < 120; index++) {
			buttons[index] = new Button(this);
			
			buttons[index].setLayoutParams(params);
			buttons[index].setGravity(Gravity.CENTER);
			buttons[index].setText("" + (index + 1));
			buttons[index].setWidth(buttonWidth);
			// Screen height picks a size tier: up to 320 px uses taller buttons with larger text,
			// up to 1300 px uses 1.6 times buttonSize, and above that the text is smaller still.
			if (screenHeight <= 320) {
				buttons[index].setHeight((int)(buttonSize * 1.8));		
				buttons[index].setTextSize((int)(buttonSize * 0.3f));
			} else if (screenHeight <= 1300) {
				buttons[index].setHeight((int)(buttonSize * 1.6));		
				buttons[index].setTextSize((int)(buttonSize * 0.17f));
			} else {
				// Tablet
				buttons[index].setHeight((int)(buttonSize * 1.6));		
				buttons[index].setTextSize((int)(buttonSize * 0.09f));
			}
				
			buttons[index].setCompoundDrawables(null, getUpDrawable(index, buttonSize), null, null);
			// The id offset lets selectButton find the index again by scanning the buttons.
			buttons[index].setId(100000 + index);
			
			// Set listener
			buttons[index].setOnClickListener(new ButtonClickListener(this));
			
			// Add to row
			rows[index / 4].addView(buttons[index]);
		}

		// Ad
		setupAdView();
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		tl.addView(adView, rllp);

		for (int rowIdx = 0; rowIdx < 30; rowIdx++) {
			tl2.addView(rows[rowIdx], new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		}

		handlers = new ArrayList();
		handlers.clear();
		// One Handler per button, so each button's delayed icon reset is posted to its own
		// handler.
		for (int i = 0; i < 120; i++)
			handlers.add(new Handler());
		
		// Published last, so other screens reading selectedIndex only ever see a fully built
		// activity.
		instance = this;
	}

	/**
	 * An id that matches no button leaves the selection at 0.
	 */
	void selectButton(int buttonId) {
		selectedIndex = 0;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getId() == buttonId) {
				selectedIndex = i;
				break;
			}
		}
		onButtonClicked();
	}
	
	/**
	 * Counts the clips whose play window from last click to last click plus duration still
	 * contains timeNow. The click is allowed only while fewer than 16 are playing.
	 */
	private boolean isClickAllowed(long timeNow) {
		int enabledCount = 0;
		int allCount = 120;
		for (int i = 0; i < allCount; i++)
			if (timeNow < lastClickTimes[i] + durations[i]) {
				enabledCount++;
			}
		return enabledCount < 16;
	}

	/**
	 * A click on a clip that is still playing does nothing at all, not even a toast, and leaves
	 * lastClickTime unchanged.
	 */
	public void onButtonClicked() {
		long timeNow = System.currentTimeMillis();

		// Check whether the clip of this button has finished playing
		if (timeNow >= lastClickTimes[selectedIndex] + durations[selectedIndex]) {
			// Example: clicks at 1000 and 1050 ms: the second fails the gap check, and because the
			// "too quick" toast has not been shown in the last 3000 ms, it is shown.
			if (timeNow > lastClickTime + 100) {  // Also prevents multiple double-passes
				if (isClickAllowed(timeNow)) {
					// Marks the clip as playing before playback starts, so repeated clicks are
					// blocked for its whole duration.
					lastClickTimes[selectedIndex] = timeNow;
					
					buttons[selectedIndex].setCompoundDrawables(
								null, getDownDrawable(selectedIndex, buttonSize), null, null);
					// Play sound at background thread
					new Thread(new SoundPlayTask(this)).start();
					// Set timer to change image back to up arrow
					scheduleButtonEnable(selectedIndex);
				} else
					Toast.makeText(this, getString(R.string.tooManyClicks), Toast.LENGTH_LONG).show();
				
			} else if (timeNow > lastQuickClickTime + 3000) {
				Toast.makeText(this, getString(R.string.tooQuicklyClick), Toast.LENGTH_LONG).show();
				lastQuickClickTime = timeNow;
			}
			
			// Updated even for rejected clicks, so a burst of clicks keeps extending the 100 ms
			// block.
			lastClickTime = timeNow;
		}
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
		// Releases the sound manager, which also unregisters the shared outgoing-call receiver and
		// the call-state listener.
		soundManager.release();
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

	public void onRestart() {
	   super.onRestart();
	}

	public void onResume() {
	   super.onResume();
	   if (adView != null)
		   adView.resume();
	}
	
	public void onStart() {
	   super.onStart();
	}

	public void onStop() {
	   super.onStop();
	}
    
    /**
     * Posts the icon reset on this button's handler after exactly the clip's stored duration; a
     * duration of 0 resets it at once.
     */
    private void scheduleButtonEnable(int buttonIndex) {
		DelayedEnableTask delayedEnable = new DelayedEnableTask(this);
		delayedEnable.setIndex(buttonIndex);
		((Handler) handlers.get(buttonIndex)).postDelayed(delayedEnable, durations[buttonIndex]);
    }

    /**
     * Creates the banner in code and builds the ad request only once; onCreate then attaches the
     * banner to the first table.
     */
    private void setupAdView() {
    	adUnitId = getString(R.string.admob_publisher_id);

    	// Assign key
    	adView = new AdView(this);
    	adView.setAdUnitId(adUnitId);
    	adView.setAdSize(AdSize.BANNER);
    	adView.setBackgroundColor(Color.BLACK);

    	// Make new request if not set.
    	if (adRequest == null)
    		adRequest = new AdRequest.Builder().build();
    	adView.loadAd(adRequest);
    }

    // Serialization of durations
    private boolean loadDurations() {
    	// Returns false at the first missing "duration" + i key, leaving later entries as they
    	// were, so the caller re-measures all 120 clips.
    	boolean result = false;
		String key  = "duration";
    	for (int i = 0; i < 120; i++) {
    		if (!preferences.contains(key + i)) {
    			durations[i] = 0L;
    			return result;
    		}
    		durations[i] = preferences.getLong(key + i, 0L);
    	}
    	result = true;
    	return result;
    }
    
    /**
     * Writes all 120 entries and commits them synchronously, so the next launch finds a complete
     * cache.
     */
    private void saveDurations() {
    	SharedPreferences.Editor editor = preferences.edit();
		String key  = "duration";
    	for (int i = 0; i < 120; i++)
    		editor.putLong(key + i, durations[i]);
        // Commit the edits!
        editor.commit();
    }
}
