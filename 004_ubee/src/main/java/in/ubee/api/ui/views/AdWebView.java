/*
 * Hosts an ad inside a WebView and reports the outcome to one AdWebViewListener. A load starts at
 * loadHtmlAd, loadRemoteAd or loadUrl. Each path goes to loadAdContent, which arms a timeout,
 * fetches the page when given a URL (or treats the string as inline HTML) and loads it on the UI
 * thread. The page-finished callback, the WebView error callback, the timeout and every caught
 * exception all meet in the shared timeoutHandler and notifyError, so the listener hears about
 * each result the same way. The ad, the timer and the listener are fields shared by these paths.
 */
package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.AdLoader;
import in.ubee.private_.Analytics;
import in.ubee.private_.ApiError;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.Callback;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LoadTimer;
import in.ubee.private_.LogTags;
import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.private_.NetworkUtils;
import in.ubee.private_.ThreadUtils;
import in.ubee.private_.TimeoutHandler;

import java.util.concurrent.TimeUnit;

public class AdWebView extends WebView {

    public static final String TAG = LogTags.tagFor(AdWebView.class);

    /**
     * Callback base class with empty defaults, so a subclass overrides only the events it needs.
     */
    public static abstract class AdWebViewListener {

        public void onPageLoaded(@NonNull AdWebView adWebView) {
        }

        public void onUrlLoading(@NonNull AdWebView adWebView, String url) {
        }

        public void onLoadError(@NonNull AdWebView view, @NonNull AdError error,
                                @Nullable String message, @Nullable String failingUrl) {
        }

        /**
         * Returning true, the default, tells the WebView not to follow the link itself.
         */
        public boolean shouldOverrideUrl(@NonNull WebView webView, String url) {
            return true;
        }
    }

    /**
     * Recreated when a page starts and again just before fetched HTML is loaded; it stays null
     * until the first load, which is why getLoadingDuration returns 0 before then.
     */
    private LoadTimer loadTimer = null;
    private AdWebViewListener listener;
    private TimeoutHandler timeoutHandler;
    private Ad2 ad;

    @SuppressLint("NewApi")
    public AdWebView(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Force software rendering below KitKat
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        setBackgroundColor(Color.TRANSPARENT);

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
        getSettings().setAppCacheEnabled(true);

        // Disable file access
        getSettings().setAllowFileAccess(false);

        // Support the viewport meta tag
        getSettings().setUseWideViewPort(true);

        // Disable scroll bars
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        getSettings().setSupportZoom(false);

        // One handler per view, shared by the timeout runnable, onPageFinished and notifyError.
        timeoutHandler = new TimeoutHandler();

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // With a listener, it is told about the URL first and then decides whether the
                // WebView handles it; with no listener, false lets the WebView navigate normally.
                if (listener != null) {
                    listener.onUrlLoading(AdWebView.this, url);
                    return listener.shouldOverrideUrl(webView, url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadTimer = new LoadTimer();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The listener gets onPageLoaded only when timeoutHandler.complete() returns true,
                // so a finish is reported only if the handler accepts it.
                if (listener != null && timeoutHandler.complete()) {
                    listener.onPageLoaded(AdWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                notifyError(mapErrorCode(errorCode), description, failingUrl);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // URLs beginning with "javascript" run script in the current page and skip the fetch,
        // timeout and connectivity checks; any other string goes through the ad loading path.
        if (url.startsWith("javascript")) {
            loadUrlDirect(url);
        } else {
            loadAdContent(url);
        }
    }

    public void loadUrlDirect(String url) {
        super.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadHtmlAd(HtmlAd ad) {
        // The ad is stored before validation, so a rejected ad is still the one that getAd, the
        // load timeout and the tracking methods use.
        this.ad = ad;
        if (validateAd(ad)) {
            getSettings().setJavaScriptEnabled(ad.isJavaScriptEnabled());
            loadAdContent(ad.getContent());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRemoteAd(NotificationAd notificationAd) {
        this.ad = notificationAd;
        if (validateAd(notificationAd)) {
            getSettings().setJavaScriptEnabled(notificationAd.isWebJavaScriptEnabled());
            loadAdContent(notificationAd.getWebContent());
        }
    }

    /**
     * The string is either a URL, fetched through AdLoader, or inline HTML that is loaded as is.
     * The timeout is scheduled before any work starts, and every failure on either thread ends in
     * handleLoadError or notifyError.
     */
    private void loadAdContent(final String url) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean validUrl = ApiValidator.isValidUrl(url);

                    timeoutHandler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(AdError.TIMEOUT, "Request timeout", "");
                        }
                    }, getLoadTimeout(), TimeUnit.SECONDS);

                    Callback<String> htmlCallback = new Callback<String>() {

                        @Override
                        public void onSuccess(final String html) {

                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the timeout has already fired or an error was
                                        // reported, the fetched HTML is dropped.
                                        if (!timeoutHandler.isDone()) {
                                            if (NetworkUtils.isConnected(getContext())) {
                                                loadTimer = new LoadTimer();
                                                // A valid URL becomes the base URL so that relative
                                                // links in the fetched HTML resolve against it;
                                                // inline HTML gets a null base.
                                                loadDataWithBaseURL(validUrl ? url : null, html, "text/html", "UTF-8", null);
                                            } else {
                                                notifyError(AdError.NETWORK_NOT_AVAILABLE, "Network unavailable", "");
                                            }
                                        }
                                    } catch (Throwable t) {
                                        handleLoadError(t, url);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(ApiError error) {
                            handleLoadError(error, url);
                        }
                    };

                    if (validUrl) {
                        AdLoader.fetchHtml(getContext(), url, htmlCallback);
                    } else {
                        // The content is not a valid URL, so it goes straight to the success path
                        // as if it were the fetched HTML.
                        htmlCallback.onSuccess(url);
                    }

                } catch (Throwable t) {
                    handleLoadError(t, url);
                }
            }
        });
    }

