/*
 * Banner view used by AdManager on API 14 and later; it slides the ad in from its chosen edge,
 * keeps it on screen, then slides it out. show stores the ad and image and sets needsMeasure. The
 * next measure pass sizes the view to the available width, places it just off screen and starts
 * the animator set. When that set ends or is cancelled, the listener is told the ad was cancelled,
 * which lets AdManager remove the view and accept a new request.
 */
package in.ubee.api.ads;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import in.ubee.models.Advertisement;
import in.ubee.models.BannerAdvertisement;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AnimatedAdView extends BannerAdView implements Animator.AnimatorListener {
    /**
     * The advertisement to show in this view
     */
    private Advertisement advertisement;

    /**
     * Set by show and cleared by the first measure pass that uses it, so sizing, placement and
     * animation happen once per show. Later passes fall back to the default measurement.
     */
    private boolean needsMeasure;

    /**
     * Animator set that moves the ad container in and, after a delay, out again
     * according to the ad view type.
     */
    private final AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Once true, onMeasure always uses the default measurement and hide does nothing.
     */
    private boolean animationEnded;

    public AnimatedAdView(Context context) {
        super(context);
        needsMeasure = false;
        animationEnded = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        advertisement = new BannerAdvertisement();
    }

    @Override
    public void show(Advertisement ad, AdViewType type, AdRequestListener listener) {
        try {
            if (isAttached()) {
                this.setListener(listener);
                advertisement = ad;
                this.setAdViewType(type);
                this.setImageBitmap(advertisement.getImage());
                needsMeasure = true;
                requestLayout();
                invalidate();
            } else {
                // A detached view cannot be displayed, so the request is cancelled and AdManager
                // resets its state.
                listener.onAdCancelled();
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }

    /**
     * Gives the display height minus the status bar and any action bar. A bottom banner starts at
     * this y, just below the visible content: a 1920 px display with a 168 px action bar and a 72
     * px status bar gives 1680.
     */
    private float calculateOffset() {
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();

        int titleBarIdentifier = 0;

        TypedValue typedValue = new TypedValue();
        if (getActivity().getActionBar() != null) {
            getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
            titleBarIdentifier = this.getResources().getDimensionPixelSize(typedValue.resourceId);
        }

        int statusBarIdentifier = 0;
        int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarIdentifier = this.getResources().getDimensionPixelSize(resId);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        return displayMetrics.heightPixels - (titleBarIdentifier + statusBarIdentifier);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = getDrawable();
        if (image != null && needsMeasure && !this.animationEnded) {
            this.needsMeasure = false;
            try {
                int width = MeasureSpec.getSize(widthMeasureSpec);

                // A wider image is scaled down to the available width and keeps its aspect ratio:
                // for width 1080 and a 1200 by 200 image, the height is ceil(1080 * 200 / 1200) =
                // 180.
                if (image.getIntrinsicWidth() >= width) {
                    this.setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    float ratio = (float) width * image.getIntrinsicHeight() / image.getIntrinsicWidth();
                    this.setAdHeight((float) Math.ceil(ratio));
                    this.setMeasuredDimension(width, (int) getAdHeight());
                } else {
                    this.setAdHeight(image.getIntrinsicHeight());
                    this.setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    // A narrower image keeps its size and is centred using integer halves: width
                    // 1080 and a 720 px image give x = 540 - 360 = 180.
                    this.setX(MeasureSpec.getSize(widthMeasureSpec) / 2 - image.getIntrinsicWidth() / 2);
                }

                if(getAdViewType() == AdViewType.BANNER_BOTTOM) {
                    this.setY(this.calculateOffset());
                } else if(getAdViewType() == AdViewType.BANNER_TOP) {
                    this.setY(0 - getAdHeight());
                }

                this.startAnimation();
            } catch (Exception e) {
                this.onError(e);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void startAnimation() {
        // The target y is one ad height toward the content: a top banner moves from -height to 0,
        // and a bottom banner moves up from the offset by its own height.
        float y = 0;
        if(getAdViewType() == AdViewType.BANNER_BOTTOM) {
            y = getY() - getAdHeight();
        } else if(getAdViewType() == AdViewType.BANNER_TOP) {
            y = getY() + getAdHeight();
        }

        try {
            // Animate the ad to get in
            ObjectAnimator animIn = ObjectAnimator.ofFloat(this, "y", y).setDuration(800);
            animatorSet.play(animIn);
            // Animate the ad to get out
            ObjectAnimator animOut = ObjectAnimator.ofFloat(this, "y", getY()).setDuration(800);
            // The exit slide returns to the starting y. It is held back both by a 10000 ms delay
            // and until the entry slide has ended.
            animatorSet.play(animOut).after(10000).after(animIn);
            // Receive the events of ending.
            animatorSet.addListener(this);
            // Start it off
            animatorSet.start();

            if (getListener() != null) {
                getListener().onAdRequested();
            }
        } catch (Exception e) {
           this.onError(e);
        }
    }

    /**
     * Both cancel and end mark the animation as finished and tell AdManager the ad is gone, so it
     * removes the view and returns to the ready state.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        try {
            this.animationEnded = true;
            needsMeasure = false;
            getListener().onAdCancelled();
        } catch (Exception e) {
            this.onError(e);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            this.animationEnded = true;
            needsMeasure = false;
            getListener().onAdCancelled();
        } catch (Exception e) {
            this.onError(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the animation here runs onAnimationEnd, which reports the cancellation even
        // though the view has already left the window.
        this.hide();
    }

    /**
     * Forces the view to hide by ending the running animation.
     */
    @Override
    public void hide() {
        try {
            // Skipped once the animation has ended, so a second hide does not report the
            // cancellation again.
            if (animatorSet != null && !animationEnded) {
                animatorSet.end();
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }
}
