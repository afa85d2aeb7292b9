package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.ubee.models.Advertisement;
import in.ubee.models.BannerAdvertisement;

/**
 * A view that shows the advertisement using GONE mechanism.
 * Adapted for static ads for devices without the possibility to animate.
 */
@SuppressLint("InlinedApi")
public class StaticAdView extends BannerAdView {

    /**
     * The advertisement to display
     */
    private Advertisement advertisement;

    /**
     * Set when a new image must be measured with the ad layout on the next measure pass
     */
    private boolean needsMeasure;

    /**
     * Internal flag that allows to know if we have requested to hide the view already.
     */
    private boolean hidden;

    /**
     * Parameters for initial display on the top of the screen
     */
    private final FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

    /**
     * This wraps the content with bottom gravity, so the banner sits at the bottom of the screen.
     */
    private final FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

    public StaticAdView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        advertisement = new BannerAdvertisement();
    }

    @Override
    public void show(Advertisement ad, AdViewType type, AdRequestListener listener) {
        try {
            // A detached view is never measured, so the ad is cancelled right away instead of
            // being left pending.
            if(isAttached()) {
                this.setListener(listener);
                advertisement = ad;
                setAdViewType(type);
                this.setImageBitmap(advertisement.getImage());
                // This flag makes the next onMeasure size the image and schedule the hide;
                // requestLayout triggers that pass.
                needsMeasure = true;
                requestLayout();
                invalidate();
            } else {
                listener.onAdCancelled();
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }

    private void scheduleHide() {
        this.setVisibility(VISIBLE);
        // After 10000 ms (10 s), the view's handler dismisses the ad on the UI thread.
        this.postDelayed(new AdHideTask(this), 10000);
    }

    final void dismiss() {
        // hidden is set before the callback so that a later hide(), for example on detach, does
        // not report the dismissal twice.
        hidden = true;
        this.setVisibility(GONE);
        getListener().onAdCancelled();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable image = getDrawable();
        if(image != null && needsMeasure) {
            try {
                // The flag is cleared first, so sizing and hide scheduling happen once per show(),
                // even if they throw.
                this.needsMeasure = false;

                int width = MeasureSpec.getSize(widthMeasureSpec);

                // An image at least as wide as the available width is scaled to fit while keeping
                // its aspect ratio. For example, 640x100 in 320 px gives a height of ceil(50.0) =
                // 50. Narrower images keep their own size.
                if(image.getIntrinsicWidth() >= width) {
                    this.setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());
                    float ratio = (float) width * image.getIntrinsicHeight() / image.getIntrinsicWidth();
                    this.setAdHeight((float) Math.ceil(ratio));
                    this.setMeasuredDimension(width, (int) getAdHeight());
                } else {
                    this.setAdHeight(image.getIntrinsicHeight());
                    this.setMeasuredDimension(image.getIntrinsicWidth(), image.getIntrinsicHeight());
                }

                this.setPadding(0,0,0,0);
                if(getAdViewType() == AdViewType.BANNER_TOP) {
                    this.setLayoutParams(topParams);
                } else {
                    this.setLayoutParams(bottomParams);
                }

                this.scheduleHide();
                // AdManager starts the 2000 ms validation timer from this callback.
                getListener().onAdRequested();
            } catch (Exception e) {
                this.onError(e);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window counts as a dismissal, so the listener is told the ad is gone.
        this.hide();
    }

    /**
     * Forces the view to hide, unless it was already hidden.
     */
    @Override
    public void hide() {
        try {
            if(!hidden) {
                this.dismiss();
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }
}
