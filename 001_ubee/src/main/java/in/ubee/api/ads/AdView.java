/*
 * Base ImageView for ad banners, which must be created with an Activity as its context. It tracks
 * whether the view is attached to a window, which subclasses check before showing an ad. It also
 * holds the ad type, the callback and the computed banner height that subclasses share. Failures
 * go through handleError, which hides the view and reports to the callback.
 */
package in.ubee.api.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import in.ubee.models.BannerAdvertisement;
import in.ubee.obfuscated.AdRequestCallback;
import in.ubee.obfuscated.ErrorLogger;

public abstract class AdView extends ImageView
{
  protected static final String TAG = AdView.class
    .getSimpleName();
  private final Activity activity;
  private AdRequestCallback listener;
  /**
   * Banner height in pixels, computed by subclasses in onMeasure and used to place and slide the
   * banner.
   */
  private float ratio;
  private AdViewType adViewType;
  private boolean attached;

  public AdView(Context context)
  {
    super(context);
    // Throws ClassCastException when the context is not an Activity.
    this.activity = ((Activity)context);
  }

  public abstract void stop();

  public abstract void showAd(BannerAdvertisement advertisement, AdViewType adViewType, AdRequestCallback listener);

  protected Activity getActivity()
  {
    return this.activity;
  }
  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  public float getRatio() {
    return this.ratio;
  }
  public void setAdViewType(AdViewType adViewType) {
    this.adViewType = adViewType;
  }
  public AdViewType getAdViewType() {
    return this.adViewType;
  }
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.attached = false;
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.attached = true;
  }

  public boolean isAttached()
  {
    return this.attached;
  }

  public AdRequestCallback getListener() {
    return this.listener;
  }

  public void setListener(AdRequestCallback listener) {
    this.listener = listener;
  }

  /**
   * Hides the view before notifying; a null callback is skipped.
   */
  public void handleError(Exception e)
  {
    try {
      setVisibility(View.GONE);
    } catch (Exception e1) {
      ErrorLogger.log(e1);
    }
    if (this.listener != null)
      this.listener.onAdFailed(e);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
}
