package in.ubee.api.ads.interstitial;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdOperation;
import in.ubee.api.ads.core.RequestInfo;
import in.ubee.api.models.DisplayAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdFactory;
import in.ubee.private_.ErrorReporter;

import org.json.JSONObject;

/**
 * Parses the response, then builds and loads an AdWebView on the UI thread. onAdLoaded is reported
 * only after the content has finished loading.
 */
public abstract class InterstitialAdOperation extends AdOperation {

	public InterstitialAdOperation(final Context applicationContext, final RequestInfo coreRequestInfo) {
		super(applicationContext, coreRequestInfo);
	}

	@Override
	protected void onResponse(JSONObject json) throws Throwable {
		final DisplayAd ad = (DisplayAd) AdFactory.parseAd(json, getRequest().getAdType());

		// A cancellation during parsing skips creating the WebView.
		if (isCancelled()) {
			return;
		}

		// Creates the WebView on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					// Uses the application context so the WebView holds no Activity. The presenter
					// later moves it into its own layout.
					AdWebView adWebView = new AdWebView(getContext().getApplicationContext());
					adWebView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
						@Override
						public void onContentLoaded(final AdWebView webView) {
							super.onContentLoaded(webView);

							// Notifies the loaded ad on the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Checked again because the operation can be cancelled while
									// the content loads.
									if (!isCancelled()) onAdLoaded(
											(DisplayAd) webView.getAd(),
											webView);
								}
							});
						}

						@Override
						public void onError(
								AdWebView webView,
								AdError error,
								String errorDescription,
								String failingUrl) {
							super.onError(webView, error, errorDescription, failingUrl);
							notifyError(error, null);
						}
					});

					adWebView.setAdConfig(ad, getRequest().getAdType());
					adWebView.setJavascriptEnabled(ad.isJavascriptEnabled());
					adWebView.loadContent(ad.getContent());
				} catch (Throwable exception) {
					// Any failure while building the WebView is reported and turned into
					// INTERNAL_ERROR instead of being thrown on the UI thread.
					ErrorReporter.report("InterstitialAdOperation", exception);
					notifyError(AdError.INTERNAL_ERROR, exception);
				}
			}
		});
	}

	public abstract void onAdLoaded(DisplayAd ad, AdWebView adWebView);

}
