/*
 * Displays a served ad and manages its life cycle: loading, refreshing on a timer, and reporting
 * events to a listener. A load is validated in checkForErrorsBeforeLoading and sent through
 * AdLoader with a callback. It ends either in onAdReadyToBeShown, with state LOADED, or on an
 * error path, with state ON_AD_ERROR; both record the completion time and start the nested
 * AdRefresher, which later calls loadAd again with the stored request. Attach, detach, visibility
 * changes, screen broadcasts and the host Activity's onResume, onPause and onDestroy pause and
 * resume that timer. mLoadState gates almost every step, and DESTROYED makes late callbacks return
 * without effect.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.SdkState;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.api.profile.UserProfile;
import in.ubee.private_.AdLoadCallback;
import in.ubee.private_.AdRegistrar;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.AdValidator;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.CancellableTask;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.NetworkUtils;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadUtils;
import in.ubee.private_.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A <em>View</em> for displaying ads.
 */
public class AdView extends AdContentView
{
    public static final String TAG = LogTags.prefixTag("AdView");

    /**
     * Passed into every AdRequestParam built by loadAd, and returned by getTimeout; setTimeout
     * does not change it.
     */
    private static final int TIMEOUT = 7; // seconds
    public static final int TIMEOUT_MIN = 5;

    /**
     * UNLOADED is the start state and the only one in which load-on-attach fires. LOADING blocks
     * new loads. LOADED and ON_AD_ERROR are the only states AdRefresher will schedule from.
     * DESTROYED is final: no shown code leaves it.
     */
    private enum LoadState
    {
        UNLOADED, LOADING, LOADED, ON_AD_ERROR, DESTROYED
    }

    /**
     * The minimum auto-refresh interval in seconds: 30 when the SDK is active, 10 otherwise.
     */
    public static final int AUTO_REFRESH_INTERVAL_MIN = SdkState.isActive() ? 30 : 10;

    /**
     * Shares the value of AUTO_REFRESH_INTERVAL_MIN, which is fixed once when the class is
     * initialized, so a later change in SdkState.isActive() does not move either constant.
     */
    public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;

    public static final int AUTO_REFRESH_INTERVAL_MAX = 120;

    /**
     * Zero is the only value isAutoRefreshEnabled treats as off; setAutoRefreshInterval maps every
     * non-positive input to it.
     */
    public static final int AUTO_REFRESH_DISABLED = 0;

    /**
     * Throttle window for loadAd: with a 30-second minimum this is 30000 ms, and no request starts
     * sooner than that after the previous one completed.
     */
    private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = TimeUnit.SECONDS.toMillis(AUTO_REFRESH_INTERVAL_MIN);

    protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

    /*
     * *********************************************************************************************
     * 
     * Instance Variables
     * 
     * *********************************************************************************************
     */

    private AdRequest mAdRequest;

    private AdViewListener mAdViewListener;

    /**
     * Written at the start of each loadAd call.
     */
    private long mRequestStartedTimestamp;

    /**
     * Set when a request finishes, either with an ad or with an error; loadAd measures the
     * throttle window from it.
     */
    private long mRequestCompletedTimestamp;

    /**
     * Created only when an ad is ready. While it is null, clicks are ignored and
     * registerVisualization does nothing.
     */
    private AdRegistrar mAdVisualizationManager;

    private View.OnClickListener mOnClickListener;

    private LoadState mLoadState;

    private boolean mLoadOnAttach;

    /**
     * Remembers the last visibility so onVisibilityChanged acts only on real hidden-to-visible or
     * visible-to-hidden transitions.
     */
    private boolean mVisible;

    /**
     * Seconds between refreshes, or 0 when disabled; setAutoRefreshInterval keeps it within the
     * MIN to MAX range.
     */
    private int mAutoRefreshInterval;

    private AdRefresher mAdRefresher;

    /**
     * Non-null only while a screen receiver is registered; the null check stops it from being
     * registered twice.
     */
    private BroadcastReceiver mScreenStateReceiver;

    /*
     * *********************************************************************************************
     * 
     * Constructors
     * 
     * *********************************************************************************************
     */

    public AdView(Context context)
    {
        super(context);
        init(context, null);
    }

