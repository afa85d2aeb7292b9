package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UbeeSdkLocationTest {

	private final List<Object> received = new ArrayList<>();

	@Test
	public void aMapsLocationCallbackGetsIndoorFixesOnTheMapAndUnavailableOutdoors() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		OnLocationListener first = collect(received);
		UbeeSdk.getInstance(app).registerLocationCallback(app, first);
		// The SDK starts its location router, and the callback joins it, on the SDK's background thread.
		JSONObject outdoor = new JSONObject().put("lat", -8.08).put("lng", -34.89);
		broadcastUntilHeard(outdoor, received);
		received.clear();

		broadcast(outdoor);
		broadcast(new JSONObject().put("lat", -8.08).put("lng", -34.89).put("retail_id", "r1").put("map_id", "m1")
			.put("x", 20).put("y", 40).put("z", 1));

		assertEquals(2, received.size());
		assertEquals(LocationError.UNAVAILABLE, received.get(0));
		Location indoor = (Location) received.get(1);
		assertEquals(20f, indoor.getX(), 0f);
		assertEquals(40f, indoor.getY(), 0f);
		assertEquals(1, (int) indoor.getFloor());

		// An outdoor fix elsewhere is cached: a one-shot maps request gets no location from it, only
		// UNAVAILABLE with the next outdoor fix.
		JSONObject elsewhere = new JSONObject().put("lat", -8.05).put("lng", -34.87);
		broadcast(elsewhere);
		List<Object> once = new ArrayList<>();
		UbeeSdk.getInstance(app).requestLocationOnMaps(app, collect(once));
		assertEquals(Collections.emptyList(), once);
		broadcastUntilHeard(elsewhere, once);
		assertEquals(Collections.singletonList(LocationError.UNAVAILABLE), once);

		// A second callback joins, with a fix in the cache; with the first one unregistered, it still
		// gets the next indoor fix.
		List<Object> second = new ArrayList<>();
		UbeeSdk.getInstance(app).registerLocationCallback(app, collect(second));
		broadcastUntilHeard(outdoor, second);
		UbeeSdk.getInstance(app).unregisterLocationCallback(app, first);
		idle();
		second.clear();
		broadcast(new JSONObject().put("lat", -8.08).put("lng", -34.89).put("retail_id", "r1").put("map_id", "m1")
			.put("x", 30).put("y", 50).put("z", 1));
		assertEquals(1, second.size());
		assertEquals(30f, ((Location) second.get(0)).getX(), 0f);
	}

	private static OnLocationListener collect(final List<Object> into) {
		return new OnLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				into.add(location);
			}

			@Override
			public void onError(LocationError error) {
				into.add(error);
			}
		};
	}

	/** Repeats the fix, for 10 s at most, until the listener has heard something. */
	private void broadcastUntilHeard(JSONObject fix, List<Object> heard) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
			broadcast(fix);
			Thread.sleep(50);
		}
	}

	private void broadcast(JSONObject fix) throws Exception {
		LocationBroadcasts.sendLocationBroadcast(RuntimeEnvironment.getApplication(), new LocationFix(fix), new LocationReport());
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
