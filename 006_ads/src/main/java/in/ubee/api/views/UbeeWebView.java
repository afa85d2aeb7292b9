package in.ubee.api.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.private_.TimeoutHandler;

import java.util.concurrent.TimeUnit;

/**
 * Base WebView of the SDK's views. A page that has not finished within the load timeout is stopped
 * and reported to the WebViewClient as ERROR_TIMEOUT; runScript runs JavaScript in the page.
 */
public class UbeeWebView extends WebView {

   private final TimeoutHandler loadTimeout = new TimeoutHandler();

   public UbeeWebView(Context context) {
      super(context);
   }

   /**
    * Starts the timeout, in seconds, of the load that follows.
    */
   public void setLoadTimeout(int seconds) {
      timedOut = false;
      loadTimeout.schedule(new Runnable() {
         @Override
         public void run() {
            timedOut = true;
            stopLoading();
            if (client != null) {
               client.onReceivedError(UbeeWebView.this, WebViewClient.ERROR_TIMEOUT, "Request timeout", null);
            }
         }
      }, seconds, TimeUnit.SECONDS);
   }

   public void runScript(String script) {
      super.loadUrl("javascript:" + script);
   }

   private WebViewClient client;
   private boolean timedOut;

   @Override
   public void setWebViewClient(WebViewClient webViewClient) {
      client = webViewClient;
      // The page's end and errors also end the timeout.
      super.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            loadTimeout.cancel();
            // A page that ends after its timeout was already reported as an error.
            if (!timedOut) {
               client.onPageFinished(view, url);
            }
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadTimeout.cancel();
            client.onReceivedError(view, errorCode, description, failingUrl);
         }
      });
   }

   @Override
   public void destroy() {
      loadTimeout.cancel();
      super.destroy();
   }
}
