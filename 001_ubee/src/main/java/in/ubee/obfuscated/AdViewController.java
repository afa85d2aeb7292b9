package in.ubee.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdBase;
import in.ubee.api.ads.BannerAdView;
import in.ubee.api.ads.AdViewType;
import in.ubee.api.ads.AnimatedAdView;
import in.ubee.api.ads.OnAdReceivedListener;
import in.ubee.api.ads.StaticAdView;
import in.ubee.api.location.LocationConsumer;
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
public final class AdViewController extends LocationConsumer<OnAdReceivedListener<AdReceived>>
        implements View.OnClickListener, OnAdReceivedListener, AdRequestListener {

    /* Values of the request state */
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int ERROR = 2;

    private Context context;
    private final AtomicInteger state;

    private IndoorPosition location;

    private AdViewType nextAdViewType;

    private LocationFetcher locationFetcher;
    private Lock lock;

    /* The below fields can be accessed from AdDisplayTask */
    Activity activity;
    AdViewType adViewType;
    BannerAdView adView;

    private BannerAdvertisement advertisement;
    private AdViewType defaultAdViewType;
    private boolean activityChanged;
    private boolean requested;


    public AdViewController(Context context) {
        this.context = context.getApplicationContext();
        locationFetcher = new LocationFetcher(this.context);
        state = new AtomicInteger(IDLE);
        nextAdViewType = null;
        lock = new ReentrantLock();
    }

    public void setUp(Activity activity, AdViewType defaultAdViewType,
                      OnAdReceivedListener<AdReceived> defaultListener) {
        setListener(defaultListener != null ? defaultListener : this);
        activityChanged = false;
        this.defaultAdViewType = defaultAdViewType;
        this.activity = activity;
    }

    public void destroy() {
        try {
            super.clearListener();
            activity = null;
            if (adView != null && adView.isAttached()) {
                adView.stop();
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    public void load(Activity activity, AdViewType adViewType,
                     OnAdReceivedListener<AdReceived> listener) {
        try {
            OnAdReceivedListener<AdReceived> locationListener = listener != null ? listener : this;
            requested = true;

            this.nextAdViewType = adViewType;
            if (this.activity == null || this.activity != activity) {
                this.activity = activity;
                activityChanged = true;
            }
            super.setListener(locationListener);

            IndoorPosition location = this.location;
            if (!isLocationInvalid(location, null) && !isLocationStale(location)) {
                onLocationUpdate(location, null);
            } else {
                WifiLocationService.requestLocation(context);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onLocationUpdate(IndoorPosition position, LocationError error) {
        if (lock.tryLock()) {
            location = position;
            try {
                if (!(state.get() == LOADING)) {
                    if (state.compareAndSet(ERROR, LOADING)) {
                        clearAd();
                    }

                    if (state.compareAndSet(IDLE, LOADING)) {
                        if (BannerAdConfig.getInstance(context).isEnabled() || requested) {
                            requested = false;
                            if (!isLocationInvalid(position, error)) {
                                locationFetcher.setRequest(position, this);
                                if (!locationFetcher.isRunning()) {
                                    locationFetcher.start();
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
                onError(e);
            }
            lock.unlock();
        }
    }

    public void handleAd(BannerAdvertisement ad) {
        if (ad != null) {
            dispatchAd(new AdReceived(ad, this));
        } else {
            notifyNoAd();
            state.set(IDLE);
        }
    }

    boolean isAdDisplayable(BannerAdvertisement ad, Activity activity) {
        return ad != null && ad.getImage() != null
                && activity != null && !activity.isFinishing();
    }

    @Override
    public void displayAd(BannerAdvertisement ad) {
        advertisement = ad;
        try {
            if (isAdDisplayable(ad, activity)) {
                if (nextAdViewType != null) {
                    adViewType = nextAdViewType;
                    nextAdViewType = null;
                } else {
                    adViewType = defaultAdViewType;
                }

                activity.runOnUiThread(new AdDisplayTask(this, ad));
            } else {
                state.set(IDLE);
                notifyNoAd();
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void clearAd() {
        try {
            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            if (activityChanged) {
                activity = null;
                activityChanged = false;
                super.clearListener();
            }
            adView = null;
            state.set(IDLE);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (advertisement != null && advertisement.getClickUrl() != null) {
                Uri uri = Uri.parse(advertisement.getClickUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
            } else {
                markFailed("Either ad is null or does not have a url to click");
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        state.set(ERROR);
    }

    public void markFailed(String reason) {
        state.set(ERROR);
    }

    @Override
    public void onNoAdReceived() {
    }

    @Override
    public void retryAd() {
        reportAdvertisement(advertisement);
    }

    @Override
    public LocationType getAccuracy() {
        return LocationType.COARSE;
    }

    public void showAd(AdReceived ad) {
        ad.show();
    }

    private void dispatchAd(AdReceived ad) {
        OnAdReceivedListener<AdReceived> currentListener = getListener();

        if (currentListener != null) {
            showAd(ad);
        } else {
            state.set(IDLE);
        }
    }

    private void notifyNoAd() {
        OnAdReceivedListener<AdReceived> currentListener = getListener();
        if (currentListener != null) {
            currentListener.onNoAdReceived();
        }
    }

    private boolean isLocationStale(IndoorPosition position) {
        long previousLocationValidTime = BannerAdConfig.getInstance(context).getPreviousLocationValidTime();
        return System.currentTimeMillis() > position.getTimestamp() + previousLocationValidTime;
    }

    static BannerAdView createAdView(Activity activity) {
        final BannerAdView view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view = new AnimatedAdView(activity);
        } else {
            view = new StaticAdView(activity);
        }
        return view;
    }

    @Override
    public void onAdReceived(AdBase ad) {
        AdReceived adResponse = (AdReceived) ad;
        showAd(adResponse);
    }

    @Override
    public void onAdvertisementReady(Advertisement ad) {
        handleAd((BannerAdvertisement) ad);
    }
}
