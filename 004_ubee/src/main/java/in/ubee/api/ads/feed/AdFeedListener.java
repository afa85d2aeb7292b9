package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;

/**
 * Events of an ad feed, on the main thread.
 */
public interface AdFeedListener {

	/** A page arrived: its number (from 1) and how many ads it holds. */
	void onPageLoaded(int page, int count);

	void onAdError(AdError adError);
}
