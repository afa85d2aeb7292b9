/*
 * Turns an ad server JSON response into an interstitial that is ready to show. handleResponse
 * parses the response into an InterstitialAdResult, then builds an AdWebView on the main thread
 * and loads the ad into it. The web view's onLoaded callback delivers the result through the
 * abstract onAdLoaded. Load errors and thrown exceptions both end in notifyError. A cancelled
 * loader stops before creating the view and never delivers a result.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.SdkConfig;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.InterstitialAdResult;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdTracker;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.LogHelper;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseParser;

import org.json.JSONObject;

public abstract class InterstitialAdLoader extends AdLoader {
    private static final String TAG = LogHelper.tagFor(InterstitialAdLoader.class);

    /**
     * Set when handleResponse starts, so the duration tracked on failure counts from response
     * handling, not from when the network request was sent.
     */
    private long requestStartTime;

    public abstract void onAdLoaded(InterstitialAdResult ad, final AdWebView adWebView);

    public InterstitialAdLoader(Context context, AdLoadRequest request) {
        super(context, request);
    }

    @Override
    protected void handleResponse(JSONObject jsonObject, final long elapsedMillis) throws Throwable {
        requestStartTime = SystemClock.elapsedRealtime();

        final InterstitialAdResult ad = (InterstitialAdResult) ResponseParser.parse(jsonObject, getRequest().getResponseClass());
        ad.setRequestTime(elapsedMillis);

        // Checked after parsing, so a cancel that arrived during the request skips building the
        // web view.
        if (isCancelled()) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created on the main thread, as Android requires for WebView, and with the
                    // application context so the view is not tied to an activity.
                    AdWebView displayContent = new AdWebView(getContext().getApplicationContext());

                    displayContent.setAdWebViewClient(new AdWebView.Client() {
                        @Override
                        public void onLoaded(final AdWebView view) {
                            super.onLoaded(view);

                            // The view is marked ready and delivery is then posted as a separate
                            // main-thread task, which checks cancellation again when it runs.
                            view.markReady();

                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        onAdLoaded((InterstitialAdResult) view.getAd(), view);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(AdWebView view, AdError error, String description, String url) {
                            super.onError(view, error, description, url);

                            view.reportError(error, description);

                            notifyError(error);
                        }
                    });

                    displayContent.loadAd(ad);
                } catch (Throwable e) {
                    CrashReporter.notifyError(InterstitialAdLoader.TAG, e, SdkConfig.SdkModule.ADS, true);
                    long endTime = SystemClock.elapsedRealtime();
                    AdTracker.getInstance(getContext()).trackFailure(elapsedMillis, null, RequestException.getFormattedMessage(e), endTime - requestStartTime);
                    notifyError(AdError.INTERNAL_ERROR);
                }
            }
        });
    }
}
