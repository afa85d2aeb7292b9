package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.DefaultResultHandler;
import in.ubee.private_.LocationRegistry;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void requestStartsTheServiceAndTheListenerGetsTheScannedRetailsFix() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
			.setScanResults(Arrays.asList(scan("00:11:22:33:55:01", -40), scan("00:11:22:33:55:02", -45)));
		final LocationFix[] received = new LocationFix[1];
		final CountDownLatch done = new CountDownLatch(1);
		LocationRegistry.registerActive(app, new LocationListener() {
			@Override
			public void onLocationReceived(LocationFix location, LocationReport report) {
				received[0] = location;
				done.countDown();
			}

			@Override
			public void onLocationError(LocationError error, LocationReport report) {
			}
		}, new DefaultResultHandler());
		LocationBroadcasts.requestLocation(app, true);

		ServiceController<LocationService> service = null;
		for (long end = System.currentTimeMillis() + 15000; done.getCount() > 0 && System.currentTimeMillis() < end; ) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
				if (service == null) {
					service = Robolectric.buildService(LocationService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			done.await(50, TimeUnit.MILLISECONDS);
		}
		service.destroy();

		assertEquals("r2", received[0].getRetailId());
		assertTrue(received[0].isIndoor());
	}

	private static ScanResult scan(String bssid, int level) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = "net";
		result.level = level;
		return result;
	}
}
