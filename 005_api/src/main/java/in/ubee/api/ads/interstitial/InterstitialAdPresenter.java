/*
 * Builds the full-screen view for a loaded interstitial inside an Activity. It moves the ad's
 * prepared web view into an overlay frame, sizes it to the ad type and adds a close button. It
 * sends link taps to the click-handling activity. It fires the opened and closed notifications on
 * the InterstitialAd. An AdRegistrar built from the ad saves and restores state across the
 * activity lifecycle.
 */
package in.ubee.api.ads.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdRegistrar;
import in.ubee.private_.ColorUtils;
import in.ubee.private_.LogTags;

public class InterstitialAdPresenter implements InterstitialAdController {

	static final String TAG = LogTags.tagFor(InterstitialAdPresenter.class);

	private final Activity activity;
	private InterstitialAd interstitialAd;
	private AdRegistrar stateSaver;


	public InterstitialAdPresenter(Activity activity, InterstitialAd interstitialAd) {
		this.activity = activity;
		this.interstitialAd = interstitialAd;
		// destroy nulls this, so saveState and restoreState become no-ops afterwards.
		this.stateSaver = new AdRegistrar(this.interstitialAd.getAd());
	}

	@Override
	@SuppressLint("InlinedApi")
	public ViewGroup createView() {

		// Converts 10dp to pixels for the close button padding; for example, a display density of
		// 2.0 gives 20px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources()
				.getDisplayMetrics());

		FrameLayout parent = new FrameLayout(activity);
		parent.setBackgroundColor(ColorUtils.getOverlayColor(activity));

		// Configuring Interstitial content

		AdWebView contentView = (AdWebView) interstitialAd.getContent();
		// The web view was created during loading and may still be attached elsewhere. A View can
		// have only one parent, so addView below would throw IllegalStateException without this
		// removal.
		ViewGroup contentParent = (ViewGroup) contentView.getParent();
		if (contentParent != null) {
			contentParent.removeView(contentView);
		}

		ImageView ivInterstitialClose = new ImageView(activity);
		ivInterstitialClose.setPadding(padding, padding, padding, padding);
		ivInterstitialClose.setImageResource(R.drawable.ub_interstitial_ad_close_button);
		ivInterstitialClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		// Replaces the listener set during loading. From here on, a URL the ad opens notifies
		// onAdLeftApplication and starts the click-handling activity.
		contentView.setAdWebViewClient(new AdWebView.AdWebViewListener() {
			@Override
			public void onUrlLoading(AdWebView webView, String url) {
				if(interstitialAd != null) {
					interstitialAd.notifyOnAdLeftApplication();
					AdActivity.startActivityToManageAdClick(activity, interstitialAd.getAd(), AdClick
							.forWebClick(interstitialAd.getAd(), url));
				}
			}
		});

		HtmlAd ad = (HtmlAd) interstitialAd.getAd();

		// The content keeps the ad type's own pixel size and is centered, so the overlay
		// background shows around it.
		FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(
				ad.getType().getWidthPx(activity),
				ad.getType().getHeightPx(activity),
				Gravity.CENTER);
		parent.addView(contentView, contentLayout);

		FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
				.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		// Added after the content, so the FrameLayout draws the button above the ad.
		parent.addView(ivInterstitialClose, buttonLayout);

		// The opened callback and the registrar registration both happen before the view is
		// returned to the activity.
		interstitialAd.notifyOnAdOpened();
		stateSaver.register(activity);

		return parent;
	}

	@Override
	public void destroy() {
		// The AdLoader reference is cleared before onAdClosed is sent.
		AdLoader.getInstance().setInterstitialAd(null);
		// The reference is nulled after use, so a repeated destroy does not send onAdClosed twice.
		if (this.interstitialAd != null) {
			interstitialAd.notifyOnAdClosed();
			interstitialAd.destroy();
			interstitialAd = null;
		}
		stateSaver = null;
	}

	@Override
	public void saveState(Bundle outState) {
		if (stateSaver != null) {
			stateSaver.saveState(outState);
		}
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (stateSaver != null) {
			stateSaver.restoreState(savedInstanceState);
		}
	}
}
