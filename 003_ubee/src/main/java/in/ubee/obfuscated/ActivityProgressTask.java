package in.ubee.obfuscated;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * A background task bound to an Activity: the progress dialog, if any, shows while the task runs
 * and is dismissed when it ends, unless the Activity is already finishing.
 */
public abstract class ActivityProgressTask<P, Q, R> extends AsyncTask<P, Q, R> {

    private final Activity activity;
    private final ProgressDialog progressDialog;

    public ActivityProgressTask(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public ActivityProgressTask(Activity activity) {
        this(activity, null);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
