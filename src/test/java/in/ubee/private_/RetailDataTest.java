package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.location.Address;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.MapSvgObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetailDataTest {

	private static final String PLANS = "stubs/server/data/api/v1/retails/r1/retail_maps/";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.init();
	}

	@Test
	public void planGivesFloorStoresAndNodeAtPoint() throws Exception {
		MapSvgObject plan = new MapSvgObject(Files.readAllBytes(Paths.get(PLANS + "m1/image/svg.svg")));

		assertEquals(800f, plan.getWidth(), 0);
		assertEquals(80f, plan.getFloorWidth(), 0);
		assertEquals(60f, plan.getFloorHeight(), 0);
		assertEquals(2, plan.getStores().size());
		assertEquals("store.a1", plan.getLocationName(new PointF(150, 120)));
		assertEquals("store.kiosk0", plan.getLocationName(new PointF(450, 430)));
		assertEquals("hall", plan.getNodeAt(new PointF(600, 100)).getAttributes().get("id"));
		assertEquals(800, plan.render(false).getIntrinsicWidth());
	}

	@Test(expected = MapInvalidImageException.class)
	public void planWithoutFloorSizeIsRefused() throws Exception {
		new MapSvgObject(Files.readAllBytes(Paths.get(PLANS + "bad/image/svg.svg")));
	}

	@Test
	public void uploadedRetailIsStoredAndListenerHearsTheEnd() throws Exception {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St");
		address.setLatitude(-23.5);
		address.setLongitude(-46.6);
		final Object[] outcome = new Object[1];
		RetailDataUploader.upload(AppContext.get(), "New Mall", address, new RetailDataUploadListener() {
			@Override
			public void onRequestFinished() {
				outcome[0] = Looper.myLooper() == Looper.getMainLooper();
			}

			@Override
			public void onRequestFailed(UbeeAPIException exception) {
				outcome[0] = exception;
			}
		});
		for (long end = System.currentTimeMillis() + 10000; outcome[0] == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals(Boolean.TRUE, outcome[0]);
		String uploads = server.lastRequest("/api/v1/retails").bodyText();
		assertTrue(uploads, uploads.contains("\"name\":\"New Mall\"") && uploads.contains("1 Main St"));
	}
}
