package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.DefaultResultHandler;
import in.ubee.private_.LocationRegistry;
import in.ubee.private_.LocationType;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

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

	@Test
	public void smartTrackingWithAnEmptyGoalListKeepsScanning() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
			.setScanResults(Arrays.asList(scan("00:11:22:33:55:01", -40), scan("00:11:22:33:55:02", -45)));
		final List<LocationFix> fixes = new CopyOnWriteArrayList<>();
		final AtomicInteger scans = new AtomicInteger();
		// the Wi-Fi scans and the service's fixes as this app sees them (LocationRegistry's receiver
		// stays with the application of the SDK's start, the first test's)
		IntentFilter filter = new IntentFilter(LocationBroadcasts.getLocationAction(app));
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
					scans.incrementAndGet();
				} else {
					LocationFix fix = (LocationFix) intent.getSerializableExtra(LocationBroadcasts.LOCATION_MESSAGE_TAG);
					if (fix != null && fix.isIndoor()) {
						fixes.add(fix);
					}
				}
			}
		}, filter, Context.RECEIVER_EXPORTED);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();

		// smart tracking, its goals an empty list: the first round scans at once
		Bundle goals = new Bundle();
		goals.putString(LocationBroadcasts.ACTION_LOCATION_EXTRAS, "{\"goals\":[]}");
		LocationBroadcasts.registerLocation(app, LocationType.SMART_TRACKING, goals);
		serve(app, service, () -> !fixes.isEmpty());
		// a second fix on the same map
		LocationBroadcasts.requestLocation(app, true);
		serve(app, service, () -> scans.get() >= 2 && fixes.size() >= 2);
		int before = scans.get();
		// past the scheduler's next round (5 min) and a minute without movement
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		serve(app, service, () -> scans.get() > before);
		service.destroy();

		assertEquals("r2-ground", fixes.get(1).getMapId());
		assertTrue("no Wi-Fi scan once the interval passed", scans.get() > before);
	}

	/** Hands the started intents to the service and idles the main looper until done, for 15 s at most. */
	private static void serve(Application app, ServiceController<LocationService> service, BooleanSupplier done)
			throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				service.withIntent(intent).startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static ScanResult scan(String bssid, int level) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = "net";
		result.level = level;
		return result;
	}
}
