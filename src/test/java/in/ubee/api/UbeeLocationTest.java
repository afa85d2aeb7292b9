package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.LocationService;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Ubee.requestLocation after Ubee.init with both keys: the location service's fix reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class UbeeLocationTest {

	@Test
	public void requestLocationDeliversTheServedRetailFix() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		List<ScanResult> scan = new ArrayList<>();
		for (String bssid : new String[] {"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			result.SSID = "mall";
			result.level = -40;
			scan.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		AtomicReference<Object> received = new AtomicReference<>();
		Ubee.requestLocation(app, new LocationListener() {
			@Override
			public void onLocationReceived(LocationFix location, LocationReport report) {
				received.set(location);
			}

			@Override
			public void onLocationError(LocationError error, LocationReport report) {
				received.set(error);
			}
		});

		// the device runs the service the SDK starts and reports its Wi-Fi scans
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		long end = System.currentTimeMillis() + 15000;
		while (received.get() == null && System.currentTimeMillis() < end) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				service.withIntent(intent).startCommand(0, 0);
			}
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("r1", ((LocationFix) received.get()).getRetailId());
	}
}
