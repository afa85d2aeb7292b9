/*
 * Drives one interstitial through a one-way lifecycle kept in mState: UNLOADED, then LOADING while
 * an InterstitialAdLoader runs, then LOADED once the loader returns, and FINISHED after the ad is
 * handed to AdActivity or when the ads product cannot start. loadAd and show both post their work
 * to the UI thread, so their state checks and changes happen there. A failed load can be retried,
 * but once shown the object is spent and a new instance is needed. InterstitialAdFragment reads
 * the loaded Ad2 and web view back through getAd and getContent.
 */
package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;

import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.profile.UserProfile;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadUtils;

public class InterstitialAd {
	public static final String TAG = LogTags.prefixTag("InterstitialAd");
	/**
	 * Lower bound enforced by setRequestTimeout; the constructor's default is 7.
	 */
	public static final int TIMEOUT_MIN = 5;
	private final Context mContext;
	private int mRequestTimeout;
	private AdState mState;
	private Ad2 mAd;
	private AdWebView mAdWebView;
	/**
	 * -1 means not chosen yet; the first real load then takes the device's current configuration
	 * orientation, and later loads keep that value.
	 */
	private int mScreenOrientation;
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context) {
		Preconditions.checkNotNull(context, "Context");
		mContext = context.getApplicationContext();
		mRequestTimeout = 7;
		mScreenOrientation = -1;
		// When the ads product cannot start, the object starts FINISHED. A later loadAd then
		// reports INTERNAL_ERROR, or REQUEST_INVALID if the product has become able to start, and
		// show reports REQUEST_INVALID.
		mState = Product.ADS.canStart() ? AdState.UNLOADED
				: AdState.FINISHED;
	}

	public void loadAd() {
		AdRequest request = null;

		// The saved user profile is attached only when ads can start; otherwise a null request is
		// passed on and the state check in loadAd(AdRequest) reports the failure.
		if (Product.ADS.canStart()) {
			request = new AdRequest();
			UserProfile profile = UserProfile.getSavedProfile(this.mContext);
			request.setUserProfile(profile);
		}

		this.loadAd(request);
	}

	public void loadAd(final AdRequest request) {
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				SdkLog.info("Loading InterstitialAd"
						+ (request != null ? ". " + request : ""));
				// The LOADING test is placed before canStart, so a load already in flight only
				// warns and is not turned FINISHED if the product state changes meanwhile.
				if (!ApiValidator.isSdkSupported()) {
					SdkLog.warn("InterstitialAd.loadAd() failed. Invalid SDK Version");
					InterstitialAd.this.mState = AdState.FINISHED;
					InterstitialAd.this
							.notifyOnAdError(AdError.INVALID_SDK_VERSION);
				} else if (InterstitialAd.this.mState == AdState.LOADING
						|| Product.ADS.canStart()) {
					// Only UNLOADED starts a request. LOADING just warns, LOADED sends onAdReady
					// again, and FINISHED reports REQUEST_INVALID.
					if (InterstitialAd.this.mState == AdState.UNLOADED) {
						if (InterstitialAd.this.mScreenOrientation == -1) {
							InterstitialAd.this.mScreenOrientation = InterstitialAd.this.mContext
									.getResources().getConfiguration().orientation;
						}

						// The fullscreen AdType depends on the context and the resolved
						// orientation, so setScreenOrientation must be called before the first
						// load to override the device's value.
						AdType fullscreenType = AdType
								.getFullscreenType(
										InterstitialAd.this.mContext,
										InterstitialAd.this.mScreenOrientation);
						AdRequestParam requestParam = new AdRequestParam(fullscreenType, request,
								InterstitialAd.this.mRequestTimeout);
						// A second loadAd() while this request runs only warns.
						InterstitialAd.this.mState = AdState.LOADING;
						AdLoader.load(
								new InterstitialAdLoader(
										InterstitialAd.this.mContext, requestParam) {
							@Override
							public void onError(AdError e) {
								// A failed load may be retried.
								InterstitialAd.this.mState = AdState.UNLOADED;
								InterstitialAd.this.notifyOnAdError(e);
							}

							@Override
							public void onAdLoaded(HtmlAd ad,
									AdWebView adWebView) {
								// The ad and view are stored and the state set before the listener
								// runs, so an onAdReady handler can call show() right away.
								InterstitialAd.this.mAd = ad;
								InterstitialAd.this.mAdWebView = adWebView;
								InterstitialAd.this.mState = AdState.LOADED;
								if (InterstitialAd.this.mAdWebView != null) {
									InterstitialAd.this.notifyOnAdReady();
								} else {
									InterstitialAd.this
											.notifyOnAdError(AdError.INTERNAL_ERROR);
								}

							}
						});
					} else if (InterstitialAd.this.mState == AdState.LOADING) {
						SdkLog.warn("InterstitialAd load error: The InterstitialAd is already loading");
					} else if (InterstitialAd.this.mState == AdState.LOADED) {
						SdkLog.warn("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
						InterstitialAd.this.notifyOnAdReady();
					} else if (InterstitialAd.this.mState == AdState.FINISHED) {
						SdkLog.warn("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
						InterstitialAd.this
								.notifyOnAdError(AdError.REQUEST_INVALID);
					}

				} else {
					SdkLog.warn("InterstitialAd.loadAd() failed. Invalid sdk state");
					InterstitialAd.this.mState = AdState.FINISHED;
					InterstitialAd.this
							.notifyOnAdError(AdError.INTERNAL_ERROR);
				}
			}
		});
	}

	public void show() {
		ThreadUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (InterstitialAd.this.mState == AdState.LOADED) {
					try {
						// FINISHED is set only after the activity start returns. If AdActivity is
						// not declared, ActivityNotFoundException leaves the state LOADED, so
						// show() can be tried again.
						AdActivity.startActivityToShowInterstitialAd(
								InterstitialAd.this.mContext,
								InterstitialAd.this);
						InterstitialAd.this.mState = AdState.FINISHED;
					} catch (ActivityNotFoundException e) {
						SdkLog.error("InterstitialAd show error: Missing "
								+ AdActivity.class.getName());
						InterstitialAd.this
								.notifyOnAdError(AdError.REQUEST_INVALID);
					}
				} else if (InterstitialAd.this.mState == AdState.FINISHED) {
					SdkLog.warn("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
					InterstitialAd.this
							.notifyOnAdError(AdError.REQUEST_INVALID);
				} else {
					// This branch covers both UNLOADED and LOADING.
					SdkLog.warn("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
					InterstitialAd.this
							.notifyOnAdError(AdError.REQUEST_INVALID);
				}

			}
		});
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.mListener = listener;
	}

	/**
	 * Values below TIMEOUT_MIN are raised to it, so 3 becomes 5 and 10 stays 10. The value is read
	 * when the next load builds its AdRequestParam, not by a load already running.
	 */
	public void setRequestTimeout(int mRequestTimeoutParam) {
		if (mRequestTimeoutParam < TIMEOUT_MIN) {
			mRequestTimeoutParam = TIMEOUT_MIN;
		}

		this.mRequestTimeout = mRequestTimeoutParam;
	}

	public boolean isLoaded() {
		return this.mState == AdState.LOADED;
	}

	/**
	 * Package-private accessors for InterstitialAdFragment; getContent returns the AdWebView typed
	 * as Object and the fragment casts it back.
	 */
	Ad2 getAd() {
		return this.mAd;
	}

	public int getScreenOrientation() {
		return this.mScreenOrientation;
	}

	/**
	 * No validation: any int is stored and, unless it is -1, used as-is by the next load and by
	 * the fragment's landscape check.
	 */
	public void setScreenOrientation(int mScreenOrientation) {
		this.mScreenOrientation = mScreenOrientation;
	}

	/**
	 * Each notify method does nothing when no listener is set; notifyOnAdReady and notifyOnAdError
	 * still log first.
	 */
	protected void notifyOnAdOpened() {
		if (this.mListener != null) {
			this.mListener.onAdOpened(this);
		}

	}

	protected void notifyOnAdReady() {
		SdkLog.info("The InterstitialAd is ready to be shown");
		if (this.mListener != null) {
			this.mListener.onAdReady(this);
		}

	}

	protected void notifyOnAdError(AdError adError) {
		SdkLog.warn("InterstitialAd error: " + adError + "");
		if (this.mListener != null) {
			this.mListener.onAdError(this, adError);
		}

	}

	protected void notifyOnAdLeftApplication() {
		if (this.mListener != null) {
			this.mListener.onAdLeftApplication(this);
		}

	}

	protected void notifyOnAdClosed() {
		if (this.mListener != null) {
			this.mListener.onAdClosed(this);
		}

	}

	Object getContent() {
		return this.mAdWebView;
	}

	/**
	 * Only drops the web view reference; the state and ad are kept, so afterwards getContent
	 * returns null while getAd still returns the ad.
	 */
	public void destroy() {
		this.mAdWebView = null;
	}

	private static enum AdState {
		UNLOADED, LOADING, LOADED, FINISHED;

		private AdState() {
		}
	}
}
