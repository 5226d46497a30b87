package gruv.fart4.fart4;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Starts the shake service off the UI thread, with the progress dialog shown meanwhile.
 */
public class ShakeLoadTask extends AsyncTask<Void, Void, Void> {
	final ShakeActivity activity;

	public ShakeLoadTask(ShakeActivity shakeActivity) {
		this.activity = shakeActivity;
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on a worker thread; the dialog stays up until this returns.
		activity.startShake();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Back on the UI thread, where the dialog can be dismissed.
		activity.progressDialog.dismiss();
	}
}
