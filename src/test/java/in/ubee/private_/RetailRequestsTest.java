package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import in.ubee.ServerSetup;
import in.ubee.api.Services;
import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetailRequestsTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.init();
		context = AppContext.get();
		Services.initSecondaryConfig(context, "maps-app", "maps-secret");
	}

	@Test
	public void retailsArriveWithTheMapsCredentials() throws Exception {
		ResultFuture<List<Retail>> retails = new ResultFuture<>();
		RetailRequests.fetchRetails(context, retails);

		assertEquals("r2", retails.get().get(1).getId());
		assertEquals("maps-app", server.lastRequest("/api/v1/retails").param("app_id"));
	}

	@Test
	public void imageAndThumbnailArriveAsBitmaps() throws Exception {
		ResultFuture<Bitmap> image = new ResultFuture<>();
		ResultFuture<Bitmap> thumbnail = new ResultFuture<>();
		RetailRequests.fetchRetailImage(context, "r1", true, image);
		RetailRequests.fetchRetailImageValidated(context, "r2", true, thumbnail);

		assertEquals(16, image.get().getWidth());
		assertEquals(4, thumbnail.get().getWidth());
	}

	@Test
	public void mapsArriveInServerOrder() throws Exception {
		ResultFuture<List<RetailMap>> maps = new ResultFuture<>();
		RetailRequests.fetchRetailMaps(context, "r1", maps);

		assertEquals("First floor", maps.get().get(1).getName());
		assertEquals(1, maps.get().get(1).getFloor());
	}

	@Test
	public void planArrivesAsMapSvgObject() throws Exception {
		ResultFuture<MapSvgObject> plan = new ResultFuture<>();
		RetailRequests.fetchRetailMapDetail(context, "r1", "m2", true, plan);

		assertEquals(80f, plan.get().getFloorWidth(), 0);
		assertEquals("store.a2", plan.get().getNodeAt(new PointF(150, 120)).getAttributes().get("id"));
	}

	@Test
	public void storesArriveWithMapAndPointAndNamelessOnesDropped() throws Exception {
		ResultFuture<List<Store>> stores = new ResultFuture<>();
		RetailRequests.fetchStores(context, "r1", new Locale("pt", "BR"), stores);

		assertEquals(2, stores.get().size());
		assertEquals("m1", stores.get().get(0).getRetailMapId());
		assertEquals(new PointF(150, 120), stores.get().get(0).getPoint());
		assertEquals("pt-BR", server.lastRequest("/api/v1/retails/r1/areas").param("locale"));
	}

	@Test
	public void unknownRetailGivesRetailException() {
		ResultFuture<List<RetailMap>> maps = new ResultFuture<>();
		RetailRequests.fetchRetailMaps(context, "nowhere", maps);

		ApiError error = failure(maps);
		assertTrue(error instanceof RetailException);
		assertSame(error, ExceptionMapping.parseException(error));
	}

	@Test
	public void planWithoutFloorSizeIsRefused() {
		ResultFuture<MapSvgObject> plan = new ResultFuture<>();
		RetailRequests.fetchRetailMapDetail(context, "r1", "bad", false, plan);

		assertTrue(failure(plan) instanceof MapInvalidImageException);
	}

	@Test
	public void unregisteredMapsAreRefusedBeforeAnyRequest() {
		Services.initSecondaryConfig(context, null, null);
		server.clearRequests();
		ResultFuture<List<Retail>> retails = new ResultFuture<>();
		RetailRequests.fetchRetails(context, retails);

		assertTrue(failure(retails) instanceof AuthorizationException);
		assertTrue(server.getRequests().isEmpty());
	}

	private static ApiError failure(ResultFuture<?> future) {
		try {
			future.get();
		} catch (ApiError error) {
			return error;
		}
		throw new AssertionError("no error");
	}
}
