/*
 * Static entry point for native ads: requestAd checks SDK support and the ads product state, then
 * starts a NativeAdLoader through AdLoader with a fixed timeout of 7. Every outcome, a received ad
 * wrapped in NativeAdResponse or an AdError, is posted with ThreadUtils.runOnUiThread before it
 * reaches the RequestListener. The listener is called unconditionally, so callers must pass a
 * non-null one.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadUtils;

public final class NativeAdManager {
	public static void requestAd(final Context context, final AdRequest adRequest,
								 final RequestListener listener) {
		// A failed pre-check has already notified the listener, so nothing is loaded.
		if (checkForErrorsBeforeRequesting(listener)) {
			SdkLog.info("Requesting NativeAd" + (adRequest != null ? ". " + adRequest : ""));
			AdRequestParam adRequestParam = new AdRequestParam(AdType.NATIVE_LARGE, adRequest,
					7);

			NativeAdLoader loader = new NativeAdLoader(context, adRequestParam) {
				@Override
				protected void onNativeAdReceived(NativeAd nativeAd) {
					SdkLog.info("NativeAd received");
					// The response wrapper is built on the loader's thread; only the listener call
					// is moved to the UI thread.
					final NativeAdResponse response = new NativeAdResponse(nativeAd);
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onAdReceived(response);
						}
					});
				}

				@Override
				public void onError(final AdError adError) {
					SdkLog.info("NativeAd request has failed with error: " + adError);
					notifyAdError(listener, adError);

				}
			};

			AdLoader.load(loader);
		}
	}

	/**
	 * SDK support is checked first, so an unsupported SDK reports INVALID_SDK_VERSION even when
	 * the product state is also bad; a product that cannot start reports INTERNAL_ERROR.
	 */
	private static boolean checkForErrorsBeforeRequesting(RequestListener listener) {
		if (!ApiValidator.isSdkSupported()) {
			SdkLog.warn("NativeAdManager.requestAd() failed. Invalid SDK Version");
			notifyAdError(listener, AdError.INVALID_SDK_VERSION);
			return false;
		} else if (!Product.ADS.canStart()) {
			SdkLog.warn(
					"NativeAdManager.requestAd() failed. The SDK is in a invalid state. Check the log for the "
							+ "error that caused it");
			notifyAdError(listener, AdError.INTERNAL_ERROR);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the same UI-thread route as the success path, whether the error comes from the
	 * pre-check or from the loader.
	 */
	private static void notifyAdError(final RequestListener listener, final AdError adError) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onAdError(adError);
			}
		});
	}

	public interface RequestListener {
		void onAdReceived(NativeAdResponse response);

		void onAdError(AdError adError);
	}
}
