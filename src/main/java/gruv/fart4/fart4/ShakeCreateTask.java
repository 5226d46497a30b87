package gruv.fart4.fart4;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Shows the progress dialog while the shake screen is being built, then builds it on the UI
 * thread.
 */
public class ShakeCreateTask extends AsyncTask<Void, Void, Void> {
	final ShakeActivity activity;

	public ShakeCreateTask(ShakeActivity shakeActivity) {
		this.activity = shakeActivity;
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before anything else runs.
		activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing runs in the background; the task only lets the dialog show before setupViews.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.setupViews();
		// Dismissed after setup, so the dialog covers the whole build.
		activity.progressDialog.dismiss();
	}
}
