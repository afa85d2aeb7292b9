package in.ubee.api.ads.notification;

import static in.ubee.api.ads.geofencing.GeofencingDevice.PUSH_LAT;
import static in.ubee.api.ads.geofencing.GeofencingDevice.PUSH_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.geofencing.GeofencingDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Notification ads: a served push geofence entered posts the served ad; its tap opens the ad. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {

	@Test
	public void enteringServedPushGeofencePostsTheAdAndItsTapOpensItInAdActivity() throws Exception {
		GeofencingDevice device = new GeofencingDevice();
		// 400 m north of the push geofence: inside the served macro geofence, outside the push one
		device.moveTo(PUSH_LAT + 0.0036, PUSH_LNG);
		device.waitFor(() -> device.server.lastRequest("/api/v1/geofences") != null);
		String fetch = device.server.lastRequest("/api/v1/geofences").bodyText();
		assertTrue(fetch, fetch.contains("\"push\":true") && fetch.contains("\"lat\":-8.083"));

		NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		device.moveTo(PUSH_LAT, PUSH_LNG);
		device.waitFor(() -> shadowOf(notifications).getNotification(8233) != null
				&& device.server.lastRequest("/api/v1/user_tags") != null);
		Notification notification = shadowOf(notifications).getNotification(8233);
		assertEquals("Ubee offer", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(device.server.lastRequest("/api/v1/user_tags").bodyText().contains("push-retail-1"));
		assertTrue(device.server.lastRequest("/api/v1/ad_for").bodyText().contains("\"type\":\"notification"));

		notification.contentIntent.send();
		Intent[] started = new Intent[1];
		device.waitFor(() -> (started[0] = shadowOf(device.app).getNextStartedActivity()) != null);
		assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<AdActivity> click = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
		device.waitFor(() -> device.server.lastRequest("/api/v1/ads/n1/click") != null
				&& (started[0] = shadowOf(click.get()).getNextStartedActivity()) != null);

		AdActivity content = Robolectric.buildActivity(AdActivity.class, started[0]).setup().get();
		assertFalse(content.isFinishing());
		WebView webView = findWebView(content.getWindow().getDecorView());
		device.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertEquals(device.server.getUrl() + "/ads/pages/landing.html", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
