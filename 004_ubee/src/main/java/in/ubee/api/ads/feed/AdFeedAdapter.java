/*
 * Keeps a growing list of feed ads for a single display or native ad type and fills it page by
 * page through AdFeedLoader. loadFeed clears the list, cancels any running loader and asks for the
 * first page. loadNextPage reuses the last AdRequest with the next token held in the AdPage. An
 * atomic flag allows one page request at a time. The loader's callbacks append pages, store page
 * info and report to the optional AdFeedListener, and getContent maps stored Ad2 items to Ad using
 * the latest page info.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdConfig;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.AdPage;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.AdMapper;
import in.ubee.private_.FeedAdRequestParam;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFeedAdapter implements AdFeedInterface {

    private final Context context;

    /**
     * Set while a page request is in flight. requestPage claims it with compareAndSet;
     * onPageReceived, onError and a cancel in loadFeed release it.
     */
    private final AtomicBoolean loading;
    /**
     * Starts at 1. clear() resets it to 0 and each received page adds 1, so after loadFeed the
     * first page is reported as 1 and the second as 2.
     */
    private int pageIndex = 1;
    private AdFeedLoader loader;

    private final int sectionId;

    private final AdPage contents;
    private AdConfig pageInfo;
    private AdFeedListener listener;

    private AdRequest lastRequest;

    public AdFeedAdapter(Context context, AdType ad_type, int sectionId) {
        // Runs before any field is assigned, so a type that is neither display nor native throws
        // InvalidParameterException and no adapter is created.
        validateAdType(ad_type);
        this.context = context;
        this.sectionId = sectionId;
        this.loading = new AtomicBoolean();
        this.contents = new AdPage(new ArrayList<Ad2>(), ad_type);
    }

    @Override
    public void loadFeed(AdRequest adRequest) {
        if(!ApiValidator.isSdkSupported()) {
            if(listener != null) {
                listener.onAdError(AdError.INVALID_SDK_VERSION);
            }
            return;
        }
        clear();
        // The old loader is cancelled and the flag released here; otherwise compareAndSet in
        // requestPage would fail and the new feed would never start. AdFeedLoader checks
        // isCancelled before delivering, so the old page does not land in the cleared list.
        if(loader != null) {
            loader.cancel();
            loader = null;
            loading.set(false);
        }
        lastRequest = adRequest;
        requestPage(lastRequest, null);
    }


    @Override
    public void loadNextPage() {
        // Reuses the request from the last loadFeed; a call made while a page is still loading is
        // dropped by requestPage.
        requestPage(lastRequest, contents.getNextToken());
    }

    private void requestPage(AdRequest token, String nextToken) {
        // If another request holds the flag, the call returns without loading anything or
        // notifying the listener.
        if(loading.compareAndSet(false, true)) {
            final FeedAdRequestParam param = new FeedAdRequestParam(contents.getType(), token, 10, nextToken, 10);
            loader = new AdFeedLoader(context, param) {
                @Override
                public void onPageReceived(AdPage page) {
                    contents.append(page);
                    pageIndex++;
                    loader = null;
                    loading.set(false);
                    if(listener != null) {
                        listener.onPageLoaded(pageIndex, page.size());
                    }
                }

                @Override
                public void onError(AdError error) {
                    // Contents and the next token are left as they were, so a later loadNextPage
                    // asks for the same page again.
                    loader = null;
                    loading.set(false);
                    if(listener != null) {
                        listener.onAdError(error);
                    }
                }

                @Override
                public void onPageInfoReceived(AdConfig pageInfo) {
                    super.onPageInfoReceived(pageInfo);
                    // Stores the config that getContent passes to AdMapper; until this arrives,
                    // pageInfo is null.
                    AdFeedAdapter.this.pageInfo = pageInfo;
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
        contents.clear();
        pageIndex = 0;
    }

    @Override
    public Ad getContent(int position) {
        return contents!=null? AdMapper.extractAd(contents.getItem(position), pageInfo): null;
    }

    int getSectionId() {
        return sectionId;
    }

    Ad2 getItem(int position) {
        return contents.getItem(position);
    }

    public int getCount() {
        return contents == null? 0: contents.size();
    }

    private void validateAdType(AdType ad_type) {
        if(ad_type.isDisplay() || ad_type.isNative()) {
            return;
        }
        throw new InvalidParameterException(("Invalid ad type to feed: " + ad_type.getValue()));
    }
}
