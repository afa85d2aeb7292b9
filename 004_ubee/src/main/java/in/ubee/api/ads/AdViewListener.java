package in.ubee.api.ads;

/**
 * Events of an AdView, on the main thread.
 */
public abstract class AdViewListener {

	public abstract void onAdViewReady(AdView adView);

	public abstract void onAdError(AdView adView, AdError adError);

	/** The user clicked the ad and the SDK opened its content. */
	public void onAdLeftApplication(AdView adView) {
	}
}
