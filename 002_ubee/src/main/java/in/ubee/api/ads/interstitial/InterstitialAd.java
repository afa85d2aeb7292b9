/*
 * Loads and shows one full-screen ad through a small state machine kept in mState. loadAd and show
 * each post their work to BackgroundExecutor, so both return at once and report results only
 * through the listener callbacks. loadAd builds an AdLoadRequest from the screen orientation and
 * timeout, then hands an InterstitialAdLoader to AdLoader2. That loader's callbacks store the
 * result and web view and move the state. show starts AdActivity with this object, and the
 * fragment there reads the web view and ad back through getContent and getAd and fires the opened,
 * left-application and closed callbacks.
 */
package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.core.AdLoader2;
import in.ubee.api.models.AdLoadResult;
import in.ubee.api.models.InterstitialAdResult;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.Checks;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.PermissionUtils;

/**
 * One-shot interstitial. The normal path is UNLOADED, LOADING, LOADED, then FINISHED once show() has
 * started the activity. A FINISHED object rejects every later load and show, so a new ad needs a
 * new object.
 */
public class InterstitialAd {

    /**
     * Lower bound that setRequestTimeout clamps to; the constructor's default of 7 is above it.
     */
    public static final int TIMEOUT_MIN = 5;

    private enum State {
        UNLOADED,
        LOADING,
        LOADED,
        FINISHED
    }

    public static final String TAG = LogHelper.prefixTag("InterstitialAd");

    private final Context mContext;
    private InterstitialAdListener mListener;
    private AdWebView mAdWebView;

    /**
     * Starts as UNLOADED, or as FINISHED when the ads module is disabled at construction, so such
     * an object fails every load and show.
     */
    private State mState;

    /**
     * -1 means not chosen yet, and loadAd then fills it from the current configuration.
     * InterstitialAdFragment locks the activity to landscape only when this equals
     * ORIENTATION_LANDSCAPE.
     */
    private int mScreenOrientation;
    private int mRequestTimeout;

    private AdLoadResult mAd;

    /**
     * Initializes the SDK first and keeps only the application context, so the object does not
     * hold on to a passed Activity.
     */
    public InterstitialAd(Context context) {
        Checks.requireNonNull(context, "Context");

        Ubee.init(context, UbeeOptions.getInstance(context));

        mContext = context.getApplicationContext();
        mRequestTimeout = 7;

        mScreenOrientation = -1;

        mState = SdkConfig.SdkModule.ADS.isEnabled() ? State.UNLOADED : State.FINISHED;
    }

    public void loadAd() {
        loadAd(AdRequest.defaultRequest(mContext));
    }

    /**
     * The checks run on the background thread in this order. An unsupported SDK version or a
     * disabled ads module ends the object as FINISHED. Otherwise the current state picks between
     * starting a load, warning, re-reporting readiness or rejecting. The request argument is used
     * only when a new load starts.
     */
    public void loadAd(final AdRequest request) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("Loading InterstitialAd. " + request);

                if (!PermissionUtils.isSupportedSdkVersion()) {
                    Logger.logWarning("InterstitialAd.loadAd() failed. Invalid SDK Version");
                    mState = State.FINISHED;

                    notifyOnAdError(AdError.INVALID_SDK_VERSION);
                    return;
                }

                // Skipped while LOADING, so an in-flight load is left alone even if the module was
                // turned off meanwhile.
                if (mState != State.LOADING && !SdkConfig.SdkModule.ADS.isEnabled()) {
                    mState = State.FINISHED;
                    notifyOnAdError(AdError.INTERNAL_ERROR);
                    return;
                }

