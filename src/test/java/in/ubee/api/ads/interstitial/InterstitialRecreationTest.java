package in.ubee.api.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import in.ubee.ServerSetup;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.LoadingWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A shown interstitial's saved state (its ad and impression) is restored when AdActivity is recreated. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class InterstitialRecreationTest {

	private final List<String> events = new CopyOnWriteArrayList<>();

	@Test
	public void recreatedActivityShowsTheSameInterstitialWithoutASecondImpression() throws Exception {
		StubServer server = ServerSetup.start();
		server.clearRequests();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		UbeeOptions options = UbeeOptions.newInstance(RuntimeEnvironment.getApplication());
		options.setAdsKey("ads-key", "ads-secret");
		Ubee.init(RuntimeEnvironment.getApplication(), options);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAd interstitial = new InterstitialAd(host);
		interstitial.setInterstitialAdListener(new InterstitialAdListener() {
			public void onAdReady(InterstitialAd ad) {
				events.add("ready");
			}

			public void onAdError(InterstitialAd ad, AdError adError) {
				events.add("error " + adError);
			}

			public void onAdOpened(InterstitialAd ad) {
				events.add("opened");
			}

			public void onAdClosed(InterstitialAd ad) {
				events.add("closed");
			}

			public void onAdLeftApplication(InterstitialAd ad) {
				events.add("left");
			}
		});
		interstitial.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
		interstitial.loadAd(new AdRequest());
		waitFor(() -> events.contains("ready"));
		interstitial.show();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, intent).setup();
		waitFor(() -> server.lastRequest("/api/v1/ads/i1/visualization") != null);
		View adView = (View) interstitial.getContent();

		shown.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown.get().getWindow().getDecorView(), adView.getRootView());
		assertFalse(events.contains("closed"));
		Thread.sleep(200);
		assertEquals(1, server.getRequests().stream().filter(r -> r.path.equals("/api/v1/ads/i1/visualization")).count());

		shown.get().finish();
		shown.pause().stop().destroy();
		assertTrue(events.contains("closed"));
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		ServerSetup.waitFor(condition, events::toString);
	}
}
