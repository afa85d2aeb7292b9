package in.ubee.api.ads.geofencing;

import static in.ubee.api.ads.geofencing.GeofencingDevice.PUSH_LAT;
import static in.ubee.api.ads.geofencing.GeofencingDevice.PUSH_LNG;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import in.ubee.api.SdkState.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The geofencing alarms, as AlarmManager fires them through AdReceiver. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingAlarmsTest {

	@Test
	public void pollingAlarmPollsAgainAndGeofencingStaysOnForTheExpirationRefetch() throws Exception {
		GeofencingDevice device = new GeofencingDevice();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
		device.moveTo(PUSH_LAT, PUSH_LNG);
		ScheduledAlarm[] polling = new ScheduledAlarm[1];
		device.waitFor(() -> (polling[0] = alarm(alarms, "eutohioeideuoxoke9u")) != null);

		alarms.fireAlarm(polling[0]);
		device.waitFor(() -> alarm(alarms, "eutohioeideuoxoke9u") != null && alarm(alarms, "eutohioeideuoxoke9u") != polling[0]);
		assertTrue(Product.GEOFENCING.canStart());

		alarms.fireAlarm(alarm(alarms, "qxbkneuicgkethkxenokxe"));
		device.waitFor(() -> device.count("/api/v1/geofences") == 2);
		assertTrue(Product.GEOFENCING.canStart());
	}

	private static ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action)) {
				return alarm;
			}
		}
		return null;
	}
}
