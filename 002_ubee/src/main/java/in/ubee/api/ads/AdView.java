/*
 * A view that loads one ad at a time and refreshes it automatically. loadAd runs its checks on
 * BackgroundExecutor, validates the view, and spaces requests at least the minimum interval apart
 * before handing an AdLoadRequest to AdLoader2. A successful load comes back through
 * onAdReadyToBeShown; a failed one through onError. Both record a completion time and schedule the
 * next refresh. AdRefresher keeps a single pending refresh task and pauses it, keeping the
 * remaining time, when the view is hidden, detached, paused or the screen turns off. mLoadState is
 * read and written from both the executor's tasks and view callbacks.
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
import android.util.Log;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.SdkConfig;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.core.AdLoader2;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdLoadResult;
import in.ubee.private_.AdRequestCallback2;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.AdViewValidator;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.ConnectivityUtils;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.PermissionUtils;
import in.ubee.private_.RequestException;
import in.ubee.private_.Task;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdView extends AdContentView {

	public static final String TAG = LogHelper.prefixTag("AdView");

	/**
	 * Request timeout in seconds, passed to every AdLoadRequest; getTimeout returns it and
	 * setTimeout cannot change it.
	 */
	private static final int TIMEOUT = 7;
	public static final int TIMEOUT_MIN = 5;
	private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS;

	public static final int AUTO_REFRESH_INTERVAL_MIN;
	public static final int AUTO_REFRESH_INTERVAL_MAX = 120;
	public static final int AUTO_REFRESH_DISABLED = 0;
	public static final int AUTO_REFRESH_INTERVAL_DEFAULT;

	protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

	static {
		// Production uses a 30 s minimum and other environments 4 s; the default equals the
		// minimum, so in production a new view refreshes every 30000 ms.
		AUTO_REFRESH_INTERVAL_MIN = (SdkConfig.environment == SdkConfig.Environment.PRODUCTION) ? 30 : 4;
		AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = TimeUnit.SECONDS.toMillis(AUTO_REFRESH_INTERVAL_MIN);
		AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;
	}


	//region Initialization
	public AdView(Context context) {
		super(context);

		init(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context, attrs);
	}

	private void init(final Context context, AttributeSet attrs) {

		// In edit mode mAdRefresher stays null, which is why each lifecycle override repeats the
		// isInEditMode check before touching it.
		if (isInEditMode()) {
			return;
		}

		mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
		mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
		// AdRefresher's constructor reads getAutoRefreshIntervalInMillis, so mAutoRefreshInterval
		// must be set on the line above first.
		mAdRefresher = new AdRefresher(this);

		Ubee.init(context, UbeeOptions.getInstance(context));
		mLoadState = LoadState.UNLOADED;

		// XML values go through the setters so they are clamped. setAutoRefreshInterval can call
		// mAdRefresher.pauseRefresh, so the refresher has to exist before this block.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ubAdView);
			setLoadOnAttach(array.getBoolean(R.styleable.ubAdView_ubLoadOnAttach, LOAD_ON_ATTACH_DEFAULT_VALUE));
			setAutoRefreshInterval(array.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval, AUTO_REFRESH_INTERVAL_DEFAULT));
			array.recycle();
		}

		// Seeding mVisible lets onVisibilityChanged react only to real transitions.
		mVisible = (getVisibility() == View.VISIBLE);
	}

	/**
	 * Registers at most one receiver, and only while auto-refresh is enabled and the view is
	 * attached. Screen-off pauses the refresh and user-present resumes it.
	 */
	private void registerScreenStateBroadcastReceiver() {

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		if (mScreenStateReceiver == null && isAutoRefreshEnabled() && isAttachedToTheWindow()) {
			if (SdkConfig.adsDebug) {
				Log.i(TAG, "AdView screen state receiver is now registered");
			}

			mScreenStateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					if (!isShown() || (intent == null)) {
						return;
					}

					String action = intent.getAction();

					// ACTION_USER_PRESENT arrives after the keyguard is dismissed, so refresh
					// resumes on unlock rather than when the screen merely turns on.
					if (Intent.ACTION_USER_PRESENT.equals(action)) {
						if (SdkConfig.adsDebug) {
							Log.i(TAG, "AdView screen state is now on");
						}
						mAdRefresher.resumeRefresh();
					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						if (SdkConfig.adsDebug) {
							Log.i(TAG, "AdView screen state is now off");
						}
						mAdRefresher.pauseRefresh();
					}
				}
			};

			IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(mScreenStateReceiver, screenStateFilter);
		}
	}

	private void unregisterScreenStateBroadcastReceiver() {
		if (mScreenStateReceiver != null) {
			if (SdkConfig.adsDebug) {
				Log.i(TAG, "AdView screen state receiver is now unregistered");
			}
			try {
				// If unregisterReceiver throws, the field keeps its value and the next call tries
				// again.
				getContext().unregisterReceiver(mScreenStateReceiver);
				mScreenStateReceiver = null;
			} catch (Exception e) {
				if (SdkConfig.adsDebug) {
					LogHelper.debug(TAG, "Failed to unregister screen state broadcast receiver (never registered).");
				}
			}
		}
	}
	//endregion

	//region Lifecycle methods

	@Override
	protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {

		super.onVisibilityChanged(changedView, visibility);

		if (this.isInEditMode()) {
			return;
		}

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		// On becoming visible the view retries visualization registration, which needs isShown to
		// be true, and resumes the countdown.
		if (!mVisible && (visibility == View.VISIBLE)) {
			if (SdkConfig.adsDebug) {
				Log.i(TAG, "AdView is now visible");
			}
			mVisible = true;
			registerVisualization();
			mAdRefresher.resumeRefresh();
		} else if (mVisible && (visibility != View.VISIBLE)) {
			if (SdkConfig.adsDebug) {
				Log.i(TAG, "AdView is now hidden");
			}
			mVisible = false;
			mAdRefresher.pauseRefresh();
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (this.isInEditMode()) {
			return;
		}

		if (PermissionUtils.isSdkVersionSupported()) {
			if (SdkConfig.adsDebug) {
				Log.i(TAG, "AdView was attached to the window");
			}
			registerVisualization();
			registerScreenStateBroadcastReceiver();
			mAdRefresher.resumeRefresh();
		}

		// This check runs even when the SDK version is unsupported; loadAd then reports
		// INVALID_SDK_VERSION. The 50 ms post defers the load until after attachment completes.
		if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAd(AdRequest.defaultRequest(getContext()));
				}
			}, 50);
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (this.isInEditMode()) {
			return;
		}

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		if (SdkConfig.adsDebug) {
			Log.i(TAG, "AdView was detached from the window");
		}

		unregisterScreenStateBroadcastReceiver();
		mAdRefresher.pauseRefresh();
	}

	public final void loadAd() {

		AdRequest adRequest = null;
		// With the module disabled a null request is passed on, and the background task reports
		// INTERNAL_ERROR before the request is used.
		if (SdkConfig.SdkModule.ADS.isEnabled()) {
			adRequest = AdRequest.defaultRequest(getContext());
		}
		this.loadAd(adRequest);
	}

	public final void loadAd(final AdRequest adRequest) {
		this.mRequestStartedTimestamp = SystemClock.elapsedRealtime();
		// The checks and any onAdErrorReceived calls below run on the executor's thread, not the
		// caller's.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// The DESTROYED state is left unchanged; only an error is reported.
				if(mLoadState == LoadState.DESTROYED) {
					Logger.logWarning("AdView.loadAd() failed. AdView already destroyed");
					onAdErrorReceived(AdError.REQUEST_INVALID);
					return;
				}

				if (!PermissionUtils.isSdkVersionSupported()) {
					Logger.logWarning("AdView.loadAd() failed. Invalid SDK Version");
					mLoadState = LoadState.ON_AD_ERROR;
					onAdErrorReceived(AdError.INVALID_SDK_VERSION);
					return;
				}

				// A call made while a load is in progress is dropped without an error.
				if (mLoadState != LoadState.LOADING) {

					if (!SdkConfig.SdkModule.ADS.isEnabled()) {
						mLoadState = LoadState.ON_AD_ERROR;
						onAdErrorReceived(AdError.INTERNAL_ERROR);
						return;
					}

					try {
						AdViewValidator.validate(AdView.this);
					} catch (AdvertisementRequestException e) {
						Logger.logWarning(RequestException.getFormattedMessage(e));
						mLoadState = LoadState.ON_AD_ERROR;
						onAdErrorReceived(AdError.REQUEST_INVALID);
						return;
					}

					// Cancels any pending refresh so a manual load and a scheduled one cannot both
					// fire.
					mAdRefresher.pauseRefresh();
					mAdRequest = adRequest;

					// mRequestCompletedTimestamp starts at 0, so the first load proceeds once
					// uptime exceeds the minimum interval. Example in production: if the last
					// response came 12000 ms ago, the load waits 30000 − 12000 = 18000 ms.
					long timeSinceLastRequest = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
					if (timeSinceLastRequest >= AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS) {
						Logger.logInfo("AdView is loading." + " " + mAdRequest);
						mLoadState = LoadState.LOADING;

						AdLoadRequest loadRequest = new AdLoadRequest(getType(), mAdRequest, TIMEOUT);
						requestAd(loadRequest);
					} else {
						long timeToWait = AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS - timeSinceLastRequest;
						// The delayed load only starts if canAutoRefresh passes (state LOADED or
						// ON_AD_ERROR, shown, attached, refresh enabled, connected); otherwise
						// nothing is scheduled and no error is reported.
						mAdRefresher.scheduleRefreshIn(timeToWait);
					}
				}
			}
		});
	}

	private void requestAd(AdLoadRequest loadRequest) {
		// On success, loadFrom hands the result to the superclass, which calls back into
		// onAdReadyToBeShown.
		AdLoader2.load(new AdRequestCallback2(getContext(), loadRequest) {
			@Override
			public void onAdLoaded(AdLoadResult ad) {
				if (SdkConfig.adsDebug) {
					LogHelper.debug(tag, "Ad request has finished");
				}

				loadFrom(ad);
			}

			@Override
			public void onError(AdError error) {
				// Errors also stamp the completion time, so retries respect the same minimum
				// spacing.
				mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
				onAdErrorReceived(error);
				// The state must be ON_AD_ERROR before scheduleRefresh, because canAutoRefresh
				// refuses while the state is still LOADING.
				mLoadState = LoadState.ON_AD_ERROR;
				mAdRefresher.scheduleRefresh();
			}
		});
	}

	@Override
	protected final void onAdReadyToBeShown(AdLoadResult ad) {
		mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
		// A new AdVisualizer is built for each loaded ad; onAdClick ignores clicks until one
		// exists.
		mAdVisualizationManager = new AdVisualizer(ad);
		// LOADED must be set before registerVisualization and scheduleRefresh, since both require
		// it.
		mLoadState = LoadState.LOADED;

		if (mAdViewListener != null) {
			mAdViewListener.onAdViewReady(this);
		}

		registerVisualization();
		mAdRefresher.scheduleRefresh();
	}

	@Override
	protected void onAdClick(AdLoadResult ad, AdClick adClick) {
		if (mAdVisualizationManager == null) {
			return;
		}

		// The click listener stored by setOnClickListener is called here, before the ad activity
		// starts and before onAdLeftApplication.
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
		}

		AdActivity.startActivityToManageAdClick(getContext(), ad, adClick);

		if (mAdViewListener != null) {
			mAdViewListener.onAdLeftApplication(this);
		}
	}

	/**
	 * Called from attach, visibility, ad-ready and onResume, so registration happens at whichever
	 * of these comes last once all four conditions hold.
	 */
	private void registerVisualization() {
		if (mLoadState == LoadState.LOADED && mAdVisualizationManager != null
				&& isAttachedToTheWindow() && isShown()
				&& ConnectivityUtils.isConnected(getContext())) {
			mAdVisualizationManager.register(getContext());
		}
	}

	/**
	 * The host screen must forward its own onResume and onPause here; the view does not observe
	 * them itself.
	 */
	public void onResume() {

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		PermissionUtils.logMethodCall("AdView onResume method");
		registerVisualization();
		mAdRefresher.resumeRefresh();
	}

	public void onPause() {

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		PermissionUtils.logMethodCall("AdView onPause method");
		mAdRefresher.pauseRefresh();
	}

	public void onDestroy() {

		if (!PermissionUtils.isSdkVersionSupported()) {
			return;
		}

		PermissionUtils.logMethodCall("AdView onDestroy method");
		if (SdkConfig.adsDebug) {
			Log.i(TAG, "AdView onDestroy called");
		}

		// Setting DESTROYED first makes later loadAd calls fail with REQUEST_INVALID. Disabling
		// auto-refresh keeps the screen receiver from being registered again.
		mLoadState = LoadState.DESTROYED;
		mAdRefresher.pauseRefresh();
		setAutoRefreshDisabled();
		unregisterScreenStateBroadcastReceiver();
		setVisibility(View.GONE);
	}

	@Override
	protected final void onAdErrorReceived(AdError adError) {
		Logger.logWarning("AdView error: (" + adError + ")");

		if (mAdViewListener != null) {
			mAdViewListener.onAdError(this, adError);
		}
	}
	//endregion

	//region Properties and interactions with user
	public final void setAdListener(AdViewListener listener) {
		mAdViewListener = listener;
	}

	private View.OnClickListener mOnClickListener;

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public final boolean isLoaded() {
		return mLoadState == LoadState.LOADED;
	}

	public final boolean isLoading() {
		return mLoadState == LoadState.LOADING;
	}

	public void setLoadOnAttach(boolean loadOnAttach) {
		this.mLoadOnAttach = loadOnAttach;
	}

	public int getAutoRefreshInterval() {
		return mAutoRefreshInterval;
	}

	public boolean isAutoRefreshEnabled() {
		return mAutoRefreshInterval != 0;
	}

	public void setAutoRefreshDisabled() {
		this.setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
	}

	/**
	 * Example in production: 10 becomes 30, 500 becomes 120, and −5 disables refresh and pauses
	 * any pending task. The receiver call at the end registers it when refresh becomes enabled
	 * while attached; disabling does not unregister it.
	 */
	public void setAutoRefreshInterval(int intervalInSeconds) {
		if (intervalInSeconds <= 0) {
			mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
			mAdRefresher.pauseRefresh();
		} else {
			if (intervalInSeconds < AUTO_REFRESH_INTERVAL_MIN) {
				mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
			} else if (intervalInSeconds > AUTO_REFRESH_INTERVAL_MAX) {
				mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
			} else {
				mAutoRefreshInterval = intervalInSeconds;
			}
		}

		registerScreenStateBroadcastReceiver();
	}

	//region Timeout
	/*
	 * The timeout is fixed; setTimeout has no effect.
	 */

	@Deprecated
	public int getTimeout() {
		return TIMEOUT;
	}

	@Deprecated
	public void setTimeout(int timeoutInSeconds) {
		//no op
	}
	//endregion

	//region Auxiliary Methods
	public long getAutoRefreshIntervalInMillis() {
		return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
	}
	//endregion

	//region
	@Override
	public void loadFrom(Ad ad) {
		super.loadFrom(ad);
	}

	//endregion

