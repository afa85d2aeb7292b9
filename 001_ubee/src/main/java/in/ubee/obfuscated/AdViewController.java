/*
 * Drives the banner-ad cycle for an activity. load records the view type and activity, then reuses
 * the last location if it is still fresh or asks WifiLocationService for a new one.
 * onLocationResult moves the state from IDLE to LOADING and hands the position to a BannerAdLoader
 * thread; that thread's onAdLoaded result goes through handleAd to the current listener. When the
 * controller is its own listener, the ad is shown at once: onAdShown picks the view type and posts
 * an AdDisplayTask to the UI thread. The state returns to IDLE on cancel, on no ad or when there
 * is no listener, and any error holds it in ERROR until the next location result.
 */
package in.ubee.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdLoadCallback;
import in.ubee.api.ads.AdReceived;
import in.ubee.api.ads.AdRequestListener;
import in.ubee.api.ads.BannerAdView;
import in.ubee.api.ads.AdViewType;
import in.ubee.api.ads.AnimatedAdView;
import in.ubee.api.ads.OnAdReceivedListener;
import in.ubee.api.ads.StaticAdView;
import in.ubee.api.location.BaseLocationListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationService;
import in.ubee.models.Advertisement;
import in.ubee.models.BannerAdvertisement;
import in.ubee.models.IndoorPosition;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Coordinates loading and showing of banner ads on the current activity.
 */
