/*
 * Turns a notification ad response into a model, checks that it can be shown either through a URL
 * the device can open or through HTML content, and loads what the display needs before calling
 * showAd. A countdown collects the image load and, only when the HTML must be rendered, a web view
 * page load; the last of these triggers showAd on the main thread. The fields ad, bitmap and
 * webView are filled by the loading callbacks and read by the countdown when it fires. Failures at
 * any step go to notifyError or handleApiError instead of showAd.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdLoader;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ApiError;
import in.ubee.private_.Callback;
import in.ubee.private_.CountdownTask;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;
import in.ubee.private_.Preconditions;

import org.json.JSONObject;

public abstract class NotificationAdLoader extends BaseAdLoader {

    private static final String LOG_TAG = LogTags.tagFor(NotificationAdLoader.class);

    private NotificationAd ad;
    private Bitmap bitmap;
    private AdWebView webView;

    /**
     * Its count is set in onAdResponse and lowered by the image and page-load callbacks;
     * onFinished then posts showAd to the main thread, where isFinished skips the display if the
     * loader has already ended, for example after an error was notified.
     */
    private CountdownTask displayTask = new CountdownTask() {
        @Override
        protected void onFinished() {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished()) {
                        showAd(ad, bitmap, webView);
                    }
                }
            });
        }
    };

    public NotificationAdLoader(Context context, AdRequestParam request) {
        super(context, request);
    }

    /**
     * The model is mapped with the requested ad type and stamped with the request start time
     * before any content check.
     */
    @Override protected void onAdResponse(JSONObject response, long startTime) throws Throwable {
        ad = (NotificationAd) AdMapper.toAdModel(response, getRequestParam().getAdType());
        ad.setTimestamp(startTime);
        String url = ad.getUrl();
        String html = ad.getWebContent();
        // When an installed app can open the ad URL, the HTML is never rendered, so only the image
        // is awaited.
        boolean handleUrl = DeviceProfile.canHandleUrl(getContext(), url);
        // With no openable URL and no HTML there is nothing to display; the log tells apart an
        // unopenable URL from a missing URL.
        if (!handleUrl && html == null) {
            if (ad.getUrl() != null) {
                SdkLog.warn("No listener for the url " + ad.getUrl());
            } else {
                SdkLog.warn("The notification does not have any displayable content");
            }
            notifyError(AdError.REQUEST_INVALID);
        } else {
            // Empty but non-null HTML passes the check above yet gives false here, so the count
            // becomes 1 and only the image is awaited; an unopenable URL with real HTML gives a
            // count of 2.
            final boolean loadWebView = !handleUrl && !Preconditions.isNullOrEmpty(html);
            // The ad is shown once the image and, when needed, the web view are loaded
            displayTask.setCount(loadWebView ? 2 : 1);
            if (loadWebView) {
                // The web view is built on the main thread, as Android views require, while the
                // image load below starts at once in parallel.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdWebView webView = new AdWebView(getContext());
                            webView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
                                @Override
                                public void onPageLoaded(@NonNull AdWebView view) {
                                    // The view is stored before counting down so showAd receives
                                    // it when this is the last pending load.
                                    NotificationAdLoader.this.webView = view;
                                    displayTask.countDown();
                                }

                                @Override
                                public void onLoadError(@NonNull AdWebView view, @NonNull AdError error, String description, String failingUrl) {
                                    super.onLoadError(view, error, description, failingUrl);
                                    notifyError(error);
                                }
                            });
                            webView.loadRemoteAd(ad);
                        } catch (Throwable t) {
                            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
                            notifyError(AdError.INTERNAL_ERROR);
                        }
                    }
                });
            }
            // The image is always loaded, and an image failure routes through handleApiError, so
            // showAd never runs without a successful bitmap load.
            AdLoader.loadImage(getContext(), ad.getImageUrl(), new Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bm) {
                    bitmap = bm;
                    displayTask.countDown();
                }

                @Override
                public void onFailure(ApiError error) {
                    handleApiError(error);
                }
            });
        }
    }

    /**
     * Receives a null webView when only the image was awaited.
     */
    public abstract void showAd(NotificationAd ad, Bitmap bitmap, AdWebView webView);
}
