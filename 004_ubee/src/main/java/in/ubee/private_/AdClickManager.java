package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import in.ubee.api.SdkState;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdRequests;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeviceProfile;

/**
 * Class that:
 * <ol>
 *   <li>registers the ad click in the remote service for tracking purposes</li>
 *   <li>launches the corresponding activity to show the ad click contents.</li>
 * </ol>
 */
public class AdClickManager {

  /**
   * The same tag is used for every error this class reports.
   */
  private static final String TAG = LogTags.tagFor(AdClickManager.class);

  private Ad2 ad;
  private AdClick clickedUrls;

  public AdClickManager(Ad2 ad, AdClick clickedUrls) {
    this.ad = ad;
    this.clickedUrls = clickedUrls;
  }

  /**
   * Launch the ad click action according to its payload
   *
   * @param context where the click action will be performed.
   * @return true if the click action was performed successfully. False if there was a problem with the payload
   */
  public boolean performAdClick(Context context) {

    // Starts true. Only the last branch, where no route can open the ad, sets it to false.
    boolean clickPerformed = true;

    SdkLog.info("Performing ad click action");
    // Routes are tried in a fixed order, and the first one that applies wins: deeplink in an
    // installed app, then the notification screen, then the ad url in an installed app, then an
    // http or https url in the SDK web view.
    if (DeviceProfile.canHandleUrl(context, clickedUrls.getDeeplink())) {
      launchUrl(context, clickedUrls.getDeeplink());
    } else {
      // The notice is logged only when a deeplink was given; a null deeplink just falls through to
      // the regular content.
      if (clickedUrls.getDeeplink() != null) {
        SdkLog.info("No activity found to handle the deeplink '" + clickedUrls.getDeeplink() + "'. Regular content will be shown");
      }

      // Notification ads always open their own screen and never reach the url routes. The cast
      // assumes every ad of a notification type is a NotificationAd.
      if (ad.getType().isNotification() ) {
        AdActivity.startActivityToShowNotificationAd(context, (NotificationAd) ad);
      } else if (DeviceProfile.canHandleUrl(context, clickedUrls.getUrl())) {
        launchUrl(context, clickedUrls.getUrl());
      } else if (URLUtil.isHttpUrl(clickedUrls.getUrl()) || URLUtil.isHttpsUrl(clickedUrls.getUrl())) {
        AdActivity.startActivityToShowAdContentInWebView(context, clickedUrls);
      } else {
        clickPerformed = false;
        SdkLog.info("Click not performed. No activity found to handle the ad url: '" + clickedUrls.getUrl() + "'");
      }
    }

    return clickPerformed;
  }

  private void launchUrl(Context context, String url) {
    context.startActivity(IntentUtils.createIntent(context, url));
  }

  /**
   * Instruct the remote service to register the ad click occurrence. The provided callback will be
   * informed about the results of the operation.
   *
   * @param context where the registration will be made
   * @param callback to inform about the registration result
   */
  public void trackClick(final Context context, @Nullable final Callback<Void> callback) {
    try {
      // Analytics is logged before the caller's callback runs, on both success and failure.
      AdRequests.registerAd(context, ad.getClickUrl(), new Callback<Void>() {
        @Override
        public void onSuccess(Void data) {
          Analytics.getInstance(context).logClick(ad.getIdentifier());
          if (callback != null) {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onFailure(ApiError error) {
          // Only wrapped exceptions go to the error reporter; other API errors are logged to
          // analytics and passed on.
          if (error instanceof WrappedException) {
            ErrorReporter.report(TAG, error, SdkState.Product.ADS, true);
          }
          Analytics.getInstance(context).logClickError(ad.getIdentifier(), error);
          if (callback != null) {
            callback.onFailure(error);
          }
        }
      });
    } catch (Throwable e) {
      ErrorReporter.report(TAG, e, SdkState.Product.ADS, true);
      if (callback != null) {
        callback.onFailure(new WrappedException(e));
      }
    }
  }

  /**
   * Instruct the remote service to register the sdk behaviour. This call will be invoked once the
   * launched ad click activity dismisses.
   *
   * @param context of the dismissed activity
   * @param duration the duration of the ad being shown
   * @param callback to inform about the registration result
   */
  public void trackVisitDuration(final Context context, final long duration, @Nullable final Callback<Void> callback) {
    try {
      // Same flow as trackClick, against the back-to-app url and carrying the visit duration.
      AdRequests.reportBackToApp(context, ad.getBackToAppUrl(), duration, new Callback<Void>() {
        @Override
        public void onSuccess(Void data) {
          Analytics.getInstance(context).logBackToAppDuration(ad.getIdentifier(), duration);
          if (callback != null) {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onFailure(ApiError error) {
          if (error instanceof WrappedException) {
            ErrorReporter.report(TAG, error, SdkState.Product.ADS, true);
          }
          Analytics.getInstance(context).logBackToAppError(ad.getIdentifier(), error);
          if (callback != null) {
            callback.onFailure(error);
          }
        }
      });
    } catch (Throwable e) {
      ErrorReporter.report(TAG, e, SdkState.Product.ADS, true);
      if (callback != null) {
        callback.onFailure(new WrappedException(e));
      }
    }
  }

  public Ad2 getAd() {
    return ad;
  }

  public AdClick getClickedUrls() {
    return clickedUrls;
  }

  public void saveState(@Nullable Bundle outState) {
    if (outState != null) {
      // Both values go into one nested bundle under "AdClickManager", so they cannot clash with
      // other keys in outState, such as those AdRegistrar writes. restoreState must read the same
      // keys.
      Bundle clickManagerState = new Bundle();
      clickManagerState.putSerializable("ClickedUrls", clickedUrls);
      clickManagerState.putSerializable("Advertisement", ad);
      outState.putBundle("AdClickManager", clickManagerState);
    }
  }

  public void restoreState(@Nullable Bundle savedInstanceState) {
    // Without the nested bundle, the current fields are kept.
    if (savedInstanceState != null && savedInstanceState.containsKey("AdClickManager")) {
      Bundle clickManagerState = savedInstanceState.getBundle("AdClickManager");
      ad = (Ad2) clickManagerState.getSerializable("Advertisement");
      clickedUrls = (AdClick) clickManagerState.getSerializable("ClickedUrls");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AdClickManager that = (AdClickManager) o;

    // equals and hashCode both use ad and clickedUrls and handle nulls, so equal managers hash
    // alike.
    if (ad != null ? !ad.equals(that.ad) : that.ad != null) return false;
    if (clickedUrls != null ? !clickedUrls.equals(that.clickedUrls) : that.clickedUrls != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = clickedUrls != null ? clickedUrls.hashCode() : 0;
    result = 31 * result + (ad != null ? ad.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "{ad: " + ad + ", adClickUrls: " + getClickedUrls() + "}";
  }
}
