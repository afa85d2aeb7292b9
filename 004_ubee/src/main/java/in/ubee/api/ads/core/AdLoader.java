package in.ubee.api.ads.core;

import in.ubee.api.ads.interstitial.InterstitialAd;

/**
 * Starts ad loaders, and holds the interstitial that AdActivity is about to show.
 */
public final class AdLoader {

	private static final AdLoader INSTANCE = new AdLoader();

	private InterstitialAd interstitialAd;

	private AdLoader() {
	}

	public static AdLoader getInstance() {
		return INSTANCE;
	}

	/** Runs the loader in the background; it reports on the main thread. */
	public static void load(BaseAdLoader loader) {
		loader.start();
	}

	public synchronized InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	public synchronized void setInterstitialAd(InterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}
}
