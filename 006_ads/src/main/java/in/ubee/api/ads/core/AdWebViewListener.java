package in.ubee.api.ads.core;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.views.AdWebView;

/**
 * Events of an ads.views.AdWebView, on the main thread.
 */
public abstract class AdWebViewListener {

   /**
    * A link the page opens; recentlyTouched tells whether the user tapped the view in the last
    * second. Returning true keeps the WebView from navigating to the URL.
    */
   public boolean shouldOverrideUrl(AdWebView view, String url, boolean recentlyTouched) {
      return true;
   }

   public void onPageLoaded(AdWebView view) {
   }

   public void onError(AdWebView view, AdError error, String message, String failingUrl) {
   }
}