    /**
     * Rejects the load when it is called off the main thread, or when the ad or its type is null.
     * Each rejection goes to the listener as INTERNAL_ERROR, and no timeout has been scheduled
     * yet.
     */
    private boolean validateAd(Ad2 ad) {
        if (!ApiValidator.isOnUiThread()) {
            notifyError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
            return false;
        } else if (ad == null) {
            notifyError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
            return false;
        } else if (ad.getType() == null) {
            notifyError(AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
            return false;
        }
        return true;
    }

    private void handleLoadError(Throwable t, String url) {
        // Throwables that ApiError classes as unhandled are also sent to ErrorReporter. Every
        // other throwable maps to NETWORK_NOT_AVAILABLE when it is a NetworkUnavailableException
        // and to INTERNAL_ERROR otherwise.
        if (ApiError.isUnhandledError(t)) {
            ErrorReporter.report("AdWebView", t);
            notifyError(AdError.INTERNAL_ERROR, ApiError.getFormattedMessage(t), url);
        } else {
            notifyError(
                    t instanceof NetworkUnavailableException
                            ? AdError.NETWORK_NOT_AVAILABLE
                            : AdError.INTERNAL_ERROR,
                    ApiError.getFormattedMessage(t),
                    url);
        }
    }

    private void notifyError(final AdError error, final String message, @Nullable final String failingUrl) {
        // The timeout is cancelled at once on the calling thread, before the callback is posted,
        // so a pending timeout is not reported on top of this error.
        timeoutHandler.cancel();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                if (listener != null) {
                    listener.onLoadError(AdWebView.this, error, message, failingUrl);
                }
            }
        });
    }

    public long getLoadingDuration() {
        return loadTimer != null ? loadTimer.getElapsedTime() : 0;
    }

    public void setAdWebViewClient(AdWebViewListener adWebViewListener) {
        this.listener = adWebViewListener;
    }

    /**
     * ERROR_FAILED_SSL_HANDSHAKE and ERROR_CONNECT share the NETWORK_NOT_AVAILABLE mapping; any
     * code not listed becomes INTERNAL_ERROR.
     */
    private AdError mapErrorCode(int errorCode) {
        switch (errorCode) {
            case WebViewClient.ERROR_TIMEOUT:
                return AdError.TIMEOUT;
            case WebViewClient.ERROR_AUTHENTICATION:
                return AdError.UNAUTHORIZED;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_CONNECT:
                return AdError.NETWORK_NOT_AVAILABLE;
            default:
                return AdError.INTERNAL_ERROR;
        }
    }

    public Ad2 getAd() {
        return ad;
    }

    /**
     * Does nothing when no ad has been set; otherwise it logs the ad identifier with the current
     * loading duration, which is 0 if no load ever started.
     */
    public void trackLoadSuccess() {
        if (ad != null) {
            Analytics.getInstance(getContext()).logWebviewDuration(ad.getIdentifier(), getLoadingDuration());
        }
    }

    public void trackLoadFailure(AdError error, String message) {
        if (ad != null) {
            Analytics.getInstance(getContext()).logWebviewError(ad.getIdentifier(), error, message, getLoadingDuration());
        }
    }

    /**
     * The value is in seconds, because loadAdContent schedules it with TimeUnit.SECONDS.
     * Full-screen is checked before notification, so a type that is both gets 15; for example, a
     * notification-only ad waits 25 seconds and an ad that is neither waits 10.
     */
    public long getLoadTimeout() {
        if (getAd() == null) {
            return 10;

        } else if (getAd().getType().isFullScreen()) {
            return 15;

        } else if (getAd().getType().isNotification()) {
            return 25;

        } else {
            return 10;
        }
    }
}
