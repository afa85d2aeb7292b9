package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import in.ubee.api.SdkState;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdManager;
import in.ubee.api.ads.core.RequestInfo;
import in.ubee.api.models.BaseAd;
import in.ubee.api.models.DisplayAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.Checks;
import in.ubee.private_.ClassTags;
import in.ubee.private_.ConsoleLog;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.Logger;
import in.ubee.private_.Tasks;

/**
 * Single use. A successful load moves the state from UNLOADED to LOADED, and a successful show
 * moves it to FINISHED. A FINISHED object answers every load and show with an error.
 */
public class InterstitialAd {

	public static final String TAG = ClassTags.forName("InterstitialAd");

	private enum State {
		UNLOADED,
		LOADING,
		LOADED,
		FINISHED
	}

	public static final int TIMEOUT_MIN = 5;

	private final Context mContext;
	private AdWebView mAdWebView;
	private BaseAd mAd;
	private State mState;
	private int mScreenOrientation;
	private int mRequestTimeout;
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context) {

		// Checking the parameters
		Checks.checkNotNull(context, "Context");

		Ubee.init(context, UbeeOptions.getInstance(context));
		// The application context is kept so that this object never holds an Activity.
		this.mContext = context.getApplicationContext();
		// Seconds. setRequestTimeout can raise this but never lower it below TIMEOUT_MIN.
		this.mRequestTimeout = 7;
		this.mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		// An object created while the SDK is disabled starts FINISHED and can never load.
		this.mState = SdkState.isEnabled() ? State.UNLOADED : State.FINISHED;
	}

	/**
	 * <p>
	 * Loads an interstitial ad using the default request parameters.
	 * </p>
	 */
	public void loadAd() {
		loadAd(AdRequest.defaultRequest(mContext));
	}

	/**
	 * <p>
	 * Loads an interstitial ad using the given request parameters.
	 * </p>
	 *
	 * @param adRequestParams The Ad Request Params that contains the custom ad request info
	 */
	public void loadAd(final AdRequest adRequestParams) {

		// State checks and changes run on the main thread, which orders them against show().
		Tasks.runOnMainThread(new Runnable() {

			@Override
			public void run() {

				// An invalid SDK version finishes the object permanently, before any other check.
				if (!Logger.isSdkVersionValid()) {
					ConsoleLog.warn("AdView.loadAd() failed. Invalid SDK Version");
					mState = State.FINISHED;
					notifyOnAdError(AdError.INVALID_SDK_VERSION);
					return;
				}

				// A disabled SDK finishes the object unless a load is in progress.
				if (mState != State.LOADING && !SdkState.isEnabled()) {
					mState = State.FINISHED;
					notifyOnAdError(AdError.INTERNAL_ERROR);
					return;
				}

				if (mState == State.UNLOADED) {
					ConsoleLog.info("InterstitialAd load called");
					mState = State.LOADING;

					// Resolved once from the current configuration, and the resolved value is kept
					// for later loads.
					if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
						mScreenOrientation = mContext.getResources().getConfiguration().orientation;
					}

					AdType adType = AdType.getFullscreenType(mContext, mScreenOrientation);
					RequestInfo r = new RequestInfo(mContext, adType, adRequestParams, mRequestTimeout);
					AdManager.execute(new InterstitialAdOperation(mContext, r) {

						@Override
						public void onError(AdError adError) {
							mState = State.UNLOADED;
							notifyOnAdError(adError);
						}

						@Override
						public void onAdLoaded(DisplayAd ad, AdWebView adWebView) {
							// The state becomes LOADED even without a WebView. In that case the
							// listener gets an error instead of onAdReady.
							mAd = ad;
							mAdWebView = adWebView;
							mState = State.LOADED;
							if (mAdWebView != null) {
								notifyAdReady();
							} else {
								if (DebugFlags.enabled) {
									Log.d(TAG, "Unsupported InterstitialAd content received");
								}
								notifyOnAdError(AdError.INTERNAL_ERROR);
							}
						}
					});
				} else if (mState == State.LOADING) {
					ConsoleLog.warn("The InterstitialAd is already loading");
				} else if (mState == State.LOADED) {
					ConsoleLog.warn("The InterstitialAd is already loaded. Call the show method if you want to open it.");
					// Loading an ad that is already loaded repeats onAdReady instead of sending a
					// new request.
					notifyAdReady();
				} else if (mState == State.FINISHED) {
					ConsoleLog.warn("The InterstitialAd is finished. Create another InterstitialAd object if you wish " +
							"to show interstitials.");
					notifyOnAdError(AdError.REQUEST_INVALID);
				}
			}
		});
	}

	/**
	 * <p>
	 * This method shows an {@link AdActivity} in full screen to present the loaded interstitial ad.
	 * After an interstitial is presented, this object is finished; create another InterstitialAd
	 * in order to request another ad.
	 * </p>
	 */
	public void show() {
		Tasks.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (mState == State.LOADED) {
					if (DebugFlags.enabled) {
						ConsoleLog.info("The InterstitialAd will be presented on the screen");
					}
					try {
						// Registered with AdManager before the activity starts. The presenter
						// clears this in destroy.
						AdManager.getInstance(mContext).setInterstitialAd(InterstitialAd.this);
						AdActivity.startActivityToShowInterstitialAd(mContext);
						// Marked FINISHED only after the launch succeeds. On
						// ActivityNotFoundException the state stays LOADED, so show can be tried
						// again.
						mState = State.FINISHED;
					} catch (ActivityNotFoundException e) {
						ConsoleLog.error("InterstitalAd show error: Missing " + AdActivity.class.getName());
						notifyOnAdError(AdError.REQUEST_INVALID);
					}
				} else if (mState == State.FINISHED) {
					ConsoleLog.warn(
							"The InterstitialAd is finished. Create another InterstitialAd object if you wish " +
									"to show interstitials.");
					notifyOnAdError(AdError.REQUEST_INVALID);
				} else {
					ConsoleLog.warn("The InterstitialAd need to be loaded before trying to show it");
					notifyOnAdError(AdError.REQUEST_INVALID);
				}
			}
		});
	}

	/**
	 * Notifies the listener that the ad is ready if the interstitial ad content was created.
	 */
	private void notifyAdReady() {
		ConsoleLog.info("The InterstitialAd is ready to be shown");
		// Needs both a WebView and a listener, unlike notifyOnAdReady, which only checks the
		// listener.
		if (mAdWebView != null && mListener != null) {
			mListener.onAdReady(InterstitialAd.this);
		}
	}

	/**
	 * Sets the listener for InterstitialAd events notifications.
	 *
	 * @param listener The listener object.
	 */
	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.mListener = listener;
	}

	/**
	 * Sets the number of seconds to wait for the InterstitialAd to load before timing out the request. Defaults to 7
	 * seconds.
	 * <p/>
	 * The seconds are truncated to the minimum of 5 seconds.
	 *
	 * @param timeoutInSeconds The value in seconds.
	 */
	public void setRequestTimeout(int timeoutInSeconds) {
		// For example, 3 becomes 5 and 10 stays 10.
		mRequestTimeout = timeoutInSeconds < TIMEOUT_MIN ? TIMEOUT_MIN : timeoutInSeconds;
	}

	/**
	 * Check if Interstitial is loaded.
	 *
	 * @return {@code true} if the InterstitialAd is loaded successfully. {@code false} otherwise.
	 */
	public boolean isLoaded() {
		return mState == State.LOADED;
	}

	// INTERNAL

	BaseAd getAd() {
		return mAd;
	}

	public InterstitialAdListener getInterstitalAdListener() {
		return mListener;
	}

	public int getScreenOrientation() {
		return mScreenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.mScreenOrientation = screenOrientation;
	}

	protected void notifyOnAdOpened() {
		if (mListener != null) {
			mListener.onAdOpened(this);
		}
	}

	protected void notifyOnAdReady() {
		if (mListener != null) {
			mListener.onAdReady(this);
		}
	}

	protected void notifyOnAdError(AdError adError) {
		ConsoleLog.warn("InterstitialAd error: (" + adError + ")");
		if (mListener != null) {
			mListener.onAdError(this, adError);
		}
	}

	protected void notifyOnAdLeftApplication() {
		if (mListener != null) {
			mListener.onAdLeftApplication(this);
		}
	}

	protected void notifyOnAdClosed() {
		if (mListener != null) {
			mListener.onAdClosed(this);
		}
	}

	Object getContent() {
		return mAdWebView;
	}

	void clearContent() {
		// After this, notifyAdReady no longer reaches the listener.
		mAdWebView = null;
	}
}
