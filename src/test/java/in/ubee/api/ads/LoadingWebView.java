package in.ubee.api.ads;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView renders nothing: this shadow reports each page it is given as loaded. */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		if (getWebViewClient() != null) {
			getWebViewClient().onPageFinished(webView, baseUrl);
		}
	}
}
