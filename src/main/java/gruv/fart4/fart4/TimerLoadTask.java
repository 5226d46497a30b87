package gruv.fart4.fart4;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows the progress dialog while the countdown screen is being built, then builds it and starts
 * the countdown on the UI thread.
 */
public class TimerLoadTask extends AsyncTask<Void, Void, Void> {
	final StartTimerActivity activity;

	public TimerLoadTask(StartTimerActivity timerActivity) {
		this.activity = timerActivity;
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Empty background step; it only lets the dialog show before setupTimer runs.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// setupTimer runs on the UI thread, after the dialog is up.
		activity.setupTimer();
		activity.progressDialog.dismiss();
	}
}
