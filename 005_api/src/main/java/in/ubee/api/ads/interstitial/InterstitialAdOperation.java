/*
 * Turns an ad response into an HtmlAd, then builds and loads an AdWebView on the main thread.
 * Success goes to onAdLoaded only after the page has finished loading. Page and setup failures go
 * through notifyError.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ErrorReporter;

import org.json.JSONObject;

public abstract class InterstitialAdOperation extends BaseAdLoader {

	public InterstitialAdOperation(final Context applicationContext, final AdRequestParam coreRequestInfo) {
		super(applicationContext, coreRequestInfo);
	}

	@Override
	protected void onAdResponse(JSONObject json, long requestElapsedTime) throws Throwable {
		// Mapping runs before the cancel check, so a bad response or a failed cast to HtmlAd is
		// thrown up to BaseAdLoader.
		final HtmlAd ad = (HtmlAd) AdMapper.toAdModel(json, getRequestParam().getAdType());

		if (isCancelled()) {
			return;
		}

		// Creates the WebView on the UI thread
		postToMain(new Runnable() {
			@Override
			public void run() {

				try {
					AdWebView adWebView = new AdWebView(getContext().getApplicationContext());
					adWebView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
						@Override
						public void onPageLoaded(final AdWebView webView) {
							super.onPageLoaded(webView);

							// Notifies the loaded ad on the UI thread
							postToMain(new Runnable() {
								@Override
								public void run() {
									// Checked again because the loader can be cancelled while the
									// HTML is still loading.
									if (!isCancelled()) onAdLoaded(
											(HtmlAd) webView.getAd(),
											webView);
								}
							});
						}

						@Override
						public void onLoadError(
								AdWebView webView,
								AdError error,
								String errorDescription,
								String failingUrl) {
							super.onLoadError(webView, error, errorDescription, failingUrl);
							notifyError(error);
						}
					});

					adWebView.loadHtmlAd(ad);
				} catch (Throwable exception) {
					// Any failure while creating or loading the web view becomes INTERNAL_ERROR.
					ErrorReporter.report("InterstitialAdOperation", exception);
					notifyError(AdError.INTERNAL_ERROR);
				}
			}
		});
	}

	public abstract void onAdLoaded(HtmlAd ad, AdWebView adWebView);

}
