/*
 * Base for the ad fragments. It reports errors under the ADS product before ending the host
 * activity, and offers a back-press hook that subclasses can override.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;

import in.ubee.api.SdkState;

@TargetApi(11)
public class BaseAdFragment extends Fragment {

  private boolean finished = false;

  /**
   * Returns false, so the back press is not consumed unless a subclass overrides this.
   */
  public boolean handleBackPressed() {
    return false;
  }

  protected void logAndFinish(String tag, Throwable t) {
    ErrorReporter.report(tag, t, SdkState.Product.ADS, true);
    finishActivity();
  }

  protected void finishActivity() {
    finished = true;
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }
}