    public AdView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public AdView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    @SuppressLint("NewApi")
    public AdView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes)
    {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init(context, attributeSet);
    }

    /**
     * In edit mode every field is left unset, including mAdRefresher, which is why the lifecycle
     * callbacks also return early in edit mode.
     */
    private void init(Context context, AttributeSet attributeSet)
    {
        if (isInEditMode())
        {
            return;
        }

        mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;

        // Sets default auto-refresh seconds.
        mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
        // Must be created after mAutoRefreshInterval is set, because the AdRefresher constructor
        // reads the interval. It must also exist before the attribute setters below, because
        // setAutoRefreshInterval calls mAdRefresher.pause().
        mAdRefresher = new AdRefresher(this);

        // Sets initial state to Unloaded.
        mLoadState = LoadState.UNLOADED;

        if (attributeSet != null)
        {
            // Gets custom attributes value.
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ubAdView);

            // The setters apply the same clamping to XML values as to code. For example, an XML
            // interval of 5 becomes the minimum, and an interval of 0 disables refresh.
            setLoadOnAttach(attributes.getBoolean(R.styleable.ubAdView_ubLoadOnAttach, LOAD_ON_ATTACH_DEFAULT_VALUE));
            setAutoRefreshInterval(attributes.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval, AUTO_REFRESH_INTERVAL_DEFAULT));

            attributes.recycle();
        }

        // Seeds the transition tracking used by onVisibilityChanged.
        mVisible = getVisibility() == View.VISIBLE;
    }

    /*
     * *********************************************************************************************
     * 
     * Methods
     * 
     * *********************************************************************************************
     */

    private void registerScreenStateBroadcastReceiver()
    {
        if (!ApiValidator.isSdkSupported())
        {
            return;
        }
        try
        {
            // Only register if the flag is not set.
            if (mScreenStateReceiver == null && isAutoRefreshEnabled() && isAttachedToTheWindow())
            {
                // Pauses refresh when the screen turns off and resumes it when the user unlocks.
                // Broadcasts are ignored while the view is not shown, so a hidden view is not
                // restarted by an unlock.
                mScreenStateReceiver = new BroadcastReceiver()
                {

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (!isShown() || intent == null)
                        {
                            return;
                        }

                        String action = intent.getAction();

                        if (Intent.ACTION_USER_PRESENT.equals(action))
                        {
                            mAdRefresher.resume();
                        }
                        else if (Intent.ACTION_SCREEN_OFF.equals(action))
                        {
                            mAdRefresher.pause();
                        }
                    }
                };

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                getContext().registerReceiver(mScreenStateReceiver, filter);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(TAG, e, Product.ADS);
        }
    }

    private void unregisterScreenStateBroadcastReceiver()
    {
        // The field is cleared only after a successful unregister; if unregistering throws, the
        // field keeps its value and the exception is dropped.
        if (mScreenStateReceiver != null)
        {
            try
            {
                getContext().unregisterReceiver(mScreenStateReceiver);
                mScreenStateReceiver = null;
            }
            catch (Exception e)
            {
                // No logging.
            }
        }
    }

    @Override
    protected final void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        if (isInEditMode() || !ApiValidator.isSdkSupported())
        {
            return;
        }

        // visibility has changed from hidden to visible
        if (!mVisible && visibility == View.VISIBLE)
        {
            // Registering the ad's visualization and resuming the timer happen only on the
            // transition to visible, so repeated VISIBLE calls do not reschedule anything.
            mVisible = true;
            registerVisualization();
            mAdRefresher.resume();
        }
        // visibility has changed from visible to hidden
        else if (mVisible && visibility != View.VISIBLE)
        {
            mVisible = false;
            mAdRefresher.pause();
        }
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (isInEditMode())
        {
            return;
        }

        if (ApiValidator.isSdkSupported())
        {
            this.registerVisualization();
            this.registerScreenStateBroadcastReceiver();
            mAdRefresher.resume();
        }

        // The load is posted 50 ms later instead of run inline, so it happens after the attach has
        // finished. It uses the default request, not the saved user profile.
        if (mLoadState == LoadState.UNLOADED && mLoadOnAttach)
        {
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadAd(AdRequest.defaultRequest(getContext()));
                }
            }, 50);
        }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (isInEditMode() || !ApiValidator.isSdkSupported())
        {
            return;
        }

        this.unregisterScreenStateBroadcastReceiver();
        mAdRefresher.pause();
    }

    /**
     * Loads an Ad using a request with the saved user profile.
     */
    public final void loadAd()
    {
        // When ADS cannot start, the request stays null, and checkForErrorsBeforeLoading then
        // reports INTERNAL_ERROR for this call.
        AdRequest adRequest = null;
        if (SdkState.Product.ADS.canStart())
        {
            adRequest = new AdRequest();
            UserProfile userProfile = UserProfile.getSavedProfile(getContext());
            adRequest.setUserProfile(userProfile);
        }
        this.loadAd(adRequest);
    }

    /**
     * Loads an Ad using the given request.
     * 
     * @param adRequest the request parameters, may be null.
     */
    public final void loadAd(AdRequest adRequest)
    {
        SdkLog.info("AdView is loading" + (adRequest != null ? ". " + adRequest : ""));
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();

        if (checkForErrorsBeforeLoading())
        {
            // Any pending refresh is cancelled first, so a manual load and a timer load do not
            // both fire.
            mAdRefresher.pause();
            mAdRequest = adRequest;

            // If the last request completed less than the minimum interval ago, the load is
            // deferred instead of sent. For example, with a 30-second minimum and 12 seconds
            // elapsed, startAfter(18000) reloads 18 seconds later. That only happens if
            // AdRefresher.canRefresh allows it; otherwise nothing is scheduled.
            if (TimeUtils.isIntervalElapsed(mRequestCompletedTimestamp, AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS))
            {
                mLoadState = LoadState.LOADING;
                requestAd(new AdRequestParam(getType(), mAdRequest, TIMEOUT));
            }
            else
            {
                long elapsedSinceCompleted = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
                mAdRefresher.startAfter(AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - elapsedSinceCompleted);
            }
        }
    }

    /**
     * The checks run in a fixed order, and each one returns false. DESTROYED keeps its state. A
     * load already in progress is ignored silently, with no callback. Every other failure sets
     * ON_AD_ERROR and notifies the listener.
     */
    private boolean checkForErrorsBeforeLoading()
    {
        if (mLoadState == LoadState.DESTROYED)
        {
            SdkLog.warn("AdView.loadAd() failed. AdView already destroyed");
            notifyAdError(AdError.REQUEST_INVALID);
            return false;
        }

        if (!ApiValidator.isSdkSupported())
        {
            mLoadState = LoadState.ON_AD_ERROR;
            notifyAdError(AdError.INVALID_SDK_VERSION);
            return false;
        }

        if (mLoadState == LoadState.LOADING)
        {
            return false;
        }

        if (!SdkState.Product.ADS.canStart())
        {
            SdkLog.warn("AdView.loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it");
            mLoadState = LoadState.ON_AD_ERROR;
            notifyAdError(AdError.INTERNAL_ERROR);
            return false;
        }

        try
        {
            AdValidator.validateAdView(this);
        }
        catch (AdvertisementRequestException e)
        {
            SdkLog.warn("AdView.loadAd() failed. Invalid request with error: " + e.getFormattedMessage());
            mLoadState = LoadState.ON_AD_ERROR;
            notifyAdError(AdError.REQUEST_INVALID);
            return false;
        }

        return true;
    }

    /**
     * The loaded ad goes to loadFrom. The error path ignores a destroyed view, and sets
     * ON_AD_ERROR before start() because AdRefresher only schedules from LOADED or ON_AD_ERROR.
     */
    private void requestAd(final AdRequestParam adRequestParam)
    {
        AdLoader.load(new AdLoadCallback(getContext(), adRequestParam)
        {
            @Override
            public void onAdLoaded(Ad2 ad)
            {
                AdView.this.loadFrom(ad);
            }

            @Override
            public void onAdError(AdError adError)
            {
                if (AdView.this.mLoadState == LoadState.DESTROYED)
                {
                    return;
                }
                AdView.this.mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                AdView.this.notifyAdError(adError);

                AdView.this.mLoadState = LoadState.ON_AD_ERROR;
                AdView.this.mAdRefresher.start();
            }
        });
    }

    @Override
    protected final void onAdReadyToBeShown(Ad2 ad2)
    {
        if (mLoadState == LoadState.DESTROYED)
        {
            return;
        }
        // Recording the completion time here starts the throttle window used by the next loadAd.
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

        // Set correct Visualization Manager
        mAdVisualizationManager = new AdRegistrar(ad2);

        // Update State
        mLoadState = LoadState.LOADED;

        notifyAdViewReady();

        this.registerVisualization();
        mAdRefresher.start();
    }

    @Override
    protected void onAdClick(Ad2 ad2, AdClick adClick)
    {
        // A click that arrives before any ad was ready is dropped.
        if (mAdVisualizationManager == null)
        {
            return;
        }

        // The caller's listener runs first; the click is then handed to AdActivity and the
        // listener is told the user left the application.
        if (mOnClickListener != null)
        {
            mOnClickListener.onClick(AdView.this);
        }

        AdActivity.startActivityToManageAdClick(getContext(), ad2, adClick);
        notifyOnAdLeftApplication();
    }

    /**
     * Requires a loaded ad plus being attached, shown and connected. It is called from attach,
     * visibility, onResume and ad-ready, so registration happens at the first of those moments
     * when every condition holds.
     */
    private void registerVisualization()
    {
        if (mLoadState == LoadState.LOADED && mAdVisualizationManager != null)
        {
            if (this.isAttachedToTheWindow() && this.isShown() && NetworkUtils.isConnected(this.getContext()))
            {
                mAdVisualizationManager.register(getContext());
            }
        }
    }

    /**
     * This method needs to be called on your Activity's onResume.
     */
    public void onResume()
    {
        if (!ApiValidator.isSdkSupported())
        {
            return;
        }

        SdkLog.debug("AdView onResume method");

        this.registerVisualization();
        mAdRefresher.resume();
    }

    /**
     * This method needs to be called on your Activity's onPause.
     */
    public void onPause()
    {
        if (!ApiValidator.isSdkSupported())
        {
            return;
        }

        SdkLog.debug("AdView onPause method");

        mAdRefresher.pause();
    }

    /**
     * This method needs to be called on your Activity's onDestroy.
     */
    public void onDestroy()
    {
        if (!ApiValidator.isSdkSupported())
        {
            return;
        }

        SdkLog.debug("AdView onDestroy method");

        // DESTROYED is set first, so request callbacks still in flight return early. Disabling
        // refresh then pauses the timer and stops setAutoRefreshInterval from registering a new
        // screen receiver.
        mLoadState = LoadState.DESTROYED;

        mAdRefresher.pause();
        this.setAutoRefreshDisabled();
        this.unregisterScreenStateBroadcastReceiver();

        setVisibility(View.GONE);
    }

    @Override
    protected final void onAdErrorReceived(AdError adError)
    {
        // The served ad could not be shown: the view leaves LOADING as after a failed request, so
        // a refresh or a later loadAd() can replace it.
        if (mLoadState == LoadState.DESTROYED)
        {
            return;
        }
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
        mLoadState = LoadState.ON_AD_ERROR;
        notifyAdError(adError);
        mAdRefresher.start();
    }

    /**
     * Allows setting onClickListener. Useful for detecting clicks and shutting down propagated events.
     * 
     * @param onClickListener the click listener
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        // Stored instead of being passed to View, so the listener fires only through onAdClick
        // when an ad is clicked.
        mOnClickListener = onClickListener;
    }

    /**
     * Indicate when an AdView has a valid Ad to be displayed.
     * 
     * @param listener the listener
     */
    public final void setAdListener(AdViewListener listener)
    {
        mAdViewListener = listener;
    }

    /**
     * Does the AdView has Ad ready to display.
     * 
     * @return <b>TRUE</b> if already loaded.
     */
    public final boolean isLoaded()
    {
        return mLoadState == LoadState.LOADED;
    }

    /**
     * Will it request an Ad or is already processing one.
     * 
     * @return <b>TRUE</b> if currently loading.
     */
    public final boolean isLoading()
    {
        return mLoadState == LoadState.LOADING;
    }

    /**
     * Decides if the AdView will load an Ad when it is attached to the window.
     * 
     * @param loadOnAttach <b>TRUE</b> if will load on attach.
     */
    public void setLoadOnAttach(boolean loadOnAttach)
    {
        mLoadOnAttach = loadOnAttach;
    }

    /**
     * Returns the auto-refresh interval in seconds.
     * <p>
     * One of {@link #AUTO_REFRESH_DISABLED}, {@link #AUTO_REFRESH_INTERVAL_DEFAULT}, or any seconds greater than or equal to
     * {@link #AUTO_REFRESH_INTERVAL_MIN} and lower than or equal to {@link #AUTO_REFRESH_INTERVAL_MAX}.
     * 
     * @return the auto-refresh interval in seconds.
     */
    public int getAutoRefreshInterval()
    {
        return mAutoRefreshInterval;
    }

    /**
     * Returns {@code true} if the auto-refresh feature is enabled.
     *
     * @return {@code true} if the auto-refresh feature is enabled, {@code false} otherwise.
     */
    public boolean isAutoRefreshEnabled()
    {
        return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
    }

    /**
     * Disables auto refresh.
     */
    public void setAutoRefreshDisabled()
    {
        setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
    }

    /**
     * Sets the auto-refresh interval in seconds.
     * <p>
     * If a value lower than or equal to zero is passed, {@link #AUTO_REFRESH_DISABLED} is set instead.
     * If a value higher than zero and lower than {@link #AUTO_REFRESH_INTERVAL_MIN} is passed, {@link #AUTO_REFRESH_INTERVAL_MIN} is set instead.
     * If a value higher than {@link #AUTO_REFRESH_INTERVAL_MAX} is passed, {@link #AUTO_REFRESH_INTERVAL_MAX} is set instead.
     * 
     * @param autoRefreshIntervalInSeconds the auto-refresh interval in seconds.
     */
    public void setAutoRefreshInterval(int autoRefreshIntervalInSeconds)
    {
        // Examples with a 30-second minimum: -5 becomes 0 and the timer pauses, 10 becomes 30, 200
        // becomes 120, and 60 is kept. A new value only affects the next start(); a pending
        // refresh keeps its remaining delay.
        if (autoRefreshIntervalInSeconds <= 0)
        {
            mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
            mAdRefresher.pause();
        }
        else if (autoRefreshIntervalInSeconds < AUTO_REFRESH_INTERVAL_MIN)
        {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
        }
        else if (autoRefreshIntervalInSeconds > AUTO_REFRESH_INTERVAL_MAX)
        {
            mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
        }
        else
        {
            mAutoRefreshInterval = autoRefreshIntervalInSeconds;
        }

        // Registers the screen receiver if refresh is now enabled and the view is attached. During
        // init the view is not yet attached, so nothing is registered then.
        registerScreenStateBroadcastReceiver();
    }

    /**
     * Has no effect; the advertisement request timeout is fixed.
     * 
     * @param timeoutInSeconds ignored.
     * @deprecated
     */
    @Deprecated
    public void setTimeout(int timeoutInSeconds)
    {
    }

    /**
     * Returns the advertisement request timeout in seconds.
     * 
     * @return the advertisement request timeout in seconds.
     * @deprecated
     */
    @Deprecated
    public int getTimeout()
    {
        return TIMEOUT;
    }

    /*
     * *********************************************************************************************
     * Ad Refresher internal class.
     * *********************************************************************************************
     */

    static class AdRefresher
    {

        /**
         * The pending task, or null when none is scheduled or the last one has run.
         */
        private CancellableTask refreshTask;

        /**
         * Time left until the next refresh. pause() shortens it by the time already waited, and
         * resume() schedules with what remains.
         */
        private long refreshIntervalMillis;

        /**
         * Time when the current task was scheduled; pause() uses it to work out how much of the
         * delay has passed.
         */
        private long scheduledAtMillis;

        /**
         * A weak reference, so a scheduled task does not keep a discarded view alive; each step
         * checks for a cleared reference.
         */
        private WeakReference<AdView> viewRef;

        /**
         * True while a task is pending. compareAndSet in schedule and cancel means at most one
         * task is pending at a time.
         */
        private AtomicBoolean refreshing = new AtomicBoolean(false);

        public AdRefresher(AdView adView)
        {
            this.refreshIntervalMillis = adView.getAutoRefreshIntervalInMillis();
            this.viewRef = new WeakReference<AdView>(adView);
        }

        public boolean start()
        {
            AdView adView = viewRef.get();
            if (adView == null)
            {
                return false;
            }
            return startAfter(adView.getAutoRefreshIntervalInMillis());
        }

        /**
         * refreshIntervalMillis is overwritten only when scheduling succeeds, so a refused start
         * leaves the previous remaining time for a later resume().
         */
        public boolean startAfter(long refreshInMillis)
        {
            boolean started = schedule(refreshInMillis);
            if (started)
            {
                // If refresh was started, set time until refresh to given time.
                refreshIntervalMillis = refreshInMillis;
                SdkLog.info("AdView refresh was started. Will refresh in " + refreshIntervalMillis + "ms.");
            }
            return started;
        }

        public boolean resume()
        {
            boolean resumed = schedule(refreshIntervalMillis);
            if (resumed)
            {
                SdkLog.info("AdView refresh was resumed. Will refresh in " + refreshIntervalMillis + "ms.");
            }
            return resumed;
        }

        public boolean pause()
        {
            // Example: with a 30000 ms interval, pausing 12000 ms after scheduling leaves 18000 ms
            // for resume(). A pause after the delay already passed clamps the remainder to 0.
            boolean paused = cancel();
            if (paused)
            {
                // Update time until refresh to be refresh delay minus time between schedule call and now.
                long elapsedSinceScheduled = SystemClock.elapsedRealtime() - scheduledAtMillis;
                refreshIntervalMillis = Math.max(0, refreshIntervalMillis - elapsedSinceScheduled);
                SdkLog.info("AdView refresh was paused " + refreshIntervalMillis + "ms before refreshing.");
            }
            return paused;
        }

        private boolean schedule(long refreshInterval)
        {
            boolean scheduled = false;
            // The atomic flag is set before the task is built, so two concurrent calls cannot both
            // schedule a task.
            if (canRefresh(viewRef.get()) && refreshing.compareAndSet(false, true))
            {
                refreshTask = new CancellableTask()
                {
                    @Override
                    public void execute()
                    {
                        // The flag is cleared before loading, so the loadAd call, or its
                        // completion, can schedule the next refresh.
                        refreshing.set(false);
                        // After refresh delay time expires try to load a new ad.
                        AdView adView = viewRef.get();
                        if (canRefreshOnError(adView))
                        {
                            adView.loadAd(adView.mAdRequest);
                        }
                        else
                        {
                            SdkLog.info("AdView refresh was canceled. AdView is not visible.");
                        }
                        // Cleared only if no newer task has replaced this one in the meantime.
                        if (refreshTask == this) refreshTask = null;
                    }
                };

                ThreadUtils.schedule(refreshTask, refreshInterval, TimeUnit.MILLISECONDS);
                // Taken after scheduling, so pause() may slightly undercount the time already
                // waited.
                scheduledAtMillis = SystemClock.elapsedRealtime();
                scheduled = true;
            }
            return scheduled;
        }

        private boolean cancel()
        {
            // Returns true only when a task was pending, so pause() adjusts the remaining time
            // only once per scheduled task.
            if (refreshing.compareAndSet(true, false))
            {
                if (refreshTask != null)
                {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                return true;
            }
            return false;
        }

        /**
         * Decides whether a refresh may be scheduled: the view is alive, visible, attached,
         * refresh is enabled, the network is connected, and the view holds an ad or a failed
         * result.
         */
        private static boolean canRefresh(@Nullable AdView adView)
        {
            return (adView != null && adView.isShown() && adView.isAttachedToTheWindow() && adView.isAutoRefreshEnabled()
                    && NetworkUtils.isConnected(adView.getContext()) && (adView.mLoadState == LoadState.LOADED || adView.mLoadState == LoadState.ON_AD_ERROR));
        }

        private static boolean canRefreshOnError(@Nullable AdView adView)
        {
            // Checked when the timer fires. Because && binds before ||, a view in ON_AD_ERROR
            // reloads even when hidden or detached, as long as the network is connected.
            return adView != null && NetworkUtils.isConnected(adView.getContext())
                    && (adView.isShown() && adView.isAttachedToTheWindow() || adView.mLoadState == LoadState.ON_AD_ERROR);
        }
    }

    /**
     * The listener is read on the UI thread when the runnable runs, so a listener set or cleared
     * before then is the one that gets called.
     */
    protected final void notifyAdViewReady()
    {
        SdkLog.info("AdView is ready");
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdView.this.mAdViewListener != null)
                {
                    AdView.this.mAdViewListener.onAdViewReady(AdView.this);
                }
            }
        });
    }

    protected final void notifyAdError(final AdError adError)
    {
        SdkLog.warn("AdView error: " + adError);
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdView.this.mAdViewListener != null)
                {
                    AdView.this.mAdViewListener.onAdError(AdView.this, adError);
                }
            }
        });
    }

    private void notifyOnAdLeftApplication()
    {
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (AdView.this.mAdViewListener != null)
                {
                    AdView.this.mAdViewListener.onAdLeftApplication(AdView.this);
                }
            }
        });
    }

    /**
     * Returns 0 when refresh is disabled; for example, 45 seconds gives 45000 ms.
     */
    public long getAutoRefreshIntervalInMillis()
    {
        return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
    }
    
    /**
     * Passes the ad straight to AdContentView; the request callback's onAdLoaded delivers ads
     * through here.
     */
    @Override
    public void loadFrom(Ad ad) 
    {
    	super.loadFrom(ad);
    }
}
