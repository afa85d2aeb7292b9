/*
 * Shows one HTML ad in a WebView and reports its load results to a listener and to analytics.
 * loadAd stores the ad, checks it, then hands the markup to loadHtmlWithBase. That method prepares
 * the HTML on a background thread and loads it on the UI thread through the superclass loader,
 * because the public load methods here all throw. Callbacks from the internal WebViewClient time
 * each page load, pass URL decisions to the listener with a recent-touch flag, and turn WebView
 * error codes into AdError values for notifyError.
 */
package in.ubee.api.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdWebViewListener;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.views.UbeeWebView;
import in.ubee.private_.Analytics;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.HtmlUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.LoadTimer;
import in.ubee.private_.ThreadUtils;
import in.ubee.private_.WebViewCleaner;
import in.ubee.private_.ApiError;
import in.ubee.api.exception.NetworkUnavailableException;

import java.util.Map;

/**
 * Enhanced Web View for HTML Ads
 */
public class AdWebView extends UbeeWebView {

   public static final String TAG = LogTags.tagFor(AdWebView.class);

   /**
    * Set by onPause and read by onResume to decide whether to restart video playback.
    */
   private boolean paused;

   /**
    * Computed by HtmlUtils.hasVideo on each loadHtmlWithBase call, and used for the layer type and
    * for resuming video.
    */
   private boolean hasVideo;

   /**
    * Optional listener, checked for null before each use, that receives URL decisions, page-loaded
    * and error events.
    */
   protected AdWebViewListener adWebViewClient;

   /**
    * Starts true in the constructor; when false, reportLoaded and reportLoadFailure skip
    * analytics.
    */
   private boolean analyticsEnabled;

   private Ad2 ad;

   /**
    * Time of the last ACTION_UP from SystemClock.elapsedRealtime; 0 means no touch has happened
    * yet.
    */
   private long lastTouchTime;

   /**
    * Replaced at each load start; getLoadingDuration reads it, so the duration logged is measured
    * from the latest start.
    */
   private LoadTimer loadTimer;

