package in.ubee.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.ads.LoadingWebView;
import in.ubee.api.location.LocationService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Runs ExampleActivity under Robolectric against the stub server (README, "Start"); not one of the
 * tests: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		System.out.println("example: stub server at " + ServerSetup.start().getUrl());
		Application app = RuntimeEnvironment.getApplication();
		ServerSetup.grantPermissions(app);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		// the device's Wi-Fi sees two of retail r1's access points (stubs/server/data/location/retails.json)
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(accessPoint("00:11:22:33:44:01"), accessPoint("00:11:22:33:44:02")));
		long end = System.currentTimeMillis() + 20000;
		while (activity.results.size() < 5 && System.currentTimeMillis() < end) {
			// the device's part: it runs the services the SDK starts
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
					service.withIntent(intent).startCommand(0, 0);
				}
			}
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(activity.results.toString(), activity.results.size() >= 4);
	}

	private static ScanResult accessPoint(String bssid) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = "mall";
		result.level = -40;
		return result;
	}
}
