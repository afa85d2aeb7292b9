/*
 * Read-only view of a received NativeAd for layouts the app builds itself. The getters pass the
 * ad's fields straight through, performClick sends a direct click to AdActivity, and
 * registerImpression hands impression tracking to an AdRegistrar created once per response. The
 * constructor is package-private, so instances are created inside this package, as NativeAdManager
 * does.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdRegistrar;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

public final class NativeAdResponse {
	private static final String TAG = LogTags.tagFor(NativeAdResponse.class);
	private final AdRegistrar mVisualizationManager;
	private final NativeAd mNativeAd;

	NativeAdResponse(NativeAd nativeAd) {
		mVisualizationManager = new AdRegistrar(nativeAd);
		mNativeAd = nativeAd;
	}

	public String getTitle() {
		return mNativeAd.getTitle();
	}

	public String getDescription() {
		return mNativeAd.getDescription();
	}

	public Double getRating() {
		return mNativeAd.getRating();
	}

	public String getHighlightText() {
		return mNativeAd.getHighlightText();
	}

	public String getIconUrl() {
		return mNativeAd.getIconUrl();
	}

	public String getMainImageUrl() {
		return mNativeAd.getImageUrl();
	}

	public String getCallToAction() {
		return mNativeAd.getCallToAction();
	}

	/**
	 * Any throwable while building or launching the click is reported to ErrorReporter and
	 * swallowed, so the caller never sees an exception from a click.
	 */
	public void performClick(Context context) {
		try {
			AdClick adClick = AdClick.forDirectClick(mNativeAd, "");
			AdActivity.startActivityToManageAdClick(context, mNativeAd, adClick);
		} catch (Throwable t) {
			ErrorReporter.report(TAG, t, Product.ADS);
		}
	}

	/**
	 * Each call goes to the same AdRegistrar that was built for this response.
	 */
	public void registerImpression(Context context) {
		mVisualizationManager.register(context);
	}
}
