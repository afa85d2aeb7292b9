package in.ubee.api.ads.interstitial;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The screen of an interstitial shown by an activity: its view, its saved state and its end.
 */
public interface InterstitialAdController {

	ViewGroup createView();

	void saveState(Bundle outState);

	void restoreState(Bundle savedInstanceState);

	void destroy();
}
