package in.ubee.private_;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.SdkState;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.location.LocationService;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrowdSourcingListenerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private LocationService service;
	private long time;

	@Test
	public void afterInitARetailNeedingCrowdsourcingRaisesTheServiceAndItsWalkIsUploadedUnderTheAppId() throws Exception {
		StubServer server = ServerSetup.init();
		sensors.addSensor(accelerometer);
		for (long end = System.currentTimeMillis() + 10000; !SdkState.Product.CROWDSOURCING.isFinished()
			&& System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		LocationBroadcasts.sendLocationBroadcast(app, new LocationFix(new JSONObject(
			"{\"retail_id\":\"r1\",\"map_id\":\"m1\",\"x\":3,\"y\":4,\"crowdsourcing_needed\":true}")), new LocationReport());
		shadowOf(Looper.getMainLooper()).idle();

		// the device runs the service the SDK starts (its first intent comes before the credentials)
		boolean raised = false;
		service = Robolectric.buildService(LocationService.class).create().get();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			raised |= LocationType.CROWDSOURCING.equals(intent.getSerializableExtra(LocationBroadcasts.EXTRA_REGISTER_TRACKING_MODE));
			service.onStartCommand(intent, 0, 0);
		}
		assertTrue(raised);

		// scans locate the device in r1, where it takes a step after each scan; then it is located in r2
		for (long end = System.currentTimeMillis() + 10000; sensors.getListeners().isEmpty() && System.currentTimeMillis() < end; ) {
			scan(-40, "00:11:22:33:44:0");
		}
		for (int level = -41; level > -47; level--) {
			scan(level, "00:11:22:33:44:0");
			step();
		}
		File traces = StorageLocations.INSTANCE.getPrimaryDir(app);
		LocationBroadcasts.requestLocation(app, true);
		for (long end = System.currentTimeMillis() + 10000; CrowdSourcerTest.files(traces).isEmpty() && System.currentTimeMillis() < end; ) {
			scan(-40, "00:11:22:33:55:0");
		}
		// later, with its logs old enough, it is located in r1 again: the logs go up under the location session's key (the ads key)
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		for (File file : CrowdSourcerTest.files(traces, StorageLocations.INSTANCE.getSecondaryDir(app))) {
			file.setLastModified(System.currentTimeMillis() - Duration.ofDays(2).toMillis());
		}
		LocationBroadcasts.requestLocation(app, true);
		StubServer.Request upload = null;
		for (long end = System.currentTimeMillis() + 10000; upload == null && System.currentTimeMillis() < end; ) {
			scan(-40, "00:11:22:33:44:0");
			upload = server.lastRequest("/crowdsourcing-logs");
		}
		String form = new String(upload.body, StandardCharsets.ISO_8859_1);
		assertTrue(form, form.contains("/1.9/ads-key/"));
	}

	/** A Wi-Fi scan of two access points, handled by the service before it returns. */
	private void scan(int level, String bssid) throws InterruptedException {
		List<ScanResult> results = new ArrayList<>();
		for (int i = 1; i <= 2; i++) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid + i;
			result.SSID = "mall";
			result.capabilities = "[WPA2]";
			result.level = level;
			results.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			service.onStartCommand(intent, 0, 0);
		}
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		Thread.sleep(50);
	}

	private void step() {
		for (float z : new float[] {12.5f, 9.0f}) {
			time += 300_000_000L;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, z}).setTimestamp(time).build());
		}
	}
}
