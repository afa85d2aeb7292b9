package in.ubee.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import in.ubee.api.models.Ad2;
import in.ubee.api.ads.core.AdClick;

/**
 * Fragment that:
 * <ol>
 *   <li>Launches corresponding activity to show the ad click content (see {@link AdClickManager#performAdClick(Context)})</li>
 *   <li>Register click event against the remote server ({@link AdClickManager#trackClick(Context, Callback)} }</li>
 *   <li>Once the ad click content dismissal occurs it registers the sdk backAppAction ({@link AdClickManager#trackVisitDuration(Context, long, Callback)} }</li>
 * </ol>
 */
@TargetApi(11)
public class AdClickFragment extends BaseAdFragment {

  private static final String TAG = LogTags.tagFor(AdClickFragment.class);

  protected AdClickManager clickManager;
  /**
   * 0 means the click has not been performed yet.
   */
  protected long lastClickTime; //time in milli seconds since boot

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      Ad2 ad = (Ad2) getArguments().get("ad");
      AdClick clickedUrls = (AdClick) getArguments().get("ad_click_url");
      clickManager = new AdClickManager(ad, clickedUrls);
      // After a restore, a nonzero value stops the click from being repeated when the fragment is
      // recreated.
      lastClickTime = 0;

      if (savedInstanceState != null) {
        clickManager.restoreState(savedInstanceState);
        lastClickTime = savedInstanceState.getLong("LastClickTimestamp");
      }
    } catch (Throwable t) {
      logAndFinish(TAG, t);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    
    try {
      // && binds before ||, so this finishes when the manager could not be built, or when the
      // activity is already finishing.
      if (clickManager == null || getActivity() != null && getActivity().isFinishing()) {
        finishActivity();
      } else {
        // The first resume performs the click; any later resume means the user came back from the
        // ad content.
        if (lastClickTime == 0) {
          if (clickManager.performAdClick(getActivity())) {
            // Set only when the click opened something, so a failed click finishes without
            // tracking.
            lastClickTime = SystemClock.elapsedRealtime();
            // The callback may come after the activity has finished: it keeps the app's context.
            final Context appContext = getActivity().getApplicationContext();

            clickManager.trackClick(getActivity(), new Callback<Void>() {

              @Override
              public void onSuccess(Void data) {
                AdVisitTracker.refreshGeofences(appContext, clickManager.getAd());
              }

              @Override
              public void onFailure(ApiError error) { }
            });
          } else {
            finishActivity();
          }
        } else {
          // For example, a click at 10,000 ms and a resume at 25,000 ms gives a duration of 15,000
          // ms.
          long duration = SystemClock.elapsedRealtime() - lastClickTime;
          clickManager.trackVisitDuration(getActivity(), duration, null);

          finishActivity();
        }
      }
    } catch (Throwable t) {
      logAndFinish(TAG, t);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    try {
      if (clickManager != null) {
        clickManager.saveState(outState);
      }
      // Saved even when the manager is null, so the click state survives recreation.
      outState.putLong("LastClickTimestamp", lastClickTime);
    } catch (Throwable e) {
      logAndFinish(TAG, e);
    }
    super.onSaveInstanceState(outState);
  }

  public static AdClickFragment newInstance(Ad2 ad, AdClick clickedUrls) {
    Bundle args = new Bundle();
    args.putSerializable("ad", ad);
    args.putSerializable("ad_click_url", clickedUrls);

    AdClickFragment fragment = new AdClickFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
