package in.ubee.private_;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.SdkState;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrowdSourcingListenerTest {

	@Test
	public void afterInitAFixOfARetailNeedingCrowdsourcingRaisesTheServiceToCrowdsourcing() throws Exception {
		ServerSetup.init();
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + 10000; !SdkState.Product.CROWDSOURCING.isFinished()
			&& System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		LocationBroadcasts.sendLocationBroadcast(app, new LocationFix(new JSONObject(
			"{\"retail_id\":\"r1\",\"map_id\":\"m1\",\"x\":3,\"y\":4,\"crowdsourcing_needed\":true}")), new LocationReport());
		shadowOf(Looper.getMainLooper()).idle();

		boolean raised = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			raised |= LocationType.CROWDSOURCING.equals(intent.getSerializableExtra(LocationBroadcasts.EXTRA_REGISTER_TRACKING_MODE));
		}
		assertTrue(raised);
	}
}
