package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.ubee.ServerSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		ServerSetup.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void refreshStoresServedValues() throws Exception {
		CrowdSourcingConfig config = new CrowdSourcingConfig(context);
		assertEquals(30 * 60 * 1000L, config.getActiveTime());

		assertTrue(config.update(context));
		assertEquals(900000L, config.getActiveTime());
		assertEquals(8.5, config.getMaxSecsBetweenSteps(), 0);
		assertFalse(config.isUpdateDue());

		// A new instance (a later process) restores the stored values without asking the server
		CrowdSourcingConfig restored = new CrowdSourcingConfig(context);
		assertEquals(900000L, restored.getActiveTime());
		assertEquals(4, restored.getMinFootprintsInSegment());
		assertFalse(restored.update(context));
	}
}
