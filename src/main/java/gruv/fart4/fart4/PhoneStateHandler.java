package gruv.fart4.fart4;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Watches the call state and gates the sound manager's enabled flag.
 */
public class PhoneStateHandler extends PhoneStateListener {
	final MySoundManager soundManager;

	public PhoneStateHandler(MySoundManager soundMgr) {
		super();
		this.soundManager = soundMgr;
	}

	/**
	 * Nothing plays while the phone rings or a call is active; playing resumes when it is idle.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Any state but idle, including off-hook, disables playing.
		soundManager.enabled = (state == TelephonyManager.CALL_STATE_IDLE);
	}
}
