/*
 * Turns a raw ad response into an AdPage for the requested ad type and hands it to the subclass on
 * the main thread through onPageReceived.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.AdPage;
import in.ubee.private_.AdRequestParam;

import org.json.JSONObject;

public abstract class AdFeedLoader extends BaseAdLoader {

    public AdFeedLoader(Context context, AdRequestParam requestParam) {
        super(context, requestParam);
    }

    @Override
    protected void onAdResponse(JSONObject json, long responseTime) throws Throwable {
        validateResponse(json);
        final AdPage page = new AdPage(json, getRequestParam().getAdType());

        // the page is delivered only if the loader was not cancelled meanwhile
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread at delivery time, so a cancel that comes after
                // parsing but before this runnable runs still drops the page.
                if(!isCancelled()) {
                    onPageReceived(page);
                }
            }
        });
    }

    public abstract void onPageReceived(AdPage page);
}
