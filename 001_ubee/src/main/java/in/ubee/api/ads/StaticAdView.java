/*
 * Shows a banner pinned to the top or bottom of a FrameLayout for ten seconds, without animation.
 * showAd stores the ad and bitmap and requests a layout. The next onMeasure sizes the view, picks
 * layout params for the ad type, makes it visible, reports it shown and posts a HideTask. stop
 * hides the banner only once, guarded by hidden, and detaching calls stop.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.models.BannerAdvertisement;
import in.ubee.obfuscated.AdRequestCallback;

@SuppressLint("InlinedApi")
public class StaticAdView extends AdView
{
  /**
   * Full width and wrapped height. Gravity 1 centres the banner horizontally at the top; 81 adds
   * bottom gravity (80) to pin it to the bottom.
   */
  private final FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(-1, -2, 1);
  private final FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(-1, -2, 81);

  private boolean hidden;
  private boolean needsMeasure;
  private BannerAdvertisement ad;

  public StaticAdView(Context context)
  {
    super(context);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.ad = new BannerAdvertisement();
  }

  @Override
  public void showAd(BannerAdvertisement ad, AdViewType adViewType, AdRequestCallback listener)
  {
    try {
      if (isAttached()) {
        setListener(listener);
        this.ad = ad;
        setAdViewType(adViewType);

        setImageBitmap(this.ad.getImage());

        this.needsMeasure = true;
        requestLayout();

        invalidate();
      }
      else {
        listener.onAdClosed();
      }
    } catch (Exception e) {
      handleError(e);
    }
  }

  private void showAndScheduleHide()
  {
    setVisibility(View.VISIBLE);

    postDelayed(new HideTask(this), 10000L);
  }

  final void hideAd()
  {
    // Marked hidden first, so stop will not hide the banner and report it closed a second time.
    this.hidden = true;
    setVisibility(View.GONE);
    getListener().onAdClosed();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable image = getDrawable();
    if ((image == null) || (!this.needsMeasure)) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    try
    {
      // Cleared before setLayoutParams, which requests another layout, so that pass falls through
      // to default measuring.
      this.needsMeasure = false;

      int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);

      // Same sizing as AnimatedAdView: 1200x200 on a 1080 px width measures 1080x180, while
      // narrower images keep their own size.
      if (image.getIntrinsicWidth() >= screenWidth) {
        setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());

        setRatio((float)Math.ceil((float) screenWidth * image.getIntrinsicHeight() / image.getIntrinsicWidth()));

        setMeasuredDimension(screenWidth, (int)getRatio());
      } else {
        setRatio(image.getIntrinsicHeight());
        setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());
      }

      setPadding(0, 0, 0, 0);
      if (getAdViewType() == AdViewType.BANNER_TOP)
        setLayoutParams(this.topLayoutParams);
      else {
        setLayoutParams(this.bottomLayoutParams);
      }
      showAndScheduleHide();
      getListener().onAdShown();
    } catch (Exception e) {
      handleError(e);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    stop();
  }

  @Override
  public void stop()
  {
    try {
      if (!this.hidden)
        hideAd();
    }
    catch (Exception e) {
      handleError(e);
    }
  }
}
