/*
 * Abstract fragment that shows a subclass-supplied ad view centred on a dark overlay with a close
 * button, and registers the ad's impression through an AdRegistrar. onCreate builds the registrar
 * from getAd and restores its state. onCreateView builds the layout and then calls register.
 * onSaveInstanceState saves the registrar, so a recreated fragment keeps its registration state.
 * Without an ad or a view, or when a step throws, the host activity is finished.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.models.Ad2;

/**
 * Base class to show an internal ad which has as an entry point an {@link Ad2} instance to correctly
 * registers the ad behaviour in the remote server.
 */
@TargetApi(11)
public abstract class InterstitialAdFragment extends BaseAdFragment {

  private static final String TAG = LogTags.tagFor(InterstitialAdFragment.class);

  private AdRegistrar registration;

  @Nullable
  public abstract Ad2 getAd();

  @Nullable
  public abstract View createAdView();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Without an ad, registration stays null and onCreateView finishes the activity.
      Ad2 ad = getAd();
      if (ad != null) {
        registration = new AdRegistrar(ad);
        // Restoring here, before onCreateView calls register, lets a saved REGISTERED state stop a
        // second impression. It may also replace the ad with the saved one.
        if (savedInstanceState != null) {
          registration.restoreState(savedInstanceState);
        }
      }
    } catch (Throwable t) {
      logAndFinish(TAG, t);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    try {
      View adView = createAdView();
      // Both are needed: the view to show anything, and the registrar to record the impression.
      if (adView == null || registration == null) {
        finishActivity();
        return null;
      }

      Context context = getActivity();

      FrameLayout layout = new FrameLayout(context);
      layout.setBackgroundColor(ColorUtils.getOverlayColor(context));

      // Converts 10dp to pixels. For example, at a density of 2.0 the padding is 20px.
      int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
      ImageView closeImage = new ImageView(context);

      closeImage.setPadding(padding, padding, padding, padding);
      closeImage.setImageResource(R.drawable.ub_interstitial_ad_close_button);
      closeImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The isFinishing check keeps repeated taps from calling finish again.
          Activity activity = getActivity();
          if (activity != null && !activity.isFinishing()) {
            activity.finish();
          }
        }
      });

      // Size comes from the registrar's ad, which after a restore may be the saved ad rather than
      // the one from getAd.
      Ad2 ad = registration.getAd();
      // A width or height of zero or less falls back to MATCH_PARENT below.
      int widthPx = ad.getType().getWidthPx(context);
      int heightPx = ad.getType().getHeightPx(context);

      // Add the adView on the layout
      layout.addView(adView,
          new FrameLayout.LayoutParams(
              //Use default size if the entry is not present in the payload
              widthPx > 0 ? widthPx : FrameLayout.LayoutParams.MATCH_PARENT,
              heightPx > 0 ? heightPx : FrameLayout.LayoutParams.MATCH_PARENT,
              Gravity.CENTER)
      );

      // Added after the ad view, so it draws on top in the top end corner.
      layout.addView(closeImage,
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.TOP | Gravity.END));

      // Called only after the layout is fully built, so a throw above finishes the activity
      // without sending an impression.
      registration.register(context);

      return layout;
    } catch (Throwable t) {
      logAndFinish(TAG, t);
    }

    return null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (registration != null) {
      registration.saveState(outState);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    // Cleared on destroy. onSaveInstanceState checks for null, so it then writes nothing.
    registration = null;
    super.onDestroy();
  }
}
