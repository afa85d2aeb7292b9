package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.wifi.ScanResult;

import in.ubee.ServerSetup;
import in.ubee.api.Services;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationRequest;
import in.ubee.api.profile.DeviceProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrowdSourcerTest {

	@Test
	public void walkInAConfirmedRetailIsLoggedAndUploadedWithItsAccessPoints() throws Exception {
		StubServer server = ServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		Services.setSession(app, new AppCredentials("app-id", "app-secret"));
		CrowdSourcer radio = new CrowdSourcer(app, new LocationTracker(app, null));

		radio.onLocationResult(fix("r1"), true);
		long time = System.currentTimeMillis();
		radio.onSample(step(0, time));
		for (int i = 1; i <= 3; i++) {
			radio.onLocationData(scan());
			radio.onSample(step(i, time + i * 1000));
		}
		// leaving the retail closes its logs; they are sent once old enough, at the next attempt
		radio.onLocationResult(fix("r2"), true);
		for (File file : files(StorageLocations.INSTANCE.getPrimaryDir(app), StorageLocations.INSTANCE.getSecondaryDir(app))) {
			file.setLastModified(System.currentTimeMillis() - Duration.ofDays(2).toMillis());
		}
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		radio.onLocationResult(fix("r1"), true);

		StubServer.Request upload = null;
		for (long end = System.currentTimeMillis() + 10000; upload == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			upload = server.lastRequest("/crowdsourcing-logs");
		}
		assertNotNull("the logs were not uploaded", upload);
		String form = new String(upload.body, StandardCharsets.ISO_8859_1);
		assertTrue(form, form.contains("/1.9/app-id/" + DeviceProfile.getDeviceId(app) + "/r1_"));
		int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"file\"")) + 4;
		byte[] logs = Arrays.copyOfRange(upload.body, start, form.lastIndexOf("\r\n--"));
		LocationProto.LocationBatchProto batch = LocationProto.LocationBatchProto.parseFrom(logs);
		assertEquals(1, batch.getSegmentsCount());
		assertEquals("r1", batch.getSegments(0).getRetailId());
		assertEquals(3, batch.getSegments(0).getFixesCount());
		assertEquals(2, batch.getSegments(0).getFixes(0).getFix().getApCount());
		assertEquals(2, batch.getWifiInfosCount());
		for (long end = System.currentTimeMillis() + 5000; !files(StorageLocations.INSTANCE.getPrimaryDir(app)).isEmpty()
			&& System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		assertTrue(files(StorageLocations.INSTANCE.getPrimaryDir(app)).isEmpty());
	}

	@Test
	public void trackerWithoutListenerStopsQuietly() throws Exception {
		ServerSetup.start();
		LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication(), null);

		// with nothing running, stop finds the tracker idle and has no listener to tell
		tracker.stop();
		assertFalse(tracker.isActive());
	}

	private static LocationFix fix(String retailId) throws Exception {
		return new LocationFix(new JSONObject("{\"retail_id\":\"" + retailId + "\",\"map_id\":\"m1\",\"lat\":-23.56,\"lng\":-46.65}"));
	}

	private static LocationRequest scan() {
		LocationRequest request = new LocationRequest();
		request.setWifiScan(Arrays.asList(result("00:11:22:33:44:01", -40), result("00:11:22:33:44:02", -50)),
			System.currentTimeMillis());
		return request;
	}

	private static ScanResult result(String bssid, int level) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = "net";
		result.capabilities = "[WPA2]";
		result.level = level;
		return result;
	}

	private static MovementEvent step(int count, long time) {
		return new MovementEvent(new Displacement(0.7, 0), new Displacement(0.7 * count, 0), time);
	}

	/** The files under the folders, at any depth. */
	static List<File> files(File... dirs) {
		List<File> files = new ArrayList<>();
		for (File dir : dirs) {
			File[] children = dir.listFiles();
			for (File child : children != null ? children : new File[0]) {
				if (child.isDirectory()) {
					files.addAll(files(child));
				} else {
					files.add(child);
				}
			}
		}
		return files;
	}
}