   @SuppressLint("NewApi")
   public AdWebView(Context context) {
      super(context);

      setBackgroundColor(Color.TRANSPARENT);
      getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
      getSettings().setCacheMode(-1); //WebSettings.LOAD_DEFAULT
      getSettings().setAppCacheEnabled(true);
      getSettings().setAllowFileAccess(false);
      getSettings().setUseWideViewPort(true);
      getSettings().setSupportZoom(false);
      setHorizontalScrollBarEnabled(false);
      setHorizontalScrollbarOverlay(false);
      setVerticalScrollBarEnabled(false);
      setVerticalScrollbarOverlay(false);

      analyticsEnabled = true;

      // Goes through super because the overridden setWebViewClient below always throws.
      super.setWebViewClient(new WebViewClient() {

         @Override
         public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Lets the listener decide how the url is handled
            if (adWebViewClient != null) {
               return adWebViewClient.shouldOverrideUrl(AdWebView.this, url, wasRecentlyTouched());
            }
            return super.shouldOverrideUrlLoading(webView, url);
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Restarts timing for each page, including navigations inside the ad.
            loadTimer = new LoadTimer();
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            if (adWebViewClient != null) {
               adWebViewClient.onPageLoaded(AdWebView.this);
            }

            reportLoaded();
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            notifyError(toAdError(errorCode), description, failingUrl);
         }
      });
   }

   /**
    * Maps WebViewClient error codes to ad errors: SSL handshake and connect failures count as no
    * network, and any code not listed becomes INTERNAL_ERROR.
    */
   public static AdError toAdError(int errorCode) {

      switch (errorCode) {

         case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
         case WebViewClient.ERROR_CONNECT:
            return AdError.NETWORK_NOT_AVAILABLE;

         case WebViewClient.ERROR_AUTHENTICATION:
            return AdError.UNAUTHORIZED;

         case WebViewClient.ERROR_TIMEOUT:
            return AdError.TIMEOUT;

         default:
            return AdError.INTERNAL_ERROR;
      }
   }

   /**
    * Picks the value passed to setLoadTimeout: 15 for full-screen types, 25 for notification
    * types, and 10 for a null ad, a null type or any other type.
    */
   private static int getAdDisplayType(Ad2 ad) {
      if (ad != null && ad.getType() != null) {
         AdType type = ad.getType();
         if (type.isFullScreen()) {
            return 15;
         } else if (type.isNotification()) {
            return 25;
         }
      }
      return 10;
   }

   @UiThread
   public boolean loadAd(HtmlAd htmlAd) {
      // The ad is stored before validation so that reportLoadFailure can still log its identifier
      // when a later check fails.
      this.ad = htmlAd;
      boolean adValid = isAdValid(htmlAd);
      if (adValid) {
         // The ad's JavaScript flag is passed as securedAd, which turns JavaScript on or off for
         // this load.
         loadHtml(htmlAd.getHtmlSource(), htmlAd.isJavaScriptEnabled());
      }
      return adValid;
   }

   @SuppressLint("SetJavaScriptEnabled")
   protected void loadHtml(@NonNull final String html, final boolean securedAd) {
      loadHtmlWithBase(null, html, securedAd);
   }

   @SuppressLint("SetJavaScriptEnabled")
   protected void loadHtmlWithBase(@Nullable final String baseUrl, @NonNull final String html,
                                   final boolean securedAd) {

      getSettings().setJavaScriptEnabled(securedAd);

      // The timeout is based on the ad already stored by loadAd; if no ad is stored,
      // getAdDisplayType falls back to 10.
      setLoadTimeout(getAdDisplayType(getAd()));

      hasVideo = HtmlUtils.hasVideo(html);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         // Uses hardware layers only for markup with video, and software layers otherwise.
         setLayerType(hasVideo ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
      }

      ThreadUtils.runInBackground(new Runnable() {
         @Override
         public void run() {
            try {
               // Preparing the HTML runs off the main thread; any failure here or during the
               // UI-thread load goes to handleLoadError with the unprepared HTML.
               final String htmlProcessed = HtmlUtils.prepareHtml(html);
               // A WebView is used on the main thread only: the prepared HTML is loaded there.
               ThreadUtils.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        loadTimer = new LoadTimer();
                        // Calls the superclass method directly because this class's
                        // loadDataWithBaseURL is final and throws.
                        AdWebView.super.loadDataWithBaseURL(baseUrl, htmlProcessed, "text/html", "UTF-8", null);
                     } catch (Throwable error) {
                        handleLoadError(error, html);
                     }
                  }
               });
            } catch (Throwable error) {
               handleLoadError(error, html);
            }
         }
      });
   }

   /**
    * Runs its checks in order, thread first, then a null ad, then a null type, and reports only
    * the first failure through notifyError.
    */
   private boolean isAdValid(Ad2 ad) {
      if (!ApiValidator.isOnUiThread()) {
         notifyError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
         return false;
      }
      if (ad == null) {
         notifyError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
         return false;
      }
      if (ad.getType() == null) {
         notifyError(AdError.INTERNAL_ERROR, "Missing AdType on AdWebView", null);
         return false;
      }
      return true;
   }

   private void handleLoadError(Throwable error, String url) {
      // Errors that ApiError does not class as unhandled are mapped without reporting; the others
      // go to ErrorReporter and always become INTERNAL_ERROR.
      if (!ApiError.isUnhandledError(error)) {
         AdError errorType = (error instanceof NetworkUnavailableException) ?
            AdError.NETWORK_NOT_AVAILABLE : AdError.INTERNAL_ERROR;
         notifyError(errorType, ApiError.getFormattedMessage(error), url);
      } else {
         ErrorReporter.report("AdWebView", error);
         notifyError(AdError.INTERNAL_ERROR, ApiError.getFormattedMessage(error), url);
      }
   }

   private void notifyError(final AdError error, final String message, @Nullable final String url) {
      // Analytics is logged on the calling thread, which can be the background thread from
      // loadHtmlWithBase; only the listener callback is posted to the UI thread.
      reportLoadFailure(error, message);
      // Registers the error through the listener
      if (adWebViewClient != null) {
         ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               adWebViewClient.onError(AdWebView.this, error, message, url);
            }
         });
      }
   }

   public void setAdWebViewClient(AdWebViewListener adWebViewClient) {
      this.adWebViewClient = adWebViewClient;
   }

   public Ad2 getAd() {
      return ad;
   }

   private void reportLoaded() {
      if (ad != null && analyticsEnabled) {
         Analytics.getInstance(getContext()).logWebviewDuration(ad.getIdentifier(), getLoadingDuration());
      }
   }

   private void reportLoadFailure(final AdError error, final String message) {
      if (ad != null && analyticsEnabled) {
         Analytics.getInstance(getContext()).logWebviewError(ad.getIdentifier(), error, message, getLoadingDuration());
      }
   }

   private long getLoadingDuration() {
      // Returns 0 when no load has started, so an error raised during validation is logged with
      // zero duration.
      return loadTimer != null ? loadTimer.getElapsedTime() : 0;
   }

   public void setRegisterAnalyticsEnabled(boolean registerAnalyticsEnabled) {
      this.analyticsEnabled = registerAnalyticsEnabled;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         // Only a finger lift counts as a touch, so a drag that has not ended does not mark the
         // view as touched.
         lastTouchTime = SystemClock.elapsedRealtime();
      }
      return super.onTouchEvent(event);
   }

   /**
    * True when the last touch was less than 1000 ms ago; for example, a touch at 5000 ms and a URL
    * request at 5600 ms gives 600, so it returns true.
    */
   private boolean wasRecentlyTouched() {
      if (lastTouchTime == 0) {
         return false;
      }
      long touchElapsedTime = SystemClock.elapsedRealtime() - lastTouchTime;
      return touchElapsedTime < 1000L;
   }

   @Override
   public void onPause() {
      paused = true;
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      if (paused && hasVideo) {
         // Only the first video element in the page is restarted.
         runScript("document.getElementsByTagName('video')[0].play();");
      }
   }

   @Override
   public void destroy() {
      // Cleanup and child removal happen before super.destroy, since the WebView must not be used
      // once it is destroyed.
      WebViewCleaner.cleanUp(this);
      removeAllViews();
      super.destroy();
   }

   @Override
   public void setWebViewClient(WebViewClient webViewClient) {
      throwUnavailable("setWebViewClient", "setAdWebViewClient");
   }

   @Override
   public final void loadData(String data, String mimeType, String encoding) {
      throwUnavailable("loadData", "loadHtmlContent");
   }

   @Override
   public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                         String historyUrl) {
      throwUnavailable("loadDataWithBaseURL", "loadHtmlContent");
   }

   @Override
   public final void loadUrl(String url) {
      throwUnavailable("loadUrl", "loadHtmlContent");
   }

   @Override
   public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
      throwUnavailable("loadUrl", "loadHtmlContent");
   }

   /**
    * Throws IllegalAccessError naming the blocked method and the method to use instead, for
    * example "loadUrl() method is not available in AdWebView. Use loadHtmlContent() instead."
    */
   private void throwUnavailable(String mtd1, String mtd2){
      final String message = String.format("%s() method is not available in AdWebView. Use %s() instead.", mtd1, mtd2);
      throw new IllegalAccessError(message);
   }
}
