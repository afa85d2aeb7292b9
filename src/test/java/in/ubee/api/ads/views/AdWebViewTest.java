package in.ubee.api.ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import in.ubee.ServerSetup;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.LoadingWebView;
import in.ubee.api.ads.core.AdWebViewListener;
import in.ubee.api.models.HtmlAd;
import in.ubee.private_.AdMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** 006's AdWebView shows a served HTML ad and reports the links it opens, tapped or not. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class AdWebViewTest {

	private final List<String> events = new CopyOnWriteArrayList<>();

	@Test
	public void loadsServedHtmlAdAndReportsTheUrlATapOpens() throws Exception {
		StubServer server = ServerSetup.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "/api/v1/ad_for").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("{\"type\":\"display_small\"}".getBytes(StandardCharsets.UTF_8));
		}
		String body;
		try (InputStream in = connection.getInputStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		HtmlAd ad = (HtmlAd) AdMapper.toAdModel(new JSONObject(body), AdType.getByValue("display_small"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdWebView view = new AdWebView(activity);
		activity.setContentView(view);
		view.setAdWebViewClient(new AdWebViewListener() {
			@Override
			public boolean shouldOverrideUrl(AdWebView webView, String url, boolean recentlyTouched) {
				events.add((recentlyTouched ? "tap " : "redirect ") + url);
				return true;
			}

			@Override
			public void onPageLoaded(AdWebView webView) {
				events.add("loaded");
			}

			@Override
			public void onError(AdWebView webView, AdError error, String message, String failingUrl) {
				events.add("error " + error);
			}
		});
		assertTrue(view.loadAd(ad));
		long end = System.currentTimeMillis() + 10000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("[loaded]", events.toString());
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Ubee banner"));

		String landing = server.getUrl() + "/ads/pages/landing.html";
		WebView webView = view;
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing);
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing);
		assertEquals("[loaded, redirect " + landing + ", tap " + landing + "]", events.toString());
	}
}
