/*
 * Prepares everything a notification ad needs before it is posted. handleResponse parses the
 * response and decides whether the ad's content must be rendered in a web view. It then starts the
 * icon download and, when needed, the web view load, and each piece counts down displayGate when
 * it finishes. The gate's onReady posts the parsed ad, icon and web view to the abstract
 * onNotificationReady on the main thread, unless the loader was cancelled. An ad without usable
 * content, a failed icon download or a web view error ends in the error path instead.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import in.ubee.api.SdkConfig;
import in.ubee.api.UbeeSdk;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.Callback;
import in.ubee.private_.Checks;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.ReadyGate;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseParser;

import org.json.JSONObject;

public abstract class NotificationAdLoader extends AdLoader {
    private static final String TAG = LogHelper.tagFor(NotificationAdLoader.class);

    public abstract void onNotificationReady(NotificationAd notification, Bitmap icon, AdWebView adWebView);

    /**
     * These fields are written by the response handler and the async callbacks, then read together
     * when the gate opens.
     */
    private NotificationAd notification;

    private Bitmap icon;
    private AdWebView contentView;

    /**
     * handleResponse sets its required count to the number of countDown calls its path makes: one
     * for the icon, plus one for the web view when content must be rendered.
     */
    private ReadyGate displayGate = new ReadyGate() {
        @Override
        protected void onReady() {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        onNotificationReady(notification, icon, contentView);
                    }
                }
            });
        }
    };

    public NotificationAdLoader(Context context, AdLoadRequest request) {
        super(context, request);
    }

    @Override
    protected void handleResponse(JSONObject jsonObject, long requestTime) throws Throwable {
        notification = (NotificationAd) ResponseParser.parse(jsonObject, getRequest().getResponseClass());
        notification.setRequestTime(requestTime);

        String url =   notification.getUrl();
        String content =  notification.getContent();

        // A click URL counts only if some app on the device can handle it.
        boolean hasValidClickUrl = DeviceProfile.canHandleUrl(getContext(), url);
        boolean hasContent = !Checks.isEmpty(content);

        // A usable click URL, or non-empty content, is required. Otherwise the request is
        // rejected as REQUEST_INVALID.
        if (hasValidClickUrl || hasContent) {
            // Content is rendered only when there is no usable click URL. With a handled URL and
            // non-empty content the count is 1 and contentView stays null. With an unhandled URL
            // and non-empty content the count is 2.
            boolean displayContentRequired = !hasValidClickUrl && hasContent;
            // Set before either async task starts, so no countDown can arrive before the count is
            // known.
            displayGate.setRequiredCount(displayContentRequired ? 2 : 1);

            if (displayContentRequired) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the loader's context as given, unlike the interstitial loader,
                            // which takes the application context.
                            AdWebView adWebView = new AdWebView(getContext());
                            adWebView.setAdWebViewClient(new AdWebView.Client() {
                                @Override
                                public void onLoaded(@NonNull AdWebView view) {
                                    // The view is stored before counting down, so it is in place
                                    // when the gate hands it on.
                                    NotificationAdLoader.this.contentView = view;
                                    displayGate.countDown();
                                }

                                @Override
                                public void onError(@NonNull AdWebView view, @NonNull AdError error, String description, String url) {
                                    super.onError(view, error, description, url);
                                    notifyError(error);
                                }
                            });

                            adWebView.loadAd(notification);
                        } catch (Throwable e) {
                            CrashReporter.notifyError(NotificationAdLoader.TAG, e, SdkConfig.SdkModule.ADS, true);
                            notifyError(AdError.INTERNAL_ERROR);
                        }
                    }
                });
            }

            // The icon is fetched on both paths. If the download fails, the request ends through
            // notifyRequestFailure and the icon's countDown is not made.
            UbeeSdk.getInstance(getContext()).requestBitmap(notification.getIconUrl(), new Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    icon = result;
                    displayGate.countDown();
                }

                @Override
                public void onFailure(RequestException error) {
                    notifyRequestFailure(error);
                }
            });
        } else {
            // An ad that has a URL the device cannot handle is logged differently from one that
            // has no URL at all.
            if (notification.getUrl() != null) {
                Logger.logWarning("No listener for the url " + notification.getUrl());
            } else {
                Logger.logWarning("The notification does not have any displayable content");
            }

            notifyError(AdError.REQUEST_INVALID);
        }
    }
}
