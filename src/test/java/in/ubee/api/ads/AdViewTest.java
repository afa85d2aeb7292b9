package in.ubee.api.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.ServerSetup;
import in.ubee.android.R;
import in.ubee.api.Services;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** AdView and InterstitialAd against the stub server's ad endpoint, with their clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class AdViewTest {

	private StubServer server;
	private Activity activity;
	private final List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.init();
		server.clearRequests();
		Services.initPrimaryConfig(RuntimeEnvironment.getApplication(), "ads-key", "ads-secret");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdView showAdView(AttributeSet attributes) {
		AdView adView = new AdView(activity, attributes);
		adView.setAutoRefreshDisabled();
		activity.setContentView(adView);
		adView.setAdListener(new AdViewListener() {
			@Override
			public void onAdViewReady(AdView view) {
				events.add("ready");
			}

			@Override
			public void onAdError(AdView view, AdError adError) {
				events.add("error " + adError.name());
			}

			@Override
			public void onAdLeftApplication(AdView view) {
				events.add("left");
			}
		});
		return adView;
	}

	@Test
	public void loadAdShowsServedAdAndRegistersImpression() throws Exception {
		AdView adView = showAdView(Robolectric.buildAttributeSet().build());
		adView.loadAd(new AdRequest());

		waitFor(() -> events.contains("ready") && server.lastRequest("/api/v1/ads/d1/visualization") != null);
		assertTrue(adView.isLoaded());
		assertTrue(adRequestBody().contains("\"type\":\"display_small\""));
		WebView webView = (WebView) adView.getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Ubee banner"));
	}

	@Test
	public void nativeAdViewFillsTheAppsChildViews() throws Exception {
		AdView adView = showAdView(Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "native_large").build());
		TextView title = new TextView(activity);
		title.setId(R.id.ub_title);
		ImageView image = new ImageView(activity);
		image.setId(R.id.ub_image);
		adView.addView(title);
		adView.addView(image);
		adView.loadAd(new AdRequest());

		waitFor(() -> events.contains("ready") && server.lastRequest("/ads/pages/notification.png") != null);
		assertEquals("Ubee coffee", title.getText().toString());

		adView.performClick();
		waitFor(() -> events.contains("left"));
		AdClick click = (AdClick) shadowOf(activity).getNextStartedActivity().getSerializableExtra("ad_click_urls");
		assertEquals(server.getUrl() + "/ads/pages/landing.html", click.getUrl());
	}

	@Test
	public void noFillCallsOnAdErrorWithNoFill() throws Exception {
		AdView adView = showAdView(Robolectric.buildAttributeSet().addAttribute(R.attr.ubAdType, "display_tile").build());
		adView.loadAd(new AdRequest());

		waitFor(() -> !events.isEmpty());
		assertEquals("[error NO_FILL]", events.toString());
		assertTrue(adRequestBody().contains("\"type\":\"display_tile\""));
	}

	@Test
	public void clickRecordsClickOpensUrlAndReportsBackToApp() throws Exception {
		AdView adView = showAdView(Robolectric.buildAttributeSet().build());
		adView.loadAd(new AdRequest());
		waitFor(() -> events.contains("ready"));

		WebView webView = (WebView) adView.getChildAt(0);
		String landing = server.getUrl() + "/ads/pages/landing.html";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing);
		waitFor(() -> events.contains("left"));

		Intent manageClick = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), manageClick.getComponent().getClassName());
		ActivityController<AdActivity> click = Robolectric.buildActivity(AdActivity.class, manageClick).setup();
		waitFor(() -> server.lastRequest("/api/v1/ads/d1/click") != null);

		Intent browser = shadowOf(click.get()).getNextStartedActivity();
		assertEquals(landing, ((AdClick) browser.getSerializableExtra("ad_click_urls")).getUrl());

		click.pause().resume();
		waitFor(() -> server.lastRequest("/api/v1/ads/d1/back_to_app") != null);
		assertNotNull(server.lastRequest("/api/v1/ads/d1/back_to_app").param("duration"));
		assertTrue(click.get().isFinishing());
	}

	@Test
	public void adViewDestroyedWhileItsAdLoadsStaysDestroyed() throws Exception {
		AdView adView = showAdView(Robolectric.buildAttributeSet().build());
		adView.loadAd(new AdRequest());
		adView.onDestroy();

		// the served ad still arrives and its page loads, but the destroyed view ignores it
		waitFor(() -> adView.getChildCount() > 0
				&& shadowOf((WebView) adView.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", events.toString());
		assertFalse(adView.isLoaded());
	}

	@Test
	public void interstitialLoadsOnceAndShowStartsAdActivity() throws Exception {
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setInterstitialAdListener(new InterstitialAdListener() {
			public void onAdReady(InterstitialAd ad) {
				events.add("ready");
			}

			public void onAdError(InterstitialAd ad, AdError adError) {
				events.add("error " + adError.name());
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
		interstitial.loadAd(new AdRequest());
		waitFor(() -> events.contains("ready"));
		long adRequests = server.getRequests().stream().filter(r -> r.path.equals("/api/v1/ad_for")).count();
		assertEquals(1, adRequests);

		interstitial.show();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, intent).setup();
		waitFor(() -> events.contains("opened") && server.lastRequest("/api/v1/ads/i1/visualization") != null);
		shown.get().finish();
		shown.pause().stop().destroy();
		assertTrue(events.contains("closed"));
	}

	private String adRequestBody() {
		return server.lastRequest("/api/v1/ad_for").bodyText();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		ServerSetup.waitFor(condition,
				() -> events.toString() + server.getRequests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList()));
	}
}
