/*
 * Turns an ad-server JSON response into an HtmlAd and renders it in a new AdWebView, calling the
 * abstract onAdLoaded only after the page has loaded. Mapping runs on whatever thread delivers the
 * response; building the web view and the success callback are posted to the main thread. Page
 * load errors and any exception while building the view go to notifyError, and an exception is
 * also recorded with ErrorReporter and Analytics.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ApiError;
import in.ubee.private_.Analytics;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

import org.json.JSONObject;

public abstract class InterstitialAdLoader extends BaseAdLoader {
	private static final String LOG_TAG = LogTags
			.tagFor(InterstitialAdLoader.class);
	/**
	 * Set when the response arrives; the catch block uses it to log how long the web view stage
	 * ran before it failed.
	 */
	private long startTime;

	public InterstitialAdLoader(Context context, AdRequestParam requestParam) {
		super(context, requestParam);
	}

	@Override
	protected void onAdResponse(JSONObject jsonObject, final long reqElapsedTime)
			throws Throwable {
		this.startTime = SystemClock.elapsedRealtime();

		// The cast requires the request's AdType to map to an HtmlAd; the request elapsed time and
		// analytics id are attached to the ad before it goes into the web view.
		final HtmlAd htmlAd = (HtmlAd) AdMapper.toAdModel(
				jsonObject, this.getRequestParam().getAdType());
		htmlAd.setRequestElapsedTime(reqElapsedTime);
		htmlAd.setIdentifier(this.getAnalyticsId());
		// A loader that is already finished when the response is mapped never creates a web view.
		if (!this.isFinished()) {
			this.postToMain(new Runnable() {
				public void run() {
					try {
						// Built on the application context, not an activity;
						// InterstitialAdFragment later attaches this same view to its activity.
						AdWebView adWebView = new AdWebView(
								InterstitialAdLoader.this
										.getContext()
										.getApplicationContext());
						adWebView
								.setAdWebViewClient(new AdWebView.AdWebViewListener() {
									@Override
									public void onPageLoaded(@NonNull final AdWebView loadedView) {
										super.onPageLoaded(loadedView);
										loadedView.trackLoadSuccess();
										InterstitialAdLoader.this
												.postToMain(new Runnable() {
													public void run() {
														// Checked again inside the posted runnable, so a
														// loader that finished while the page was loading
														// delivers nothing.
														if (!InterstitialAdLoader.this
																.isFinished()) {
															// The ad passed on is read back from the loaded
															// view, not taken from the local htmlAd.
															InterstitialAdLoader.this
																	.onAdLoaded(
																			(HtmlAd) loadedView.getAd(),
																			loadedView);
														}

													}
												});
									}

									@Override
									public void onLoadError(
											AdWebView adWebView, AdError error,
											String message, String reason) {
										super.onLoadError(adWebView, error,
												message, reason);
										adWebView.trackLoadFailure(error,
												message);
										InterstitialAdLoader.this
												.notifyError(error);
									}
								});
						adWebView.loadHtmlAd(htmlAd);
					} catch (Throwable t) {
						ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
						Analytics.getInstance(InterstitialAdLoader.this.getContext())
								.logWebviewError(htmlAd.getIdentifier(), null,
										ApiError.getFormattedMessage(t),
										SystemClock.elapsedRealtime()
												- InterstitialAdLoader.this.startTime);
						InterstitialAdLoader.this
								.notifyError(AdError.INTERNAL_ERROR);
					}

				}
			});
		}

	}

	public abstract void onAdLoaded(HtmlAd ad, AdWebView adWebView);
}
