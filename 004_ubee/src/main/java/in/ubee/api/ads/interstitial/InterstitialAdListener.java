package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * Events of an InterstitialAd, on the main thread.
 */
public interface InterstitialAdListener {

	void onAdReady(InterstitialAd interstitialAd);

	void onAdError(InterstitialAd interstitialAd, AdError adError);

	void onAdOpened(InterstitialAd interstitialAd);

	void onAdClosed(InterstitialAd interstitialAd);

	void onAdLeftApplication(InterstitialAd interstitialAd);
}
