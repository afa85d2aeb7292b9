/*
 * Fragment that loads the URL from the "Url" argument into a JavaScript-enabled WebView. A centred
 * progress bar shows while a page loads, and the page title is copied to the activity. newInstance
 * builds the argument bundle, and the lifecycle methods forward pause and resume to the WebView
 * and destroy it. handleBackPressed steps back through the WebView history before letting the back
 * press through.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

@TargetApi(11)
public class WebViewFragment extends BaseAdFragment {

  private static final String TAG = LogTags.tagFor(WebViewFragment.class);

  private WebView webView;

  @SuppressLint("SetJavaScriptEnabled")
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    try {
      final ProgressBar progressBar = new ProgressBar(getActivity());
      webView = new WebView(getActivity());

      webView.getSettings().setJavaScriptEnabled(true);

      // The bar is shown at each page start and hidden at each finish, so it reappears on every
      // navigation.
      webView.setWebViewClient(new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          progressBar.setVisibility(View.GONE);
        }
      });

      webView.setWebChromeClient(new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
          getActivity().setTitle(title);
        }
      });

      // Reads the key that newInstance writes.
      String url = getArguments().getString("Url");

      webView.loadUrl(url);

      FrameLayout layout = new FrameLayout(getActivity());
      layout.addView(webView);
      layout.addView(progressBar,
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT,
              Gravity.CENTER_HORIZONTAL));

      return layout;
    } catch (Throwable t) {
      logAndFinish(TAG, t);
    }

    return null;
  }

  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume() {
    webView.onResume();
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // The null check and reset let destroy run after a failed onCreateView, and make
    // handleBackPressed fall through to the base afterwards.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  /**
   * Consumes the back press while the WebView has history. Otherwise it returns the base value,
   * false.
   */
  @Override
  public boolean handleBackPressed() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    return super.handleBackPressed();
  }

  /**
   * Stores the URL under the argument key that onCreateView reads.
   */
  public static WebViewFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString("Url", url);

    WebViewFragment fragment = new WebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
