package in.ubee.api.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.location.BaseLocationListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationService;
import in.ubee.models.Advertisement;
import in.ubee.models.IndoorPosition;
import in.ubee.obfuscated.LocationType;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The ad manager is in charge of running requests for ads, retrieve ads and
 * notify the results to the ads listener or display just the ads retrieved.
 */
public final class AdManager extends BaseLocationListener<OnAdReceivedListener> implements AdRequestListener, View.OnClickListener, OnAdReceivedListener {

    static final String TAG = AdManager.class.getSimpleName();

    /**
     * The context in which the ad manager is being used
     */
    private Context context;

    /**
     * The activity on which the ad will be shown
     */
    Activity activity;

    /**
     * The last advertisement retrieved by the manager
     */
    private Advertisement advertisement;

    /**
     * State of the ad procedure:
     * 0 - ready to request a new ad
     * 1 - an ad is being fetched or shown
     * 2 - an error occurred; the next location result cancels the current ad and starts again
     */
    private final AtomicInteger state;

    /**
     * The fetcher used by this manager.
     */
    private AdFetcher fetcher;

    /**
     * With tryLock, location results that arrive while one is being handled are dropped rather
     * than queued.
     */
    private Lock lock;

    // Whether the activity was set by showAd and must be released once the ad is gone
    private boolean loading;
    // Whether a fetch was explicitly requested on the next location result
    private boolean fetchPending;

    // Default ad view type
    private AdViewType adViewType;

    // Ad view type applied to the advertisement being displayed
    AdViewType displayType;

    // variable to select the type of the ad view to apply in the next request.
    private AdViewType pendingType;

    // Location from which we are requesting ads
    private IndoorPosition request;

    // Task that requests the validation of the displayed ad
    private AdTimeoutTask timeoutTask;

    // The ad view to show
    BannerAdView adView;

    /**
     * Creates a new ad manager with default configuration.
     *
     * @param context Context in which is used
     */
    public AdManager(Context context) {
        this.context = context.getApplicationContext();
        this.fetcher = new AdFetcher(this.context, AdConfig.getInstance(context));
        this.state = new AtomicInteger(0);
        this.pendingType = null;
        this.lock = new ReentrantLock();
    }

    public void loadAd(Activity activity, AdViewType position, OnAdReceivedListener listener) {
        // Without a callback, the manager handles results itself and shows any received ad at
        // once.
        this.setValue(listener != null ? listener : this);
        // An activity given to loadAd is kept after an ad ends, so location updates are not
        // stopped.
        this.loading = false;
        this.adViewType = position;
        this.activity = activity;
    }

    /**
     * Stops listening for locations, cancels the pending validation and hides the ad view
     * if it is attached.
     */
    public void destroy() {
        try {
            this.stop();
            if(this.timeoutTask != null) {
                this.timeoutTask.cancel();
            }
            activity = null;
            if(adView != null && adView.isAttached()) {
                adView.hide();
            }
        } catch (Exception e) {
            this.onAdError(e);
        }
    }

    /**
     * Loads and shows an ad for the current position of the user.
     *
     * This call uses the OnAdReceivedListener to receive the advertisements. The listener will be
     * called in order to allow the user to decide if display or not the ad.
     *
     * As always, this method does not guarantee that an ad will be shown, but will try to get and display
     * the specified ad.
     *
     * @param currentActivity the Activity instance
     * @param position Either BANNER_TOP or BANNER_BOTTOM to select the type of animation to apply by the library
     * @param callback The listener to use for the ad or no ad received. You can use null to use the default displayer
     */
    public void showAd(Activity currentActivity, AdViewType position, OnAdReceivedListener callback) {
        try {
            final OnAdReceivedListener listener = callback != null ? callback : this;

            this.fetchPending = true;
            this.pendingType = position;

            // An activity taken here belongs to this ad. loading makes onAdCancelled release it
            // and stop location updates.
            if(this.activity == null || this.activity != currentActivity) {
                this.activity = currentActivity;
                this.loading = true;
            }

            this.setValue(listener);

            IndoorPosition recentlyKnownPosition = request;

            // A fresh location is requested when either check rejects the cached position.
            // Otherwise the cached position is handled right away on this thread.
            if(super.shouldNotify(recentlyKnownPosition, null) || this.isStale(recentlyKnownPosition)) {
                WifiLocationService.requestLocation(context);
            } else {
                this.onLocationResult(recentlyKnownPosition, null);
            }

        } catch (Exception ex) {
            this.onAdError(ex);
        }
    }

