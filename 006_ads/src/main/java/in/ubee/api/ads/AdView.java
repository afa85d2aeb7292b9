package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.SdkFeatures;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdController;
import in.ubee.api.ads.core.AdRequestCallback;
import in.ubee.api.ads.core.AdStore;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.api.profile.UserProfile;
import in.ubee.private_.AdErrorReporter;
import in.ubee.private_.AdLogger;
import in.ubee.private_.LogTag;
import in.ubee.private_.ScreenUtils;
import in.ubee.private_.Strings;
import in.ubee.private_.ThreadExecutor;
import in.ubee.private_.TimeUtils;
import in.ubee.private_.CancelableTask;
import in.ubee.private_.AdRequestInfo;
import in.ubee.private_.AdRequestValidator;
import in.ubee.private_.AdVisualizationManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("UnusedDeclaration")
public class AdView extends AdContentView {
    public static final String TAG = LogTag.create("AdView");

    /**
     * Disables the auto refresh option.
     */
    public static final int AUTO_REFRESH_DISABLED = 0;

    /**
     * Minimum auto refresh interval (in seconds).
     */
    public static final int AUTO_REFRESH_INTERVAL_MIN = (SdkFeatures.isNewVersion()) ? 30 : 10;

    /**
     * Maximum auto refresh interval (in seconds).
     */
    public static final int AUTO_REFRESH_INTERVAL_MAX = 30000;

    /**
     * Default interval for the auto refresh feature.
     */
    public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;

    /**
     * Minimum timeout allowed to load.
     *
     * @deprecated
     *      the timeout can no longer be set.
     */
    @Deprecated
    public static final int TIMEOUT_MIN = 5;

    /**
     * Minimum interval used to refresh ads (in milliseconds).
     * This interval is used not only for auto-refresh but also to throttle consecutive ad requests.
     */
    private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = AUTO_REFRESH_INTERVAL_MIN * 1000;

    /**
     * This fixed 7 s timeout goes into every AdRequestInfo. setTimeout does not change it.
     */
    private static final int TIMEOUT = 7;

    protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

    private enum LoadState { UNLOADED, LOADING, LOADED, ON_AD_ERROR, DESTROYED }

    private LoadState mLoadState;

    private AdViewListener mAdViewListener;
    private View.OnClickListener mOnClickListener;

    private boolean mLoadOnAttach;
    private BroadcastReceiver mScreenStateReceiver;

    private AdVisualizationManager mAdVisualizationManager; // Null until an ad is loaded.

    private int mAutoRefreshInterval;

    private AdRefresher mAdRefresher;

    private long mRequestStartedTimestamp;
    private long mRequestCompletedTimestamp;

    private AdRequest mAdRequest;

    private boolean mResizedOrExpanded;
    private Ad2 mAdToLoadAfterCollapsing;

