package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.models.Ad;

/**
 * A feed of ads loaded page by page.
 */
public interface AdFeedInterface {

	/** Starts the feed again from its first page. */
	void loadFeed(AdRequest adRequest);

	void loadNextPage();

	void setAdFeedListener(AdFeedListener listener);

	void clear();

	/** The content of the ad at the position, when the app has access to it; else null. */
	Ad getContent(int position);
}
