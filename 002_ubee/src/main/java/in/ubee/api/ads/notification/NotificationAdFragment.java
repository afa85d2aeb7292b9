/*
 * Shows the full content of a notification ad in a web view locked to portrait. newInstance stores
 * the NotificationAd in the fragment's arguments under KEY_AD. Both createContentView and getAd
 * read it back from there, so the fragment must be created through newInstance. Load errors close
 * the fragment, and clicked links open in another activity when the device can handle them.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import in.ubee.api.SdkConfig;
import in.ubee.api.ads.AdError;
import in.ubee.api.models.AdLoadResult;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.BaseAdFragment;
import in.ubee.private_.IntentUtils;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;

@TargetApi(11)
public class NotificationAdFragment extends BaseAdFragment {
    public static final String TAG = LogHelper.tagFor(NotificationAdFragment.class);

    private static final String KEY_AD = "Ad";

    public NotificationAdFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public View createContentView() {
        // Unlike the interstitial, this web view is built fresh from the activity each time the
        // view is created, not reused from a loader.
        AdWebView adWebView = new AdWebView(getActivity());

        adWebView.setVerticalScrollBarEnabled(true);
        adWebView.setHorizontalScrollBarEnabled(true);

        adWebView.setAdWebViewClient(new AdWebView.Client() {
            @Override
            public void onError(@NonNull AdWebView view, @NonNull AdError error, String description, String failingUrl) {
                // Any content error closes the fragment; the error description is logged only when
                // ads debugging is on.
                Logger.logWarning("Notification ad display content error: " + error);
                if (SdkConfig.ADS_DEBUG) {
                    Log.w(NotificationAdFragment.TAG, "Notification ad display content error description: " + description);
                }

                close();
            }

            @Override
            public void onUrlClicked(@NonNull AdWebView view, String url) {
                // The URL is checked first, so a link that no installed app can open is logged
                // instead of making startActivity throw ActivityNotFoundException.
                if (DeviceProfile.canHandleUrl(view.getContext(), url)) {
                    if (SdkConfig.ADS_DEBUG) {
                        Log.i(NotificationAdFragment.TAG, "Notification content was clicked click for url: " + url);
                    }

                    view.getContext().startActivity(IntentUtils.createViewIntent(view.getContext(), url));
                } else {
                    Logger.logInfo("Notification content error: No activity found to handle the url " + url);
                }
            }
        });

        adWebView.loadAd((NotificationAd) getArguments().get(KEY_AD));
        return adWebView;
    }

    @Override
    public AdLoadResult getAd() {
        return (AdLoadResult) getArguments().get(KEY_AD);
    }

    /**
     * Putting the ad in the arguments bundle lets it come back when the system recreates the
     * fragment, which relies on NotificationAd being Serializable.
     */
    public static NotificationAdFragment newInstance(@NonNull NotificationAd notificationAd) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_AD, notificationAd);
        NotificationAdFragment fragment = new NotificationAdFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