                if (mState == State.UNLOADED) {
                    // An orientation set through setScreenOrientation before the first load wins
                    // over the device's current one.
                    if (mScreenOrientation == -1) {
                        mScreenOrientation = mContext.getResources().getConfiguration().orientation;
                    }

                    AdType type = AdType.getFullscreenType(mContext, mScreenOrientation);
                    AdLoadRequest req = new AdLoadRequest(type, request, mRequestTimeout);
                    // Set before AdLoader2.load so that a second loadAd posted while this one runs
                    // hits the LOADING branch and is ignored.
                    mState = State.LOADING;

                    AdLoader2.load(new InterstitialAdLoader(mContext, req) {
                        @Override
                        public void onError(AdError error) {
                            // Going back to UNLOADED lets the caller retry with another loadAd on
                            // the same object.
                            mState = State.UNLOADED;
                            notifyOnAdError(error);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAdResult ad, AdWebView content) {
                            mAd = ad;
                            mAdWebView = content;
                            // A result without a web view cannot be shown, so it is handled like a
                            // failed load and the object stays reloadable.
                            mState = mAdWebView != null ? State.LOADED : State.UNLOADED;

                            if (mAdWebView != null) {
                                notifyOnAdReady();
                            } else {
                                if (SdkConfig.ADS_DEBUG) {
                                    Log.d(InterstitialAd.TAG, "Unsupported InterstitialAd content received");
                                }

                                notifyOnAdError(AdError.INTERNAL_ERROR);
                            }
                        }
                    });
                } else if (mState == State.LOADING) {
                    Logger.logWarning("InterstitialAd load error: The InterstitialAd is already loading");
                } else if (mState == State.LOADED) {
                    // A repeat load on a loaded ad does not fetch again; it only fires onAdReady a
                    // second time.
                    Logger.logWarning("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
                    notifyOnAdReady();
                } else if (mState == State.FINISHED) {
                    Logger.logWarning("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                }
            }
        });
    }

    public void show() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mState == State.LOADED) {
                    if (SdkConfig.ADS_DEBUG) {
                        Logger.logInfo("Showing InterstitialAd");
                    }

                    // The state becomes FINISHED only after the activity start succeeded. On
                    // ActivityNotFoundException it stays LOADED, so show can be called again.
                    try {
                        AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
                        mState = State.FINISHED;
                    } catch (ActivityNotFoundException e) {
                        Logger.logError("InterstitialAd show error: Missing " + AdActivity.class.getName());
                        notifyOnAdError(AdError.REQUEST_INVALID);
                    }
                } else if (mState == State.FINISHED) {
                    Logger.logWarning("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                } else {
                    Logger.logWarning("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                }
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Values below TIMEOUT_MIN are raised to it: 3 becomes 5, while 10 stays 10. The value is read
     * only when loadAd builds its request, so a change after that does not affect the running
     * load.
     */
    public void setRequestTimeout(int timeoutInSeconds) {
        if (timeoutInSeconds < TIMEOUT_MIN) {
            timeoutInSeconds = TIMEOUT_MIN;
        }

        mRequestTimeout = timeoutInSeconds;
    }

    public boolean isLoaded() {
        return mState == State.LOADED;
    }

    /**
     * Package-private accessor read by InterstitialAdFragment for click handling and for its
     * getAd.
     */
    AdLoadResult getAd() {
        return mAd;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Takes effect only if called before loadAd first fills the value; after that the stored value
     * is used as is.
     */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    /**
     * Each notify method does nothing when no listener is set, and calls the listener on whatever
     * thread invokes it.
     */
    protected void notifyOnAdOpened() {
        if (mListener != null) {
            mListener.onAdOpened(this);
        }
    }

    protected void notifyOnAdReady() {
        Logger.logInfo("The InterstitialAd is ready to be shown");

        if (mListener != null) {
            mListener.onAdReady(this);
        }
    }

    protected void notifyOnAdError(AdError error) {
        Logger.logWarning("InterstitialAd error: (" + error + ")");

        if (mListener != null) {
            mListener.onAdError(this, error);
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

    /**
     * Returns the web view handed over by the loader. It is null before loading, after a result
     * without content, or after destroy.
     */
    Object getContent() {
        return mAdWebView;
    }

    /**
     * Only drops the web view reference; the state is not changed, so a FINISHED object stays
     * finished.
     */
    public void destroy() {
        mAdWebView = null;
    }
}
