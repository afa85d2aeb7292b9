package in.ubee.api.ads.geofencing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.Ubee;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationMetadata.LocationSourceType;
import in.ubee.api.models.LocationReport;

import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A device for the geofencing tests: the SDK started (ServerSetup.init), a browser, notification ads
 * on, and a position that both the SDK's location service and Play services see.
 */
public final class GeofencingDevice {

	/** The served push geofence's centre (retail-1, radius 100 m). */
	public static final double PUSH_LAT = -8.0866, PUSH_LNG = -34.8947;

	public final Application app = RuntimeEnvironment.getApplication();
	public final StubServer server;
	private LocationFix fix;

	public GeofencingDevice() throws Exception {
		server = ServerSetup.init();
		server.clearRequests();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(server.getUrl() + "/ads/pages/landing.html")), browser);
		Ubee.setNotificationAdEnabled(app, true);
	}

	/** Puts the device at this place: the GPS reports it, and the SDK's location service fixes it. */
	public void moveTo(double lat, double lng) throws Exception {
		fix = new LocationFix(new JSONObject().put("lat", lat).put("lng", lng));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Waits, while the location service keeps broadcasting the device's fix. */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out " + server.getRequests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList()),
					System.currentTimeMillis() < end);
			if (fix != null) {
				LocationReport report = new LocationReport();
				LocationMetadata located = new LocationMetadata(LocationSourceType.UBEE_LOCATION);
				located.setSuccess(true);
				located.setTimestamp(System.currentTimeMillis());
				report.addMetadata(located);
				LocationBroadcasts.sendLocationBroadcast(app, fix, report);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	public long count(String path) {
		return server.getRequests().stream().filter(r -> r.path.equals(path)).count();
	}
}
