/*
 * Checks the sound board's link to the phone and its menu. A ringing phone mutes taps until the
 * phone is idle, and a destroyed board stops following the call state. An outgoing-call receiver
 * points at the board's sound manager. The menu opens the About screen and can close the board.
 */
package gruv.fart4.fart4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallsAndMenuTest {
	@Test
	public void nothingPlaysWhileThePhoneRingsAndPlayingResumesWhenIdle() throws Exception {
		// The board measures clip durations during setup, so they are set before it is built.
		Clips.lasting(300);
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) board.getSystemService(Context.TELEPHONY_SERVICE));
		// The shadow notifies registered listeners, so PhoneStateHandler clears enabled before the
		// tap.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		board.buttons[0].performClick();
		// Clips.played keeps trying for about 1 s, so false means m1 did not sound in that time.
		assertFalse(Clips.played(board.soundManager, R.raw.m1));

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// A different button is tapped after going idle, so the check cannot be met by the first
		// tap's clip.
		board.buttons[1].performClick();
		assertTrue(Clips.played(board.soundManager, R.raw.m2));
	}

	@Test
	public void aClosedBoardNoLongerWatchesTheCallState() {
		ActivityController<PukActivity> controller = Robolectric.buildActivity(PukActivity.class).setup();
		// After destroy, the ringing state must not reach the handler, so enabled keeps its value
		// from setup.
		controller.destroy();
		shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(controller.get().soundManager.enabled);
	}

	@Test
	public void theBoardsSoundManagerWatchesOutgoingCalls() {
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		boolean watched = false;
		// Every receiver for the outgoing-call action is cast to MySoundManager.OutgoingReceiver,
		// so a receiver of another type makes the test throw.
		for (Object receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)))
			watched |= ((MySoundManager.OutgoingReceiver) receiver).soundManager == board.soundManager;
		assertTrue(watched);
	}

	@Test
	public void menuAboutOpensAboutAndExitClosesTheScreen() {
		PukActivity board = Robolectric.buildActivity(PukActivity.class).setup().get();
		shadowOf(board).clickMenuItem(R.id.about);
		Intent about = shadowOf(board).getNextStartedActivity();
		// About sets a single TextView as its content, so it is the first child of the content
		// frame.
		ViewGroup content = Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content);
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith(board.getString(R.string.app_name)));

		// Exit is clicked on the same board after About has opened.
		shadowOf(board).clickMenuItem(R.id.exit);
		assertTrue(board.isFinishing());
	}
}
