package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import in.ubee.ServerSetup;
import in.ubee.api.SdkState;
import in.ubee.api.Services;
import in.ubee.api.location.LocationService;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

	@Test
	public void stepsMoveTheFixAlongTheFloorPlanOnItsFloor() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		final List<float[]> published = new CopyOnWriteArrayList<>();
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		// the service gets what the SDK's start sent it (the location session among it)
		waitFor(SdkState.Product.LOCATION::isFinished);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			service.onStartCommand(intent, 0, 0);
		}
		waitFor(() -> Services.getSession(app) != null);
		in.ubee.api.location.LocationTracker owner = new in.ubee.api.location.LocationTracker(service, null) {
			@Override
			public void deliverLocation(LocationFix fix, LocationReport report) {
				published.add(new float[] {fix.getX(), fix.getY(), fix.getLevel()});
			}
		};
		LocationTracker engine = new LocationTracker(app, owner);
		engine.setPowerMode(LocationType.FINE);

		// the served fix of retail r1, on its ground floor (map m1: the hall is walkable)
		engine.startTracking(new LocationFix(new JSONObject("{\"retail_id\":\"r1\",\"map_id\":\"m1\",\"x\":200,\"y\":300,"
			+ "\"z\":0,\"accuracy\":5,\"lat\":-23.56,\"lng\":-46.65,\"ts\":" + System.currentTimeMillis() + "}")), new LocationReport());
		waitFor(() -> engine.isFiltering() && !sensors.getListeners().isEmpty());
		Thread.sleep(500);
		float[] start = published.get(published.size() - 1);

		// lying flat, facing north: ten steps of accelerometer peaks
		long time = 1_000_000_000L;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
			.setValues(new float[] {0, 30, -40}).setTimestamp(time).build());
		for (int step = 0; step < 10; step++) {
			for (float z : new float[] {12.5f, 9.0f}) {
				time += 300_000_000L;
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0, 0, z}).setTimestamp(time).build());
			}
		}
		// the updater walks the published position towards the filter's estimate, a stride every 700 ms
		for (int tick = 0; tick < 10; tick++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(300);
		}
		float[] end = published.get(published.size() - 1);
		engine.destroy();

		// north is the map's -x (rotation 90°); 7 m at scale 0.1 is 0.7 map units
		assertTrue(start[0] + " -> " + end[0], start[0] - end[0] > 0.35f && start[0] - end[0] < 1.2f);
		assertEquals(start[1], end[1], 0.35f);
		assertEquals(0f, end[2], 0f);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
