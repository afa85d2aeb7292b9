package in.ubee.private_;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Releases what a WebView holds before it is destroyed.
 */
public final class WebViewCleaner {

   private WebViewCleaner() {
   }

   public static void cleanUp(WebView webView) {
      webView.stopLoading();
      if (webView.getParent() instanceof ViewGroup) {
         ((ViewGroup) webView.getParent()).removeView(webView);
      }
      webView.clearHistory();
      webView.clearCache(false);
   }
}
