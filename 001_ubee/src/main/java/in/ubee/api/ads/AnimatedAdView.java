/*
 * Shows a banner that slides in from the top or bottom edge, stays about ten seconds, then slides
 * back, using property animation. showAd only stores the ad and its bitmap and requests a layout.
 * The next onMeasure sizes the view, places it just off screen and starts the animation once. When
 * the animation ends or is cancelled, the callback is told the ad closed. Detaching the view ends
 * a running animation early.
 */
package in.ubee.api.ads;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import in.ubee.models.BannerAdvertisement;
import in.ubee.obfuscated.AdRequestCallback;

@TargetApi(14)
public class AnimatedAdView extends AdView
  implements Animator.AnimatorListener
{
  private final AnimatorSet animatorSet = new AnimatorSet();
  private BannerAdvertisement ad;
  /**
   * pendingAnimation is set by showAd and consumed by the first measure pass; animationEnded stays
   * true once the animation has finished.
   */
  private boolean pendingAnimation;
  private boolean animationEnded;

  public AnimatedAdView(Context context)
  {
    super(context);

    this.pendingAnimation = false;
    this.animationEnded = false;
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.ad = new BannerAdvertisement();
  }

  @Override
  public void showAd(BannerAdvertisement advertisement, AdViewType adViewType, AdRequestCallback listener)
  {
    try {
      if (isAttached()) {
        setListener(listener);
        this.ad = advertisement;
        setAdViewType(adViewType);

        setImageBitmap(this.ad.getImage());

        this.pendingAnimation = true;
        requestLayout();

        invalidate();
      }
      else {
        // When the view is not in a window, the ad is reported closed at once without being shown.
        listener.onAdClosed();
      }
    } catch (Exception e) {
      handleError(e);
    }
  }

  /**
   * Height of the display minus the action bar and status bar, for example 1920 - (168 + 72) =
   * 1680; the action bar counts only when the Activity has one.
   */
  private float computeBannerOffset()
  {
    Display display = getActivity().getWindowManager().getDefaultDisplay();

    TypedValue typedValue = new TypedValue();
    int actionBarHeight = 0;
    if (getActivity().getActionBar() != null) {
      // android.R.attr.actionBarSize
      getActivity().getTheme().resolveAttribute(16843499, typedValue, true);
      actionBarHeight = getResources().getDimensionPixelSize(typedValue.resourceId);
    }

    int statusBarHeight = 0;
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);

    return displayMetrics.heightPixels - (actionBarHeight + statusBarHeight);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    Drawable image = getDrawable();
    // Skipped once the animation has ended, so the ad is never animated twice.
    if ((image == null) || (!this.pendingAnimation) || (this.animationEnded)) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    // Cleared before the work, so a later measure pass does not animate again.
    this.pendingAnimation = false;
    try
    {
      int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);

      // Wide images are scaled to the screen width, keeping their aspect: 1200x200 on a 1080 px
      // width gives ceil(1080*200/1200) = 180 and measures 1080x180.
      if (image.getIntrinsicWidth() >= screenWidth) {
        setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());

        setRatio((float)Math.ceil((float) screenWidth * image.getIntrinsicHeight() / image.getIntrinsicWidth()));

        setMeasuredDimension(screenWidth, (int)getRatio());
      } else {
        // Narrower images keep their size and are centred: 720x120 on a 1080 px width gives x =
        // 540 - 360 = 180.
        setRatio(image.getIntrinsicHeight());
        setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());

        setX(View.MeasureSpec.getSize(widthMeasureSpec) / 2 - image.getIntrinsicWidth() / 2);
      }
      // Starts off screen: bottom banners just below the visible content area, top banners one
      // banner height above the top edge.
      if (getAdViewType() == AdViewType.BANNER_BOTTOM)
        setY(computeBannerOffset());
      else if (getAdViewType() == AdViewType.BANNER_TOP) {
        setY(0.0F - getRatio());
      }

      animateIn();
    } catch (Exception e) {
      handleError(e);
    }
  }

  private void animateIn()
  {
    // The target is one banner height into the screen: bottom banners move up by ratio, and top
    // banners move from -ratio to 0. For any other type, endY stays 0.
    float endY = 0.0F;
    if (getAdViewType() == AdViewType.BANNER_BOTTOM)
      endY = getY() - getRatio();
    else if (getAdViewType() == AdViewType.BANNER_TOP) {
      endY = getY() + getRatio();
    }
    try
    {
      ObjectAnimator slidingOut = 
        ObjectAnimator.ofFloat(this, "y", new float[] { endY })
        .setDuration(800L);
      this.animatorSet.play(slidingOut);

      ObjectAnimator slidingIn = 
        ObjectAnimator.ofFloat(this, "y", new float[] { getY() })
        .setDuration(800L);
      // The return to the starting y waits for both the 10 s delay and slidingOut, so it begins 10
      // s after start and the whole sequence lasts about 10.8 s.
      this.animatorSet.play(slidingIn)
        .after(10000L)
        .after(slidingOut);

      this.animatorSet.addListener(this);
      this.animatorSet.start();
      // onAdShown fires as soon as the animation starts, not when the banner reaches its place.
      if (getListener() != null)
        getListener().onAdShown();
    } catch (Exception e) {
      handleError(e);
    }
  }

  public void onAnimationCancel(Animator animation)
  {
    try {
      this.animationEnded = true;
      this.pendingAnimation = false;
      // A null callback throws here, and the exception ends up in handleError.
      getListener().onAdClosed();
    } catch (Exception e) {
      handleError(e);
    }
  }

  public void onAnimationEnd(Animator animation)
  {
    try
    {
      this.animationEnded = true;
      this.pendingAnimation = false;
      getListener().onAdClosed();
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

  public void onAnimationRepeat(Animator animation)
  {
  }
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void stop() {
    try {
      // Ending a running set triggers onAnimationEnd, and with it the closed callback.
      if ((this.animatorSet != null) && (!this.animationEnded))
        this.animatorSet.end();
    }
    catch (Exception e)
    {
      handleError(e);
    }
  }
}
