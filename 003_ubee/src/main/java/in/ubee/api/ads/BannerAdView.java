package in.ubee.api.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import in.ubee.models.Advertisement;
import in.ubee.obfuscated.Logger;

/**
 * Base view that displays an advertisement.
 */
public abstract class BannerAdView extends ImageView {
    protected static final String TAG = BannerAdView.class.getSimpleName();

    private final Activity activity;

    /**
     * This lets show() cancel the ad at once instead of laying out a view that will never be
     * measured.
     */
    private boolean attached;

    private AdViewType adViewType;

    private AdRequestListener listener;

    /**
     * The height in pixels set by the subclass during measuring. It is read back to place and
     * animate the view.
     */
    private float height;

    public BannerAdView(Context context) {
        super(context);
        // The context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * Show and animate the ad view according to the implementation of the subclass.
     *
     * @param ad The ad to show
     * @param type The type of the animation according to the position type
     * @param listener The listener to use for reporting the events back to the framework
     */
    public abstract void show(Advertisement ad, AdViewType type, AdRequestListener listener);

    /**
     * Forces the view to hide.
     */
    public abstract void hide();

    protected Activity getActivity() {
        return activity;
    }

    public void setAdHeight(float height) {
        this.height = height;
    }

    public float getAdHeight() {
        return height;
    }

    public void setAdViewType(AdViewType adViewType) {
        this.adViewType = adViewType;
    }

    public AdViewType getAdViewType() {
        return adViewType;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    public boolean isAttached() {
        return this.attached;
    }

    public AdRequestListener getListener() {
        return listener;
    }

    public void setListener(AdRequestListener adListener) {
        this.listener = adListener;
    }

    /**
     * Called when an unexpected error occurs.
     */
    public void onError(Exception e) {
        // The view is hidden first, and a failure there is caught, so the listener still hears of
        // the original error.
        try {
            this.setVisibility(GONE);
        } catch (Exception e2) {
            Logger.logException(e2);
        }

        if(this.listener != null) {
            this.listener.onAdError(e);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
