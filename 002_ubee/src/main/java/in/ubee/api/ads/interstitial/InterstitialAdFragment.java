/*
 * Displays a loaded interstitial inside the ad activity. On attach it fetches the current
 * InterstitialAd from AdLoader2 and locks the activity's orientation to match it.
 * createContentView then moves that ad's existing web view into the fragment and wires up clicks,
 * and onDestroy reports the close and releases the ad. Each of these steps does nothing when no
 * interstitial was found.
 */
package in.ubee.api.ads.interstitial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdLoader2;
import in.ubee.api.models.AdLoadResult;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.BaseAdFragment;
import in.ubee.private_.LogHelper;

@TargetApi(11)
public class InterstitialAdFragment extends BaseAdFragment {
    public static final String TAG = LogHelper.tagFor(InterstitialAdFragment.class);

    private InterstitialAd interstitialAd;

    public InterstitialAdFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Exceptions here go to handleError instead of propagating, so a failure during attach
        // does not crash the host activity.
        try {
            interstitialAd = AdLoader2.getInstance().getInterstitialAd();

            if (interstitialAd != null) {
                // Any orientation other than landscape, including the unset value -1, locks the
                // activity to portrait.
                if (interstitialAd.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) { // Landscape screen orientation
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else { // Portrait screen orientation
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } catch (Throwable t) {
            handleError(TAG, t);
        }
    }

    @Override
    public View createContentView() {
        if (interstitialAd == null) {
            return null;
        }

        AdWebView content = (AdWebView) interstitialAd.getContent();

        // The web view was created by the loader and may still be attached elsewhere. Android lets
        // a view have only one parent, so it is detached before being returned as this fragment's
        // content.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            parent.removeView(content);
        }

        // Replaces the client the loader installed, so from here on this fragment handles clicks.
        content.setAdWebViewClient(new AdWebView.Client() {
            @Override
            public void onUrlClicked(@NonNull AdWebView view, String url) {
                // The listener hears about leaving the app before the click activity is started.
                interstitialAd.notifyOnAdLeftApplication();
                AdActivity.startActivityToManageAdClick(getActivity(),
                        interstitialAd.getAd(),
                        AdClick.create(interstitialAd.getAd(), url));
            }
        });

        interstitialAd.notifyOnAdOpened();
        return content;
    }

    @Nullable
    @Override
    public AdLoadResult getAd() {
        if (interstitialAd == null) {
            return null;
        }

        return interstitialAd.getAd();
    }

    @Override
    public void onDestroy() {
        // Clearing the field after destroy makes later getAd calls return null; exceptions are
        // passed to handleError so super.onDestroy still runs.
        try {
            if (interstitialAd != null) {
                interstitialAd.notifyOnAdClosed();
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Throwable t) {
            handleError(TAG, t);
        }

        super.onDestroy();
    }

    public static InterstitialAdFragment newInstance() {
        return new InterstitialAdFragment();
    }
}