    /**
     * @param context
     * @see View#View(Context)
     */
    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Creates the view from xml attributes.
     * @param context The context from which to obtain the styled attributes.
     * @param attrs See attrs.xml.
     * @see View#View(Context, AttributeSet)
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     * @see View#View(Context, AttributeSet, int)
     */
    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     * @see View#View(Context, AttributeSet, int, int)
     */
    @SuppressLint("NewApi")
    public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Set some basic configurations.
     *
     * @param context A context for fetching styled attributes.
     * @param attrs See attrs.xml.
     */
    private void init(Context context, AttributeSet attrs) {
        // Skips initialization if it is on editor.
        if (isInEditMode()) return;

        mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
        mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
        // The refresher reads the interval set just above. It must exist before
        // setAutoRefreshInterval runs below, because that setter may pause it.
        mAdRefresher = new AdRefresher(this);
        mLoadState = LoadState.UNLOADED;
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
            setLoadOnAttach(
                    a.getBoolean(R.styleable.ubAdView_ubLoadOnAttach,
                            LOAD_ON_ATTACH_DEFAULT_VALUE));
            // The view is not attached yet, so receiver registration is skipped here and happens
            // in onAttachedToWindow.
            setAutoRefreshInterval(
                    a.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval,
                            AUTO_REFRESH_INTERVAL_DEFAULT));
            a.recycle();
        }
    }

    private void registerScreenStateBroadcastReceiver() {
        if (!Strings.isSdkSupported()) return;
        try {
            // The receiver is registered at most once, and only while auto refresh is enabled and
            // the view is attached.
            if (mScreenStateReceiver == null && isAutoRefreshEnabled() && isAttachedToWindow()) {
                mScreenStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The screen turning off pauses the refresh and unlocking resumes it. Both
                        // are ignored while the view is not shown.
                        if (!isShown() || intent == null) return;
                        String action = intent.getAction();
                        if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            mAdRefresher.resume();
                        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            mAdRefresher.pause();
                        }
                    }
                };

                IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
                getContext().registerReceiver(mScreenStateReceiver, screenStateFilter);
            }
        } catch (Throwable e) {
            AdErrorReporter.report(TAG, e, SdkFeatures.Feature.ADS);
        }
    }

    private void unregisterScreenStateBroadcastReceiver() {
        BroadcastReceiver screenStateReceiver = mScreenStateReceiver;
        if (screenStateReceiver != null) {
            try {
                getContext().unregisterReceiver(screenStateReceiver);
                // The field is cleared only when unregistering succeeds.
                mScreenStateReceiver = null;
            } catch (Exception e) {
                // the receiver was already unregistered, ignore.
            }
        }
    }

    @Override
    protected final void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (!isInEditMode() && Strings.isSdkSupported()) {
            // Hiding pauses with the remaining time kept. Showing again counts a visualization and
            // resumes.
            if (visible) {
                registerVisualization();
                mAdRefresher.resume();
            } else {
                mAdRefresher.pause();
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) return;

        if (Strings.isSdkSupported()) {
            registerVisualization();
            registerScreenStateBroadcastReceiver();
        }
        // The load happens only on the first attach, never on a reattach after a load or error. It
        // runs posted on the view's queue, not inside the attach callback.
        if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 50L);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!Strings.isSdkSupported()) return;

        unregisterScreenStateBroadcastReceiver();
        mAdRefresher.pause();
    }

    /**
     * @param adRequest The ad request to load the ad.
     */
    public final void loadAd(AdRequest adRequest) {
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();
        AdLogger.info("Loading AdView" + ((adRequest != null) ? ". " + adRequest : ""));

        // A rejection here is not silent. Besides returning false, the check may set ON_AD_ERROR,
        // notify the listener and start the refresher.
        if (!mustRequestNewAd()) return;

        // Pauses the auto refresh while a new ad is loading.
        mAdRefresher.pause();

        // The refresher reuses this stored request on every automatic reload.
        mAdRequest = adRequest;

        // Requests are throttled from the last completion, whether a load or a request error. With
        // a 30 s minimum (30000 ms) and a completion 12000 ms ago, no request is sent and a
        // refresh is scheduled for the remaining 18000 ms.
        boolean adRequestAllowed = TimeUtils.hasElapsed(mRequestCompletedTimestamp, AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS);
        if (adRequestAllowed) {
            requestAd(new AdRequestInfo(getType(), mAdRequest, TIMEOUT));
        } else {
            long elapsedMillis = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
            long restRefreshTime = AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - elapsedMillis;
            // start() schedules only when the refresher finds the view refreshable, which requires
            // LOADED or ON_AD_ERROR. A throttled call from UNLOADED therefore schedules nothing.
            // When scheduled, this remainder also becomes the refresher's interval.
            mAdRefresher.start(restRefreshTime); // ads refresh too fast.
        }
    }

    private final AdController.Listener mAdViewControllerListener = new AdController.Listener() {
        @Override
        public final void onAdLoaded(Ad2 ad) {
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

            // A new manager per ad keeps visualization tracking tied to the ad currently loaded.
            mAdVisualizationManager = new AdVisualizationManager(ad);
            mLoadState = LoadState.LOADED;
            registerVisualization();
            AdLogger.info("AdView is ready");

            mAdRefresher.start();
            if (mAdViewListener != null) mAdViewListener.onAdViewReady(AdView.this);
        }

        @Override
        public void onAdClicked() {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(AdView.this);
            }

            if (mAdViewListener != null) mAdViewListener.onAdLeftApplication(AdView.this);
        }

        @Override
        public void onAdError(AdError error) {
            // Unlike a request error, this path leaves mRequestCompletedTimestamp unchanged.
            mLoadState = LoadState.ON_AD_ERROR;
            notifyAdError(error);

            mAdRefresher.start();
        }

        @Override
        public void onAdExpanded() {
            // The refresh is held while expanded so the expanded ad is not replaced. onAdCollapsed
            // clears the flag.
            mResizedOrExpanded = true;
            mAdRefresher.pause();
        }

        @Override
        public void onAdResized() {
            mResizedOrExpanded = true;
            mAdRefresher.pause();
        }

        @Override
        public void onAdCollapsed() {
            // A collapse is ignored unless an expand or resize came first. An ad that arrived
            // meanwhile replaces resuming the paused countdown.
            if (mResizedOrExpanded) {
                mResizedOrExpanded = false;
                if (mAdToLoadAfterCollapsing != null) {
                    loadFrom(mAdToLoadAfterCollapsing, mAdViewControllerListener);
                    mAdToLoadAfterCollapsing = null;
                } else {
                    mAdRefresher.resume();
                }
            }
        }
    };

    /**
     * Calls loadAd without informing a request object.
     * When ads are available, the request is filled with the saved user profile.
     */
    public final void loadAd() {
        // When ads are unavailable the request stays null, and mustRequestNewAd reports
        // INTERNAL_ERROR.
        AdRequest request = null;

        if (SdkFeatures.Feature.ADS.isAvailable()){
            request = new AdRequest();
            // Uses the last saved user profile.
            request.setUserProfile(UserProfile.getSavedProfile(getContext()));
        }

        loadAd(request);
    }


    private void requestAd(AdRequestInfo target) {
        mLoadState = LoadState.LOADING;

        AdStore.request(new AdRequestCallback(getContext(), target) {
            @Override
            public void onAdLoaded(Ad2 ad) {
                if (!mResizedOrExpanded) {
                    loadFrom(ad, mAdViewControllerListener);
                } else {
                    // we received an ad while the current one is being resized or expanded,
                    // let's cache it and schedule for later use.
                    mAdToLoadAfterCollapsing = ad;
                    // Marking LOADED while the ad waits lets later loadAd calls through the
                    // LOADING check. The view still shows the previous ad until it collapses.
                    mLoadState = LoadState.LOADED;
                }
            }

            @Override
            public void onAdError(AdError error) {
                // An error counts as a completion, so the next request also waits out the minimum
                // interval.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = LoadState.ON_AD_ERROR;

                notifyAdError(error);

                mAdRefresher.start();
            }
        });
    }

    /**
     * The checks run in this order. SDK and feature failures report an error and start the
     * refresher. DESTROYED reports an error but never schedules. A call made while LOADING is
     * dropped without any listener callback.
     */
    private boolean mustRequestNewAd() {
        if (!Strings.isSdkSupported()) {
            mLoadState = LoadState.ON_AD_ERROR;
            AdLogger.error("AdView.loadAd() failed. Invalid SDK version.");
            notifyAdError(AdError.INVALID_SDK_VERSION);

            mAdRefresher.start();
            return false;
        }

        if (!SdkFeatures.Feature.ADS.isAvailable()) {
            mLoadState = LoadState.ON_AD_ERROR;
            AdLogger.error("AdView.loadAd() failed. The SDK is in a invalid state. " +
                    "Check the log for the error that caused it");
            notifyAdError(AdError.INTERNAL_ERROR);

            mAdRefresher.start();
            return false;
        }

        if (mLoadState == LoadState.DESTROYED) {
            AdLogger.error("AdView.loadAd() failed. AdView already destroyed");
            notifyAdError(AdError.REQUEST_INVALID);
            return false;
        }
        if (mLoadState == LoadState.LOADING) {
            AdLogger.error("Last AdView.loadAd() was ignored. AdView is already loading.");
            return false;
        }

        try {
            AdRequestValidator.validate(this);
        } catch (AdvertisementRequestException e) {
            mLoadState = LoadState.ON_AD_ERROR;
            AdLogger.error("AdView.loadAd() failed. Invalid request with error: " + e.getFormattedMessage());
            notifyAdError(AdError.REQUEST_INVALID);

            mAdRefresher.start();
            return false;
        }

        return true;
    }

    /**
     * The visualization is counted only when a loaded ad is attached, shown and the screen is on.
     * Each caller retries it when one of these conditions may have become true.
     */
    private void registerVisualization() {
        if (isLoaded() && mAdVisualizationManager != null &&
                isAttachedToWindow() && isShown() &&
                ScreenUtils.isScreenOn(getContext())) {
            mAdVisualizationManager.show(getContext());
        }
    }

    private void notifyAdError(AdError adError) {
        AdLogger.error("AdView error: (" + adError + ")");

        if (mAdViewListener != null) {
            mAdViewListener.onAdError(this, adError);
        }
    }

    @Deprecated
    public void onResume() {
        resume();
    }

    @Override
    public void resume() {
        if(!Strings.isSdkSupported()) return;

        Strings.logLifecycle("AdView onResume method");

        super.resume();
        mAdRefresher.resume();
        registerVisualization();
    }

    @Deprecated
    public void onPause(){
        pause(false);
    }

    @Override
    public void pause(boolean isFinishing) {
        if(!Strings.isSdkSupported()) return;

        Strings.logLifecycle("AdView onPause method");

        mAdRefresher.pause();
        super.pause(isFinishing);
    }

    @Deprecated
    public void onDestroy() {
        destroy();
    }

    @Override
    public void destroy() {
        if(!Strings.isSdkSupported()) return;

        Strings.logLifecycle("AdView onDestroy method");

        // DESTROYED is set first, so a refresh or attach-triggered loadAd that fires later is
        // rejected in mustRequestNewAd.
        mLoadState = LoadState.DESTROYED;

        mAdRefresher.pause();
        mAdToLoadAfterCollapsing = null;
        // Auto refresh is disabled before unregistering. The register call inside
        // setAutoRefreshInterval then cannot re-register the receiver.
        setAutoRefreshDisabled();

        unregisterScreenStateBroadcastReceiver();

        setVisibility(GONE);

        super.destroy();
    }

    /**
     * Registers {@link in.ubee.api.ads.AdViewListener} listener to be notified about the lifecycle
     * of the current area displayed on {@link in.ubee.api.ads.AdView}.
     *
     * @param adViewListener
     * @see in.ubee.api.ads.AdViewListener
     */
    public final void setAdListener(AdViewListener adViewListener) {
        mAdViewListener = adViewListener;
    }

    /**
     * Set your own {@link View.OnClickListener} to handle {@link in.ubee.api.ads.AdView} click events.
     *
     * @param l
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Indicates whether an ad has been successfully loaded.
     * The view visibility does not affect the return of the flag.
     *
     * @return true if loaded, false otherwise.
     */
    public final boolean isLoaded() {
        return mLoadState == LoadState.LOADED;
    }

    /**
     * Checks if {@link in.ubee.api.ads.AdView} is loading.
     *
     * @return true if loading, false otherwise.
     */
    public final boolean isLoading() {
        return mLoadState == LoadState.LOADING;
    }

    /**
     * Sets whether the ad should be loaded as soon as the view is attached to the window.
     *
     * @param loadOnAttach true to load on attach, false otherwise.
     */
    public void setLoadOnAttach(boolean loadOnAttach) {
        mLoadOnAttach = loadOnAttach;
    }

    /**
     * Gets auto refresh interval in seconds.
     *
     * @return interval in seconds, Zero indicates disabled auto refresh.
     */
    public int getAutoRefreshInterval() {
        return mAutoRefreshInterval;
    }

    /**
     * Sets auto refresh interval in seconds.
     *
     * @param seconds in seconds: zero or a negative value disables auto refresh; values outside
     *                the allowed range are clamped to the minimum or maximum.
     *
     * @see #AUTO_REFRESH_DISABLED
     * @see #AUTO_REFRESH_INTERVAL_DEFAULT
     * @see #AUTO_REFRESH_INTERVAL_MIN
     * @see #AUTO_REFRESH_INTERVAL_MAX
     */
    public void setAutoRefreshInterval(int seconds) {
        // Zero or less disables the refresh and cancels any pending one. Other values are clamped:
        // with a 30 s minimum, 5 becomes 30 and 40000 becomes 30000. A refresh that is already
        // pending keeps the interval it was scheduled with.
        if (seconds <= 0) {
            mAutoRefreshInterval = 0;
            mAdRefresher.pause();
        } else if (seconds < AUTO_REFRESH_INTERVAL_MIN) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
        } else if (seconds > AUTO_REFRESH_INTERVAL_MAX) {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
        } else {
            mAutoRefreshInterval = seconds;
        }

        registerScreenStateBroadcastReceiver();
    }

    /**
     * Indicates whether is allowed to refresh the ad automatically.
     *
     * @return true if auto refresh is enabled, false otherwise.
     */
    public boolean isAutoRefreshEnabled() {
        return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
    }

    /**
     * Disables the auto refresh functionality.
     */
    public void setAutoRefreshDisabled() {
        setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
    }

    /**
     * Gets the timeout for ad loading.
     * NOTE: This feature is currently disabled.
     *
     * @return the fixed timeout in seconds.
     *
     * @see #setTimeout(int)
     */
    @Deprecated
    public int getTimeout() {
        return TIMEOUT;
    }

    /**
     * Sets the timeout for ad load.
     * NOTE: This feature is currently disabled, the value is ignored.
     *
     * @param seconds the timeout in seconds.
     */
    @Deprecated
    public void setTimeout(int seconds) { /* no-op */ }

    // region --------------- Inner classes

    protected static class AdRefresher {
        private WeakReference<AdView> adView;
        private AtomicBoolean refreshScheduled = new AtomicBoolean(false);

        private long intervalMillis;
        private long pausedAt;

        // this reference is used in order to interrupt pending task.
        private CancelableTask refreshTask;

        public AdRefresher(AdView adView) {
            this.intervalMillis = adView.getAutoRefreshIntervalInMillis();
            this.adView = new WeakReference<>(adView);
        }

        /**
         * Validates if the {@link in.ubee.api.ads.AdView} is an active ad to refresh.
         * @param adView The reference to the current {@link in.ubee.api.ads.AdView} instance.
         * @return true if it is may refresh, false otherwise.
         */
        private static boolean isRefreshable(@Nullable AdView adView) {
            // UNLOADED, LOADING and DESTROYED views never get a refresh scheduled.
            return (adView != null)
                    && adView.isShown()
                    && adView.isAutoRefreshEnabled()
                    && adView.isAttachedToWindow()
                    && ScreenUtils.isScreenOn(adView.getContext())
                    && (adView.isLoaded() || adView.mLoadState == LoadState.ON_AD_ERROR);
        }

        /**
         * This is checked when the refresh fires. && binds tighter than ||, so a view in
         * ON_AD_ERROR retries even when hidden or detached, as long as the screen is on.
         */
        private static boolean isVisibleForLoad(@Nullable AdView adView){
            return (adView != null)
                    && ScreenUtils.isScreenOn(adView.getContext())
                    && (adView.isShown() && adView.isAttachedToWindow() || adView.mLoadState == LoadState.ON_AD_ERROR);
        }

        /**
         * Starts auto refresher if it is possible.
         *
         * @return {@code true} if it is scheduled. {@code false} if the feature is
         * disabled, the view is not {@linkplain android.view.View#isShown() shown},
         * screen is off, or auto refresh has already been started.
         */
        public boolean start() {
            // This returns false once the view has been garbage collected.
            AdView adView = this.adView.get();
            return adView != null && start(adView.getAutoRefreshIntervalInMillis());
        }

        /**
         * Starts auto refresher if it is possible, considering the given interval as
         * the new auto refresh interval to the owner AdView.
         *
         * @return {@code true} if it is scheduled. {@code false} if the feature is
         * disabled, the view is not {@link android.view.View#isShown()} shown,
         * screen is off, or auto refresh has already been started.
         */
        public boolean start(final long intervalInMillis) {
            boolean isStarted = scheduleRefresh(intervalInMillis);
            if (isStarted) {
                // The interval is stored only when scheduling succeeded.
                this.intervalMillis = intervalInMillis;
                AdLogger.info("AdView refresh was started. Will refresh in " + intervalInMillis + "ms.");
            }
            return isStarted;
        }

        /**
         * Resumes auto refresher if it is possible.
         *
         * @return {@code true} if it is resumed. {@code false} if the feature is
         * disabled, the view is not {@link android.view.View#isShown()} shown,
         * screen is off, or auto refresh has already been started.
         */
        public boolean resume() {
            // This resumes with whatever time remained when paused.
            final boolean isResumed = scheduleRefresh(this.intervalMillis);
            if (isResumed) {
                AdLogger.info("AdView refresh was resumed. Will refresh in " + this.intervalMillis + "ms.");
            }
            return isResumed;
        }

        /**
         * Pauses auto refresher if it is possible.
         *
         * @return {@code true} if auto refresher is paused. {@code false} if auto
         * refresher is not scheduled or already paused.
         */
        public boolean pause() {
            // Only a pending refresh can be paused. The remaining time is kept so that resume()
            // continues the countdown instead of restarting it.
            final boolean isPaused = cancelPending();
            if (isPaused) {
                long elapsed = SystemClock.elapsedRealtime() - this.pausedAt;
                // pausedAt holds the schedule time. With 30000 ms scheduled and a pause 12000 ms
                // later, 18000 ms remain. Overdue refreshes clamp to 0.
                this.intervalMillis = Math.max(0, this.intervalMillis - elapsed);
                AdLogger.info("AdView refresh was paused " + this.intervalMillis + "ms before refreshing.");
            }
            return isPaused;
        }

        private boolean scheduleRefresh(final long intervalInMillis) {
            boolean isScheduled = false;
            // isRefreshable is checked first, so the flag is set only when a task is actually
            // scheduled. compareAndSet keeps at most one refresh pending.
            if (this.isRefreshable(this.adView.get()) && this.refreshScheduled.compareAndSet(false, true)) {
                this.refreshTask = new CancelableTask() {
                    @Override
                    public void run() {
                        // The flag is cleared before loadAd runs. The pause inside loadAd then
                        // finds nothing pending, and the start calls it makes can schedule the
                        // next refresh.
                        refreshScheduled.set(false);
                        AdView adView = AdRefresher.this.adView.get();
                        if(isVisibleForLoad(adView)){
                            adView.loadAd(adView.mAdRequest);
                        } else {
                            AdLogger.info("AdView refresh was canceled. AdView is not visible.");
                        }
                        if (refreshTask == this) refreshTask = null;
                    }

                };

                ThreadExecutor.schedule(this.refreshTask, intervalInMillis, TimeUnit.MILLISECONDS);
                // This is the schedule time, used by pause() to work out how much of the interval
                // has passed.
                pausedAt = SystemClock.elapsedRealtime();
                isScheduled = true;
            }
            return isScheduled;
        }

        private boolean cancelPending() {
            boolean isCancelled = this.refreshScheduled.compareAndSet(true, false);
            if (isCancelled) {
                if (this.refreshTask != null) {
                    this.refreshTask.cancel();
                    this.refreshTask = null;
                }
            }
            return isCancelled;
        }
    }

    // endregion ------------ Inner classes

    /**
     * Gets auto refresh interval in milliseconds.
     */
    public long getAutoRefreshIntervalInMillis() {
        // For example, 30 s gives 30000 ms, and a disabled refresh (0) gives 0.
        return TimeUnit.SECONDS.toMillis((getAutoRefreshInterval()));
    }

    /**
     * Populates a {@link in.ubee.api.ads.AdView} with a given pre-loaded {@link in.ubee.api.models.Ad} instance.
     *
     * @param ad the pre-loaded ad.
     */
    @Deprecated
    public void loadFrom(Ad ad) {
        super.loadFrom(ad, mAdViewControllerListener);
    }
}
