/*
 * Shows an interstitial inside an activity. On attach it takes the current InterstitialAd from the
 * AdLoader singleton and locks the activity orientation to match it. createAdView then hands over
 * that ad's web view with link handling attached. The opened, left-application and closed events
 * are raised on the InterstitialAd from here.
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
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.Ad2;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.LogTags;

@TargetApi(11)
public class InterstitialAdFragment extends in.ubee.private_.InterstitialAdFragment {
	public static final String LOG_TAG = LogTags
			.tagFor(InterstitialAdFragment.class);

	private InterstitialAd interstitialAd;

	public static InterstitialAdFragment create() {
		InterstitialAdFragment fragment = new InterstitialAdFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Any throwable here, including one from the singleton lookup, is passed to logAndFinish
		// with this class's tag.
		try {
			interstitialAd = AdLoader.getInstance().getInterstitialAd();

			if (interstitialAd != null) {
				// Landscape maps to sensor landscape; portrait, undefined or -1 all map to sensor
				// portrait, so the device can rotate only within that axis.
				if (interstitialAd.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}

		} catch (Throwable throwable) {
			logAndFinish(LOG_TAG, throwable);
		}

	}

	@Override
	public View createAdView() {
		// A null return covers the case where onAttach found no interstitial.
		if (interstitialAd == null) {
			return null;
		}

		AdWebView adWebView = (AdWebView) interstitialAd.getContent();

		// A View can have only one parent, so the web view is detached from any earlier container
		// before it is returned.
		ViewGroup parent = (ViewGroup) adWebView.getParent();
		if (parent != null) {
			parent.removeView(adWebView);
		}

		// 攔截事件 開啟插頁式廣告的連結呈現
		adWebView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
			@Override
			public void onUrlLoading(@NonNull AdWebView adWebView, String url) {
				// Each link opened from the ad first raises left-application, then passes the URL
				// to AdActivity as a web click on the same ad.
				interstitialAd.notifyOnAdLeftApplication();

				AdActivity.startActivityToManageAdClick(getActivity(),
						interstitialAd.getAd(),
						AdClick.forWebClick(interstitialAd.getAd(), url));
			}
		});

		// Opened is raised every time the view is created, so a recreated activity reports it
		// again.
		interstitialAd.notifyOnAdOpened();

		return adWebView;
	}

	@Nullable
	@Override
	public Ad2 getAd() {
		if (interstitialAd == null) {
			return null;
		}

		return interstitialAd.getAd();
	}

	@Override
	public void onDestroy() {
		// A recreated activity shows the same interstitial again (AdLoader keeps it): it closes only
		// when the activity finishes.
		if (interstitialAd != null && getActivity().isFinishing()) {
			interstitialAd.notifyOnAdClosed();
			interstitialAd.destroy();

			interstitialAd = null;
		}
		super.onDestroy();
	}
}
