package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import in.ubee.ServerSetup;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationRegistryTest {

	@Test
	public void deliversBroadcastFixToRegisteredListenerUntilRemoved() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		Recorder removed = new Recorder(1);
		Recorder kept = new Recorder(2);
		LocationRegistry.start(app);
		LocationRegistry.registerActive(app, removed, new DefaultResultHandler());
		LocationRegistry.registerActive(app, kept, new DefaultResultHandler());

		LocationFix fix = new LocationFix(new JSONObject("{\"retail_id\":\"r1\",\"map_id\":\"m1\",\"x\":3,\"y\":4}"));
		LocationBroadcasts.sendLocationBroadcast(app, fix, new LocationReport());
		assertTrue(removed.received.await(5, TimeUnit.SECONDS));
		assertEquals("r1", removed.fixes.get(0).getRetailId());

		LocationRegistry.unregister(app, removed);
		LocationBroadcasts.sendLocationBroadcast(app, new LocationFix(), new LocationReport());
		assertTrue(kept.received.await(5, TimeUnit.SECONDS));
		Thread.sleep(200);
		assertEquals(1, removed.fixes.size());
		assertEquals(LocationError.UNAVAILABLE, kept.errors.get(0));

		// the service was raised to the listeners' mode while they were registered
		boolean raised = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			raised |= LocationType.COARSE.equals(intent.getSerializableExtra(LocationBroadcasts.EXTRA_REGISTER_TRACKING_MODE));
		}
		assertTrue(raised);
	}

	private static final class Recorder implements LocationListener {
		final List<LocationFix> fixes = new CopyOnWriteArrayList<>();
		final List<LocationError> errors = new CopyOnWriteArrayList<>();
		final CountDownLatch received;

		Recorder(int count) {
			received = new CountDownLatch(count);
		}

		@Override
		public void onLocationReceived(LocationFix location, LocationReport report) {
			fixes.add(location);
			received.countDown();
		}

		@Override
		public void onLocationError(LocationError error, LocationReport report) {
			errors.add(error);
			received.countDown();
		}
	}
}
