/*
 * Pages a feed of display or native ads into one growing AdCollection. loadFeed resets the
 * collection and fetches the first page, and loadNextPage fetches the next one using the page
 * token the collection holds. The loading flag lets only one AdFeedLoader run at a time. Each
 * loader callback updates the shared pages, page counter and session, then reports to the
 * listener. getContent pairs a stored ad with the latest session.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdSession;
import in.ubee.api.ads.core.RequestInfo;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdCollection;
import in.ubee.api.models.BaseAd;
import in.ubee.private_.AdFactory;
import in.ubee.private_.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFeedAdapter implements AdFeedInterface {

	private final Context context;
	private final int width;
	private final int height;
	private final int pageSize;
	private final AdCollection pages;
	/**
	 * Set by compareAndSet in loadPage and cleared by either loader callback or by loadFeed's
	 * cancel, so at most one loader is active.
	 */
	private final AtomicBoolean loading;

	private AdFeedLoader loader;
	private AdFeedListener listener;
	private AdRequest lastRequest;
	/**
	 * Counts pages delivered since the last loadFeed or clear; it is incremented before the
	 * listener runs, so the first page is reported as page 1.
	 */
	private int pageNumber = 1;
	private AdSession session;


	public AdFeedAdapter(Context context, AdType adType, int width, int height, int pageSize) {
		validateType(adType);
		this.context = context;
		this.width = width;
		this.height = height;
		this.pageSize = pageSize;
		this.loading = new AtomicBoolean();
		this.pages = new AdCollection(new ArrayList<BaseAd>(), adType, null);
	}

	@Override
	public void loadFeed(AdRequest request) {
		Logger.error("AdFeedAdapter loadFeed error");
		clear();
		// Cancelling and clearing the flag here is what lets the new first-page request pass
		// compareAndSet while an old page is still loading.
		if (loader != null) {
			loader.cancel();
			loader = null;
			loading.set(false);
		}
		pageNumber = 0;
		lastRequest = request;
		// A null scroll token asks for the first page.
		loadPage(lastRequest, null);
	}

	@Override
	public void loadNextPage() {
		Logger.error("AdFeedManager loadFeed error");
		// Reuses the request from the last loadFeed, so the filters stay the same across pages.
		loadPage(lastRequest, pages.getNextPageToken());
	}

	private void loadPage(final AdRequest request, String scroll) {
		// When a page is already loading, the call does nothing and gives no listener callback.
		if (loading.compareAndSet(false, true)) {
			final RequestInfo r = new RequestInfo(
					context,
					pages.getType(),
					request,
					10,
					scroll,
					pageSize);
			loader = new AdFeedLoader(context, r) {
				@Override
				public void onPageLoaded(AdCollection page) {
					// Items are appended before the listener runs, so getCount already includes
					// the new page when onPageLoaded fires.
					pages.addAll(page);
					pageNumber++;
					loader = null;
					loading.set(false);
					if (listener != null) {
						listener.onPageLoaded(pageNumber, page.size());
					}
				}

				@Override
				public void onError(AdError error) {
					// Pages and the next-page token stay unchanged on error, so loadNextPage
					// retries the same page.
					loader = null;
					loading.set(false);
					if (listener != null) {
						listener.onAdError(error);
					}
				}

				@Override
				public void onSession(AdSession request) {
					super.onSession(request);
					session = request;
				}
			};
			loader.start();
		}
	}

	@Override
	public void setAdFeedListener(AdFeedListener listener) {
		this.listener = listener;
	}

	@Override
	public void clear() {
		pages.clear();
		pageNumber = 0;
	}

	@Override
	public Ad getContent(int position) {
		// The session stays null until a loader has reported one.
		if (this.pages != null)
			return AdFactory.createAd(this.pages.get(position), this.session);
		return null;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	int getPageSize() {
		return pageSize;
	}

	BaseAd getItem(int position) {
		return pages.get(position);
	}

	// Adapter Methods

	public int getCount() {
		return pages.size();
	}

	// Private Methods


	private void validateType(AdType adType) {
		// Runs before any field is assigned, so a null adType fails here with a
		// NullPointerException.
		if (!adType.isDisplay() && !adType.isNative()) {
			throw new InvalidParameterException(
					"Invalid ad type to feed: " + adType.getClass().getSimpleName());
		}
	}

}
