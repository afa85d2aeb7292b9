package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import in.ubee.ServerSetup;
import in.ubee.api.Services;
import in.ubee.api.location.LocationError;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocateManagerTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.init();
		Services.setSession(AppContext.get(), new AppCredentials("app-id", "app-secret"));
		ScanScheduler.reset();
	}

	@Test
	public void scanOfKnownAccessPointsGetsTheServedRetailFix() throws Exception {
		LocationFix fix = locate(scan("00:11:22:33:44:01", -40), scan("00:11:22:33:44:02", -40), scan("66:66:66:66:66:66", -30));

		assertEquals("r1", fix.getRetailId());
		assertTrue(fix.isIndoor());
		assertEquals(20f, fix.getX(), 0.01f);
		assertEquals(20f, fix.getY(), 0.01f);
		assertNull(new DefaultResultHandler().checkError(fix, new LocationReport()));
		LocationRequestProto sent = LocationRequestProto.parseFrom(server.lastRequest("/v1/location/locate").body);
		assertEquals(3, sent.getWifiCount());
	}

	@Test
	public void unknownScanGivesUnavailable() throws Exception {
		LocationReport report = new LocationReport();
		LocationFix fix = locate(report, scan("66:66:66:66:66:66", -30));

		assertFalse(fix.isValid());
		assertTrue(report.getMetadata(LocationMetadata.LocationSourceType.UBEE_LOCATION).isAuthorized());
		assertEquals(LocationError.UNAVAILABLE, new DefaultResultHandler().checkError(fix, report));
	}

	private LocationFix locate(ScanResult... results) throws Exception {
		return locate(new LocationReport(), results);
	}

	private LocationFix locate(LocationReport report, ScanResult... results) throws Exception {
		LocationRequest request = new LocationRequest();
		request.setWifiScan(Arrays.asList(results), System.currentTimeMillis());
		final LocationFix[] fix = new LocationFix[1];
		final CountDownLatch done = new CountDownLatch(1);
		LocateManager manager = new LocateManager(AppContext.get());
		manager.setListener(new LocationCallback() {
			@Override
			public void onLocation(LocationFix location, LocationRequest request, LocationReport report) {
				fix[0] = location;
				done.countDown();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				done.countDown();
			}
		});
		manager.locate(request, report, LocationType.COARSE, true);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		manager.stop();
		return fix[0];
	}

	private static ScanResult scan(String bssid, int level) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = "net";
		result.level = level;
		return result;
	}
}