public final class AdViewController extends BaseLocationListener<OnAdReceivedListener>
        implements View.OnClickListener, OnAdReceivedListener, AdRequestListener, AdLoadCallback {

    /* Values of the request state */
    private static final int IDLE = 0;
    /**
     * LOADING blocks new loads until the shown ad is cancelled or no ad arrives. ERROR is cleared
     * by the next location result.
     */
    private static final int LOADING = 1;
    private static final int ERROR = 2;

    private Context context;
    /**
     * Atomic because the loader thread, the UI thread, location callbacks and the impression
     * thread all read or set it.
     */
    private final AtomicInteger state;

    /**
     * Last position received, reused by load while isLocationStale says it is fresh.
     */
    private IndoorPosition location;

    /**
     * One-shot view type from load, consumed by onAdShown. When it is null, defaultAdViewType is
     * used.
     */
    private AdViewType nextAdViewType;

    private BannerAdLoader adLoader;
    private Lock lock;

    /* The below fields can be accessed from AdDisplayTask */
    Activity activity;
    /**
     * Read and written by AdDisplayTask as well as here, so they are package-private.
     */
    AdViewType adViewType;
    BannerAdView adView;

    /**
     * Last ad passed to onAdShown, used by onClick for its URL and by onAdRequested for
     * validation.
     */
    private BannerAdvertisement advertisement;
    private AdViewType defaultAdViewType;
    /**
     * Set when load receives an activity other than the one held. On cancel, this makes the
     * controller forget that activity and stop location updates.
     */
    private boolean activityChanged;
    /**
     * An explicit load forces one ad load even when BannerAdConfig is disabled. The flag is
     * cleared on the next accepted location result.
     */
    private boolean requested;


    public AdViewController(Context context) {
        // Keeps the application context rather than the passed one, so this field never holds an
        // Activity.
        this.context = context.getApplicationContext();
        adLoader = new BannerAdLoader(this.context);
        state = new AtomicInteger(IDLE);
        nextAdViewType = null;
        lock = new ReentrantLock();
    }

    public void setUp(Activity activity, AdViewType defaultAdViewType,
                      OnAdReceivedListener defaultListener) {
        // With no listener given, the controller itself receives ads, and onAdReceived shows them
        // immediately.
        setValue(defaultListener != null ? defaultListener : this);
        activityChanged = false;
        this.defaultAdViewType = defaultAdViewType;
        this.activity = activity;
    }

    public void destroy() {
        try {
            // Location updates are stopped before the activity reference is dropped. An attached
            // view is hidden, not removed here.
            stop();
            activity = null;
            if (adView != null && adView.isAttached()) {
                adView.hide();
            }
        } catch (Exception e) {
            onAdError(e);
        }
    }

    public void load(Activity activity, AdViewType adViewType,
                     OnAdReceivedListener listener) {
        try {
            OnAdReceivedListener locationListener = listener != null ? listener : this;
            requested = true;

            this.nextAdViewType = adViewType;
            // Only a different activity counts as a change; passing the same one again leaves
            // activityChanged untouched.
            if (this.activity == null || this.activity != activity) {
                this.activity = activity;
                activityChanged = true;
            }
            setValue(locationListener);

            IndoorPosition location = this.location;
            // A stored location whose result would not call for notification and is not stale is
            // fed straight into onLocationResult. Otherwise a new location is requested, and its
            // result arrives through the listener callback.
            if (!shouldNotify(location, null) && !isLocationStale(location)) {
                onLocationResult(location, null);
            } else {
                WifiLocationService.requestLocation(context);
            }
        } catch (Exception e) {
            onAdError(e);
        }
    }

    @Override
    public void onLocationResult(IndoorPosition position, LocationError error) {
        // A result that arrives while another is being processed is dropped, not queued.
        if (lock.tryLock()) {
            location = position;
            try {
                // Trace from ERROR: compareAndSet(ERROR, LOADING) succeeds, onAdCancelled clears
                // the view and sets IDLE, and compareAndSet(IDLE, LOADING) then succeeds, so
                // recovery and a new load happen in one call.
                if (!(state.get() == LOADING)) {
                    if (state.compareAndSet(ERROR, LOADING)) {
                        onAdCancelled();
                    }

                    if (state.compareAndSet(IDLE, LOADING)) {
                        // Loads when the remote banner config is enabled, or once after an
                        // explicit load even if it is not.
                        if (BannerAdConfig.getInstance(context).isEnabled() || requested) {
                            requested = false;
                            // When shouldNotify is true for this result, no ad is requested and
                            // the state goes back to IDLE.
                            if (!shouldNotify(position, error)) {
                                // A finished loader thread cannot be started again: a new one
                                // takes its place.
                                if (!adLoader.isRunning() && adLoader.getState() != Thread.State.NEW) {
                                    adLoader = new BannerAdLoader(context);
                                }
                                // The request is set before start. If the loader is already
                                // running, it only receives the new position.
                                adLoader.setRequest(position, this);
                                if (!adLoader.isRunning()) {
                                    adLoader.start();
                                }
                            } else {
                                state.set(IDLE);
                            }
                        } else {
                            state.set(IDLE);
                        }
                    }
                }
            } catch (Exception e) {
                onAdError(e);
            }
            lock.unlock();
        }
    }

    /**
     * A null ad ends the cycle with IDLE. A non-null ad leaves the state LOADING until the view is
     * cancelled or an error occurs.
     */
    public void handleAd(BannerAdvertisement ad) {
        if (ad != null) {
            dispatchAd(new AdReceived(ad, this));
        } else {
            notifyNoAd();
            state.set(IDLE);
        }
    }

    boolean isAdDisplayable(BannerAdvertisement ad, Activity activity) {
        // The ad needs an image, and the activity must exist and not be finishing.
        return ad != null && ad.getImage() != null
                && activity != null && !activity.isFinishing();
    }

    @Override
    public void onAdShown(Advertisement shown) {
        // Only banner ads are expected here; any other Advertisement fails the cast.
        BannerAdvertisement ad = (BannerAdvertisement) shown;
        advertisement = ad;
        try {
            if (isAdDisplayable(ad, activity)) {
                if (nextAdViewType != null) {
                    adViewType = nextAdViewType;
                    nextAdViewType = null;
                } else {
                    adViewType = defaultAdViewType;
                }

                // Views may only be touched on the UI thread, so display is posted there.
                activity.runOnUiThread(new AdDisplayTask(this, ad));
            } else {
                state.set(IDLE);
                notifyNoAd();
            }
        } catch (Exception e) {
            onAdError(e);
        }
    }

    /**
     * This is where a shown ad's LOADING state ends. After the view is taken out of its parent,
     * the state returns to IDLE.
     */
    @Override
    public void onAdCancelled() {
        try {
            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            if (activityChanged) {
                activity = null;
                activityChanged = false;
                stop();
            }
            adView = null;
            state.set(IDLE);
        } catch (Exception e) {
            onAdError(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The URL opens with ACTION_VIEW from the clicked view's context. A missing ad or URL
            // puts the controller into ERROR.
            if (advertisement != null && advertisement.getClickUrl() != null) {
                Uri uri = Uri.parse(advertisement.getClickUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
            } else {
                markFailed("Either ad is null or does not have a url to click");
            }
        } catch (Exception e) {
            onAdError(e);
        }
    }

    @Override
    public void onAdError(Exception e) {
        // The exception is dropped. Only the state changes, and onLocationResult recovers from
        // ERROR.
        state.set(ERROR);
    }

    @Override
    public void onAdFailed(Exception e) {
        onAdError(e);
    }

    public void markFailed(String reason) {
        // The reason text is not kept; the effect is the same as onAdError.
        state.set(ERROR);
    }

    @Override
    public void onNoAdReceived() {
    }

    @Override
    public void onAdRequested() {
        // Captures the current ad so the background thread validates the ad shown at the time of
        // the call.
        final BannerAdvertisement shown = advertisement;
        // The view calls this on the UI thread: the impression is sent from another one.
        new Thread() {
            @Override
            public void run() {
                try {
                    UbeeClient.getInstance().requestAdValidation(shown);
                } catch (Exception e) {
                    onAdError(e);
                }
            }
        }.start();
    }

    @Override
    public LocationType getAccuracy() {
        return LocationType.COARSE;
    }

    public void showAd(AdReceived ad) {
        ad.show();
    }

    /**
     * With no listener the cycle cannot continue, so the state is reset to IDLE to allow later
     * loads.
     */
    private void dispatchAd(AdReceived ad) {
        OnAdReceivedListener currentListener = getValue();

        if (currentListener != null) {
            currentListener.onAdReceived(ad);
        } else {
            state.set(IDLE);
        }
    }

    private void notifyNoAd() {
        OnAdReceivedListener currentListener = getValue();
        if (currentListener != null) {
            currentListener.onNoAdReceived();
        }
    }

    /**
     * Example: with a timestamp of 10,000 and a valid time of 60,000, the location is stale once
     * the current time passes 70,000.
     */
    private boolean isLocationStale(IndoorPosition position) {
        long previousLocationValidTime = BannerAdConfig.getInstance(context).getPreviousLocationValidTime();
        return System.currentTimeMillis() > position.getTimestamp() + previousLocationValidTime;
    }

    static BannerAdView createAdView(Activity activity) {
        final BannerAdView view;
        // API 14 and above gets the animated view; older versions get the static one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view = new AnimatedAdView(activity);
        } else {
            view = new StaticAdView(activity);
        }
        return view;
    }

    /**
     * Reached when the controller is its own listener.
     */
    @Override
    public void onAdReceived(AdReceived ad) {
        showAd(ad);
    }

    /**
     * Loader callback; the ad is cast to BannerAdvertisement and passed to handleAd.
     */
    @Override
    public void onAdLoaded(Advertisement ad) {
        handleAd((BannerAdvertisement) ad);
    }
}
