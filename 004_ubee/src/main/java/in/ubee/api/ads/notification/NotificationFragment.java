/*
 * Full-screen interstitial fragment that renders a notification ad's web content in portrait.
 * newInstance stores the ad in the arguments under "Ad", where createAdView and getAd read it
 * back. A load error closes the hosting activity, and links tapped in the page are passed to
 * another app only when one can handle them.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.InterstitialAdFragment;
import in.ubee.private_.IntentUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationFragment extends InterstitialAdFragment {

    public static final String LOG_TAG = LogTags.tagFor(NotificationFragment.class);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach so the orientation is fixed before the ad view is created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public View createAdView() {

        final AdWebView webView = new AdWebView(getActivity());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // Any content load error closes the activity instead of showing a broken page.
        webView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
            @Override
            public void onLoadError(@NonNull AdWebView view, @NonNull AdError error, String description, String failingUrl) {
                SdkLog.warn("Notification ad display content error: " + error);
                finishActivity();
            }

            @Override
            public void onUrlLoading(@NonNull AdWebView webView, String url) {
                // Without a matching activity the link is only logged, so the tap has no visible
                // effect.
                if (DeviceProfile.canHandleUrl(webView.getContext(), url)) {
                    webView.getContext().startActivity(IntentUtils.createIntent(webView.getContext(), url));
                } else {
                    SdkLog.info("Notification content error: No activity found to handle the url " + url);
                }
            }
        });

        NotificationAd ad = (NotificationAd) getArguments().get("Ad");
        webView.loadRemoteAd(ad);
        return webView;
    }

    @Override
    public Ad2 getAd() {
        return (Ad2) getArguments().get("Ad");
    }

    public static NotificationFragment newInstance(@NonNull NotificationAd ad) {
        Bundle args = new Bundle();
        args.putSerializable("Ad", ad);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
