package in.ubee.api.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import in.ubee.ServerSetup;
import in.ubee.api.Services;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.models.RetailMap;
import in.ubee.private_.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older IndoorMapView (a ZoomLayout) on the served retail r1. */
@RunWith(RobolectricTestRunner.class)
public class ZoomIndoorMapViewTest {

	private final List<RetailMap> loaded = new ArrayList<RetailMap>();

	@Test
	public void showsTheFirstFloorThenTheNextAndFocusesBeforeAnyFix() throws Exception {
		ServerSetup.init();
		Services.initSecondaryConfig(AppContext.get(), "maps-app", "maps-secret");
		IndoorMapView view = new IndoorMapView(AppContext.get());
		view.setRetailById("r1", new MapViewLoadListener() {
			@Override
			public void onMapViewLoaded(RetailMap retailMap) {
				loaded.add(retailMap);
			}

			@Override
			public void onMapViewLoadFailed(UbeeAPIException error) {
				throw new AssertionError(error);
			}
		});
		waitForLoads(1);
		assertEquals("m1", loaded.get(0).getId());
		assertEquals(View.VISIBLE, view.getVisibility());
		view.focusOnUserPosition();

		view.setNextFloor();
		waitForLoads(2);
		assertEquals("m2", loaded.get(1).getId());
		assertFalse(view.hasNextFloor());
		assertTrue(view.hasPreviousFloor());
	}

	private void waitForLoads(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (loaded.size() < count) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
