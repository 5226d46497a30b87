/*
 * Background service that plays the selected clip when the device is shaken. onStart reads the
 * sensitivity from AppSettings and registers for accelerometer events. onSensorChanged compares
 * each reading against a threshold derived from that sensitivity, skips bursts of samples, and
 * limits playback to one clip every two seconds. onCreate sets up the sound manager, the
 * timestamps and the screen-off receiver; onDestroy releases each of them.
 */
package gruv.fart4.fart4;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Calendar;

public class MyShakeService extends Service implements SensorEventListener {
	SensorManager sensorManager = null;
	/**
	 * Replaced by AppSettings.level on every start. A higher value raises the shake threshold, so
	 * a stronger shake is needed.
	 */
	private int sensitivity = 50;
	
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	public BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	/**
	 * Both timestamps start at creation time, so no clip can fire during the first 2000 ms.
	 */
	private long lastShakeTime;
	private long lastTriggerTime;
	
	// Sound player
	private MySoundManager soundManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@SuppressLint("Wakelock")
	@Override
	public void onCreate() {
		powerManager = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		// Because the lock is not reference-counted, one release frees it however many times it
		// was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		
		// Instantiate sound manager
		soundManager = new MySoundManager(this, true);
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		Calendar cal = Calendar.getInstance();
        lastShakeTime = cal.getTimeInMillis();
        lastTriggerTime = lastShakeTime;
		
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    registerReceiver(screenOffReceiver, filter);
	    
	    // The lock only covers setup here; onStart takes it again for the time the service runs.
	    wakeLock.release();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    soundManager.release();
	    // Stops sensor callbacks after the player is released. An event still arriving in between
	    // would reach a released sound manager.
	    sensorManager.unregisterListener(this);
	    unregisterReceiver(screenOffReceiver);
	    wakeLock.release();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
    public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			// Worked value: sensitivity 50 gives 150 + 500 = 650. Any sensitivity of 105 or more
			// is clamped to 1200, and any below -15 is clamped to 0.
			int shakeTh = (150 + sensitivity * 10);
	        if (shakeTh < 0)
	            shakeTh = 0;
	        if (shakeTh > 1200)
	            shakeTh = 1200;

	        // The squared length of the acceleration vector in (m/s²)². At rest gravity alone
	        // gives about 96, so the default threshold of 650 needs roughly 25.5 m/s².
	        int squaredMagnitude = (int)(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
	        if (squaredMagnitude > shakeTh) {
	            // A reading within 200 ms of the previous strong reading only moves lastShakeTime,
	            // so continuous shaking keeps getting skipped. Otherwise a clip plays only if at
	            // least 2000 ms have passed since the last one.
	            Calendar cal = Calendar.getInstance();
	            long time = cal.getTimeInMillis();

	            // Discard succesive shakes
	            if (time - lastShakeTime < 200)
	            	lastShakeTime = cal.getTimeInMillis();
	            else {
	                lastShakeTime = time;
	                // 2 seconds after the last shake
	                if (time - lastTriggerTime >= 2000) {
	                	// Reset shake time after two seconds
	                	lastTriggerTime = Calendar.getInstance().getTimeInMillis();
	                    // Play clip
	                	soundManager.playClip(AppSettings.getInstance().selectedIndex);
	                }
	            }
	        }
		}
	}
	
	@Override
    public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
    
		sensitivity = AppSettings.getInstance().level;
		// Registers the listener on every start at game rate; the sensor manager keeps one
		// registration per listener and sensor.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		// Every start acquires the lock again; it is not reference-counted, so onDestroy's one
		// release frees it.
		wakeLock.acquire();
	}
}