//--------------------------------------------------------------------------------------------------------
// Internal classes
//--------------------------------------------------------------------------------------------------------

	private enum LoadState {
		/**
		 * onDestroy sets DESTROYED; the refresher acts only in LOADED or ON_AD_ERROR.
		 */
		UNLOADED, LOADING, LOADED, ON_AD_ERROR, DESTROYED
	}

	/**
	 * Schedules, pauses and resumes the automatic refresh of an AdView.
	 */
	static class AdRefresher {

		/**
		 * Guards the rule of at most one pending task; start and cancel flip it with
		 * compareAndSet.
		 */
		private AtomicBoolean refreshScheduled;
		private Task refreshTask;

		/**
		 * Held weakly so a pending task does not keep a discarded view alive.
		 */
		private WeakReference<AdView> viewRef;

		private long remainingMillis;
		/**
		 * Despite its name, this holds the time the current task was scheduled; pauseRefresh
		 * measures elapsed time from it.
		 */
		private long pausedAtMillis;

		public AdRefresher(AdView view) {
			refreshScheduled = new AtomicBoolean(false);
			// The countdown starts at the interval in effect when the refresher is built.
			remainingMillis = view.getAutoRefreshIntervalInMillis();
			viewRef = new WeakReference<AdView>(view);
		}

		public boolean scheduleRefresh() {

			AdView view = viewRef.get();
			if (view == null) {
				return false;
			}

			return scheduleRefreshIn(view.getAutoRefreshIntervalInMillis());
		}

		public boolean scheduleRefreshIn(long refreshTimeout) {

			boolean wasRefreshScheduled = startRefreshTask(refreshTimeout);

			if (wasRefreshScheduled) {
				// remainingMillis changes only when a task actually starts.
				remainingMillis = refreshTimeout;
				Logger.logInfo("AdView refresh was started. Will refresh in " + remainingMillis + "ms.");
			}
			return wasRefreshScheduled;
		}

		public boolean resumeRefresh() {
			boolean wasRefreshResumed = startRefreshTask(remainingMillis);

			if (wasRefreshResumed) {
				Logger.logInfo("AdView refresh was resumed. Will refresh in " + remainingMillis + "ms.");
			}
			return wasRefreshResumed;
		}

		public boolean pauseRefresh() {
			boolean wasRefreshPaused = cancelRefreshTask();
			if (wasRefreshPaused) {
				// Example: a 30000 ms task scheduled at t = 100000 and paused at t = 112000 leaves
				// 18000 ms, which resumeRefresh then schedules. Math.max keeps the remainder from
				// going negative.
				long timeoutIfPaused = SystemClock.elapsedRealtime() - pausedAtMillis;
				remainingMillis = Math.max(0, remainingMillis - timeoutIfPaused);
				Logger.logInfo("AdView refresh was paused " + remainingMillis + "ms before refreshing.");
			}
			return wasRefreshPaused;
		}

		private boolean startRefreshTask(long refreshTimeout) {
			if (canAutoRefresh(viewRef.get()) && refreshScheduled.compareAndSet(false, true)) {
				refreshTask = new Task() {
					@Override
					public void perform() {
						// Clearing the task and the flag first lets loadAd's pauseRefresh find
						// nothing to cancel, and lets the next schedule start.
						refreshTask = null;
						refreshScheduled.set(false);

						AdView view = viewRef.get();
						if (shouldReloadAd(view)) {
							// The refresh reuses the last request given to loadAd.
							view.loadAd(view.mAdRequest);
						} else {
							Logger.logInfo("AdView refresh was canceled. AdView is not visible.");
						}
					}
				};

				BackgroundExecutor.schedule(refreshTask, refreshTimeout, TimeUnit.MILLISECONDS);

				pausedAtMillis = SystemClock.elapsedRealtime();
				return true;
			}
			return false;
		}

		private boolean cancelRefreshTask() {
			if (refreshScheduled.compareAndSet(true, false)) {
				if (refreshTask != null) {
					refreshTask.cancel();
					refreshTask = null;
				}
				return true;
			}
			return false;
		}

		private static boolean canAutoRefresh(@Nullable AdView view) {
			return (view != null)
					&& view.isShown() && view.isAttachedToTheWindow()
					&& view.isAutoRefreshEnabled()
					&& ConnectivityUtils.isConnected(view.getContext())
					&& (view.mLoadState == LoadState.LOADED || view.mLoadState == LoadState.ON_AD_ERROR);
		}

		/**
		 * Unlike canAutoRefresh, a view in ON_AD_ERROR reloads even when it is hidden or detached,
		 * as long as it is connected.
		 */
		private static boolean shouldReloadAd(@Nullable AdView view) {
			return (view != null)
					&& ConnectivityUtils.isConnected(view.getContext())
					&& (view.isShown() && view.isAttachedToTheWindow() || view.mLoadState == LoadState.ON_AD_ERROR);
		}
	}

//--------------------------------------------------------------------------------------------------------
// Fields
//--------------------------------------------------------------------------------------------------------
	/**
	 * Time at which the last ad load was started.
	 */
	private long mRequestStartedTimestamp;

	/**
	 * Last time we received an ad response.
	 */
	private long mRequestCompletedTimestamp;

	private boolean mLoadOnAttach;
	private int mAutoRefreshInterval;
	/**
	 * The last request passed to loadAd; the refresher reloads with it.
	 */
	private AdRequest mAdRequest;
	private AdVisualizer mAdVisualizationManager;
	private AdViewListener mAdViewListener;
	private LoadState mLoadState;
	/**
	 * The last visibility seen, compared against in onVisibilityChanged.
	 */
	private boolean mVisible;
	private AdRefresher mAdRefresher;
	private BroadcastReceiver mScreenStateReceiver;
}
