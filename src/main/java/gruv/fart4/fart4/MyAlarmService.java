/*
 * Lets the user schedule or cancel a one-shot alarm that plays the currently selected clip when it
 * fires. scheduleAlarm saves the selected index to the "SettingsPukTimer" preferences and
 * registers a wake-up alarm that targets this same receiver. When the alarm arrives, onReceive
 * reads that index back and plays it through a new MySoundManager while holding a CPU wake lock.
 */
package gruv.fart4.fart4;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class MyAlarmService extends BroadcastReceiver {

	private MySoundManager soundManager;
	private SharedPreferences preferences = null;
	
	/**
	 * Builds the same component intent with request code 0 as scheduleAlarm, so getBroadcast
	 * yields a matching PendingIntent and AlarmManager.cancel removes the pending alarm.
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, MyAlarmService.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	public void scheduleAlarm(Context context, long triggerTime) {
		int idx = AppSettings.getInstance().selectedIndex;
		if (preferences == null)
	    	preferences = context.getSharedPreferences("SettingsPukTimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as a long because onReceive reads it back with getLong; changing the type on one
		// side only would make the read fail.
		editor.putLong("SettingsPukTimerIndex", idx);
		editor.commit();

		Intent startIntent = new Intent(context, MyAlarmService.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, startIntent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP treats triggerTime as wall-clock milliseconds and wakes the device.
		// Scheduling again with the same PendingIntent replaces the earlier alarm.
		am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
	}

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running from receipt until playClip has been called, and
		// is released on the last line.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		wakeLock.acquire();
		
		// Play timer sound
		soundManager = new MySoundManager(context, false);

		int idx = 0; // default
		if (preferences == null)
			preferences = context.getSharedPreferences("SettingsPukTimer", Context.MODE_PRIVATE);
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLocked = km.inKeyguardRestrictedInputMode();
		// While the keyguard is up, a self-expiring 3000 ms CPU lock is taken before and after
		// playback so the clip keeps playing after this method returns.
		if (isLocked)
			MySoundManager.holdCpuWake(context, 3000);
		if (preferences.contains("SettingsPukTimerIndex")) {
			idx= (int)preferences.getLong("SettingsPukTimerIndex", 0);
			// Clip indices run from 0 to 119. A stored value outside that range falls back to 0,
			// as does a missing key, since idx keeps its default.
			if (idx < 0 || idx > 119)
				idx = 0;
		}
		soundManager.playClip(idx);
		if (isLocked)
			MySoundManager.holdCpuWake(context, 3000);

		wakeLock.release();
	}
}
