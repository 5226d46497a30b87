/*
 * Wraps a SoundPlayer that plays the 120 raw clips by index, and measures clip lengths with a
 * MediaPlayer. On construction it registers a call-state listener, and when asked it also
 * registers an outgoing-call receiver that shuts the app down. release stops the player and
 * removes both. Callers create one instance per screen or service and must call release when done.
 */
package gruv.fart4.fart4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class MySoundManager {
	private MediaPlayer mediaPlayer = null;
	private Context context = null;
	boolean enabled = true;
	private SoundPlayer player;
	private ArrayList pendingItems;
	private PhoneStateHandler phoneStateHandler;

	/**
	 * Static, so each holdCpuWake call replaces the reference held by the previous one.
	 */
	private static PowerManager.WakeLock wakeLock =  null;
	
	/**
	 * Creates a fresh partial lock that the system drops by itself after duration milliseconds; no
	 * explicit release is needed.
	 */
	public static void holdCpuWake(Context context, int duration) {
		 PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		 wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
		 wakeLock.acquire(duration);
		 wakeLock.setReferenceCounted(false);
	}
		
	public MySoundManager(Context ctx, boolean disableOnCall) {
		context= ctx;
		pendingItems = new ArrayList();
        pendingItems.clear();
		player = new SoundPlayer();
		player.init(context);
        enabled = true;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A new call-state listener is registered on every construction, and release removes it.
		phoneStateHandler = new PhoneStateHandler(this);
		// Each construction registers a new call-state listener; release removes it.
		tm.listen(
			phoneStateHandler,
			PhoneStateListener.LISTEN_CALL_STATE);

        receiverRegistered = false;
        // With disableOnCall set, a new outgoing call ends the whole process through
        // OutgoingReceiver.
        if (disableOnCall) {
        	// Disable sound manager on outgoing call
        	unregisterOutgoingReceiver();
        	IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        	outgoingReceiver = new OutgoingReceiver(this);
        	context.registerReceiver(outgoingReceiver, filter);
        	receiverRegistered = true;
        }
	}

	/**
	 * Static, so the receiver and its flag are shared by every instance rather than owned by one.
	 */
	private static boolean receiverRegistered = false;
	private static OutgoingReceiver outgoingReceiver = null;
	/**
	 * Maps an index to a raw resource name. Indices 0..15 become m1..m16, and 16 and above become
	 * f0 onward, so 119 maps to f103. getIdentifier returns 0 when no such resource exists, and 0
	 * is also returned on any exception.
	 */
	private int getRawResourceId(int index) {
		try {
			Resources resources = context.getResources();
            int resourceId = 0;
            if (index < 16) {
                String clipName = "m" + String.valueOf(index + 1);
                resourceId = resources.getIdentifier("raw/" + clipName, null, context.getPackageName());
            } else {
                String clipName = "f" + String.valueOf(index - 16);
                resourceId = resources.getIdentifier("raw/" + clipName, null, context.getPackageName());
            }
            return resourceId;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	private void unregisterOutgoingReceiver() {
    	// Unregister
    	if (context != null && outgoingReceiver != null && receiverRegistered) {
    	    context.unregisterReceiver(outgoingReceiver);
    	    receiverRegistered = false;
    	}
	}
	
	/**
	 * Release resources.
	 */
	public void release() {
		// Does nothing when no player exists. The call-state listener is removed by passing
		// LISTEN_NONE for the same handler object.
		if (player != null) {
			player.stop();
			player.release();
			unregisterOutgoingReceiver();
			((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateHandler, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Play the indicated clip.
	 */
    public boolean playClip(int index) {
		// Returns false only when the clip resource is missing. A disabled manager or a missing
		// player still returns true without playing anything.
		boolean ok= true;
		if (enabled) {
			if (player != null) {
                player.reset();

                int clipId = getRawResourceId(index);
                if (clipId != 0) {
                    player.load(0, clipId);
                    player.play(0);
                } else
                    ok = false;
            }
		}
		return ok;
	}

	/**
	 * Return the duration of the indicated clip
	 * @param ctx Context used to open the clip
	 * @param clipIndex Index of clip [0..119]
	 * @return Duration of the clip.
	 */
	public long getClipDuration(Context ctx, int clipIndex) {
		// Returns the clip length in milliseconds, or 0 when the resource is missing or setup
		// throws.
		long result = 0;
		try {
            int clipId = getRawResourceId(clipIndex);
            if (clipId != 0) {
                // Get the duration by creating a media player
                AssetFileDescriptor descriptor = ctx.getResources().openRawResourceFd(clipId);

                // Only one measuring player is kept; the previous one is released before a new one
                // is created.
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                // prepare runs synchronously, so this blocks the caller until the clip is decoded
                // far enough to report its duration.
                mediaPlayer.prepare();
                result = mediaPlayer.getDuration();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Registered only for managers built with disableOnCall. It disables and releases its manager,
	 * then ends the process.
	 */
	public static class OutgoingReceiver extends BroadcastReceiver {
	    final MySoundManager soundManager;

	    public OutgoingReceiver(MySoundManager soundMgr) {
	        super();
	        this.soundManager = soundMgr;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Disable sound manager
	        soundManager.enabled = false;
	        soundManager.release();
	        System.runFinalizersOnExit(true);
	        System.exit(0);
	    }
	}
}
