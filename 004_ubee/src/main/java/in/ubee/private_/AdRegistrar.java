/*
 * Sends one impression registration for an ad to the remote service and tracks its progress in a
 * RegistrationState, so repeated calls don't send duplicates. register moves the state from
 * UNREGISTERED or FAILURE to REGISTERING, and the request callback sets REGISTERED or FAILURE and
 * logs analytics. saveState and restoreState carry the ad and state through a Bundle. restoreState
 * should run before register after recreation, so a saved REGISTERED state blocks a second
 * request.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import in.ubee.api.SdkState;
import in.ubee.api.ads.core.AdRequests;
import in.ubee.api.models.Ad2;

public class AdRegistrar {

  private static final String TAG = LogTags.tagFor(AdRegistrar.class);

  private Ad2 ad;
  private RegistrationState state;

  public AdRegistrar(@NonNull Ad2 ad) {
    this.ad = ad;
    this.state = RegistrationState.UNREGISTERED;
  }

  public void register(final Context context) {
    // Only UNREGISTERED or FAILURE start a request. A failed attempt can be retried, but
    // REGISTERING or REGISTERED returns at once.
    if (state == RegistrationState.UNREGISTERED || state == RegistrationState.FAILURE) {
      // Set before the request is made, so a second call while it is pending is ignored.
      state = RegistrationState.REGISTERING;

      try {
        AdRequests.registerAd(context, ad.getVisualizationUrl(), new Callback<Void>() {
          @Override
          public void onSuccess(Void data) {
            state = RegistrationState.REGISTERED;
            Analytics.getInstance(context).logImpression(ad.getIdentifier());
          }

          @Override
          public void onFailure(ApiError error) {
            if (error instanceof WrappedException) {
              ErrorReporter.report(TAG, error, SdkState.Product.ADS, true);
            }
            state = RegistrationState.FAILURE;
            Analytics.getInstance(context).logImpressionError(ad.getIdentifier(), error);
          }
        });
      } catch (Throwable throwable) {
        // A synchronous throw also leaves FAILURE, so a later register call tries again.
        state = RegistrationState.FAILURE;
        ErrorReporter.report(TAG, throwable);
      }
    }
  }

  /**
   * Uses the keys "Advertisement" and "EventState", which restoreState reads back.
   */
  public void saveState(@NonNull Bundle outState) {
    outState.putSerializable("Advertisement", ad);
    outState.putSerializable("EventState", state);
  }

  /**
   * Each key is applied only if present, so a Bundle without them keeps the constructor's ad and
   * state.
   */
  public void restoreState(@NonNull Bundle savedState) {
    if (savedState.containsKey("Advertisement")) {
      ad = (Ad2) savedState.getSerializable("Advertisement");
    }
    if (savedState.containsKey("EventState")) {
      state = (RegistrationState) savedState.getSerializable("EventState");
    }
  }

  public Ad2 getAd() {
    return ad;
  }
}
