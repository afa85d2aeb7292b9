package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;

/**
 * Events of an AdFeedItemView, on the main thread.
 */
public interface AdFeedItemListener {

	/** @return true when the app handled the click itself (the SDK then opens nothing) */
	boolean onAdClicked(AdFeedItemView view);

	void onAdViewReady(AdFeedItemView view);

	void onAdError(AdFeedItemView view, AdError adError);
}