    @Override
    public void onLocationResult(IndoorPosition newLocation, LocationError error) {
        if(this.lock.tryLock()) {
            this.request = newLocation;
            try {
                AdConfig.getInstance(context);
                // State 1 means a fetch or display is in progress, so the new location is only
                // recorded.
                if(this.state.get() != 1) {
                    // After an error (2), the current ad is torn down. onAdCancelled resets the
                    // state to 0, which lets the next check start a fetch.
                    if(state.compareAndSet(2, 1)) {
                        this.onAdCancelled();
                    }

                    if(state.compareAndSet(0, 1)) {
                        // A fetch starts only after the config wait time has passed or when showAd
                        // asked for one. Otherwise the claim on state 1 is released.
                        if (!AdConfig.getInstance(this.context).isStale() && !this.fetchPending) {
                            state.set(0);
                        } else {
                            this.fetchPending = false;
                            if (!super.shouldNotify(newLocation, error)) {
                                // A finished fetcher thread cannot be started again: a new one
                                // takes its place. A running one is only woken by submitRequest.
                                if (!fetcher.isFetching() && fetcher.getState() != Thread.State.NEW) {
                                    this.fetcher = new AdFetcher(this.context, AdConfig.getInstance(this.context));
                                }
                                this.fetcher.submitRequest(newLocation, this);
                                if (!fetcher.isFetching()) {
                                    this.fetcher.start();
                                }
                            } else {
                                state.set(0);
                                error = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                this.onAdError(e);
            }
            this.lock.unlock();
        }
    }

    @Override
    public void onAdLoaded(Advertisement advertisement) {
        // A null ad means none was available or the fetch failed. State returns to 0 so the next
        // location can fetch again.
        if(advertisement != null) {
            this.deliverAd(new AdReceived(advertisement, this));
        } else {
            this.notifyNoAd();
            state.set(0);
        }
    }

    /**
     * Checks if the ad is ready to be shown; this check must be done every time the ad is about to be set.
     *
     * @param ad The advertisement
     * @param activity The activity
     *
     * @return True if the preconditions to show the ad are met, false otherwise.
     */
    boolean canShow(Advertisement ad, Activity activity) {
        // An ad needs a decoded image and an activity that is not finishing. AdDisplayTask checks
        // this again on the UI thread.
        return ad != null && ad.getImage() != null && activity != null && !activity.isFinishing();
    }

    @Override
    public void onAdShown(Advertisement ad) {
        advertisement = ad;
        try {
            if(this.canShow(ad, this.activity)) {
                // A type passed to showAd applies to one ad only; later ads fall back to the
                // loadAd default.
                if(this.pendingType != null) {
                    this.displayType = this.pendingType;
                    this.pendingType = null;
                } else {
                    this.displayType = this.adViewType;
                }
                // onAdShown may run on the fetcher thread, so adding views is posted to the UI
                // thread.
                this.activity.runOnUiThread(new AdDisplayTask(this, ad));
            } else {
                state.set(0);
                this.notifyNoAd();
            }
        } catch (Exception e) {
            this.onAdError(e);
        }
    }

    @Override
    public void onAdCancelled() {
        try {
            if(this.adView != null) {
                if (this.adView.getParent() != null) {
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
            }

            // Only an activity taken by showAd is released here, along with location updates.
            if(loading) {
                this.activity = null;

                loading = false;
                this.stop();
            }

            this.adView = null;
            // State returns to 0 so the next location result can fetch.
            this.state.set(0);
        } catch (Exception e) {
            this.onAdError(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if(advertisement != null && advertisement.getClickUrl() != null) {
                // A click cancels the validation request scheduled by onAdRequested.
                timeoutTask.cancel();

                Uri url = Uri.parse(this.advertisement.getClickUrl());
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, url);
                view.getContext().startActivity(urlIntent);
            } else {
                this.failWithMessage("Either ad is null or does not have a url to click");
            }
        } catch (Exception e) {
            this.onAdError(e);
        }
    }

    @Override
    public void onAdError(Exception e) {
        // Error state 2 makes the next location result cancel the current ad before fetching
        // again.
        this.state.set(2);
    }

    public void failWithMessage(String message) {
        this.state.set(2);
    }

    @Override
    public void onAdRequested() {
        // Validation is requested 2000 ms after the ad is on screen, unless a click or destroy()
        // cancels it first.
        timeoutTask = new AdTimeoutTask(this, advertisement);
        Timer timer = new Timer();
        timer.schedule(timeoutTask, 2000);
    }

    @Override
    public LocationType getAccuracy() {
        return LocationType.COARSE;
    }

    @Override
    public void onAdReceived(AdReceived ad) {
        ad.show();
    }

    @Override
    public void onNoAdReceived() {
    }

    private void deliverAd(AdReceived ad) {
        OnAdReceivedListener listener = this.getValue();
        if(listener != null) {
            listener.onAdReceived(ad);
        } else {
            this.state.set(0);
        }
    }

    private void notifyNoAd() {
        OnAdReceivedListener listener = this.getValue();
        if(listener != null) {
            listener.onNoAdReceived();
        }
    }

    private boolean isStale(IndoorPosition position) {
        // Timestamps are in milliseconds. With the default validity of 60000 ms, a position
        // stamped 61 s ago is stale.
        return System.currentTimeMillis() > position.getTimestamp() + AdConfig.getInstance(context).getValidLocationTimestamp();
    }

    static BannerAdView createAdView(Activity activity) {
        // AnimatedAdView uses APIs from level 14, so older devices get the static view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new AnimatedAdView(activity);
        }
        return new StaticAdView(activity);
    }
}
