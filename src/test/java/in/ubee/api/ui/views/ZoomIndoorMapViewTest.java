package in.ubee.api.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import in.ubee.ServerSetup;
import in.ubee.api.UbeeClient;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.models.RetailMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older IndoorMapView (a ZoomLayout) on the served retail r1, the SDK started the older way only. */
@RunWith(RobolectricTestRunner.class)
public class ZoomIndoorMapViewTest {

	private final List<Object> loaded = new ArrayList<Object>();

	@Test
	public void showsTheFirstFloorThenTheNextAndFocusesBeforeAnyFix() throws Exception {
		ServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		android.os.Bundle metaData = ServerSetup.metaData();
		metaData.putString("in.ubee.api.MapsAppId", "maps-app");
		metaData.putString("in.ubee.api.MapsAppSecret", "maps-secret");
		UbeeClient.initialize(app);
		IndoorMapView view = new IndoorMapView(app);
		MapViewLoadListener listener = new MapViewLoadListener() {
			@Override
			public void onMapViewLoaded(RetailMap retailMap) {
				loaded.add(retailMap);
			}

			@Override
			public void onMapViewLoadFailed(UbeeAPIException error) {
				loaded.add(error);
			}
		};
		view.setRetailById("r1", listener);
		waitForLoads(1);
		assertEquals("m1", ((RetailMap) loaded.get(0)).getId());
		assertEquals(View.VISIBLE, view.getVisibility());
		view.focusOnUserPosition();

		view.setNextFloor();
		waitForLoads(2);
		assertEquals("m2", ((RetailMap) loaded.get(1)).getId());
		assertFalse(view.hasNextFloor());
		assertTrue(view.hasPreviousFloor());

		view.setRetailById("unknown", listener);
		waitForLoads(3);
		assertTrue(loaded.get(2) instanceof RetailException);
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
