package gruv.fart4.fart4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MySoundManager$OutgoingReceiver extends BroadcastReceiver {
    final MySoundManager soundManager;

    public MySoundManager$OutgoingReceiver(MySoundManager soundMgr) {
        super();
        this.soundManager = soundMgr;
    }

    /**
     * Any outgoing call disables and releases this manager, then ends the whole process, which
     * stops every activity and service in it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Disable sound manager
        soundManager.enabled = false;
        soundManager.release();
        System.runFinalizersOnExit(true);
        System.exit(0);
    }
}
