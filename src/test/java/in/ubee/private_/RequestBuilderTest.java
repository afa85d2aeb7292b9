package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import in.ubee.ServerSetup;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.util.ExceptionMapping;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = ServerSetup.start();
	}

	@Test
	public void requestReachesConfiguredServerAndJsonReachesCallback() throws Exception {
		ResultFuture<JSONObject> result = new ResultFuture<>();
		RequestBuilder.build(new SimpleApiRequest(new ErrorHandlerRegistry()) {
			@Override
			public ApiRequest createRequest() {
				return new ApiRequest(AppContext.get(), RequestFactory.getCrowdConfigEndpoint());
			}
		}, result);

		assertEquals(900000, result.get().getLong("active_time"));
		assertTrue(RequestFactory.getCrowdConfigEndpoint().getUrl().startsWith(server.getUrl() + "/"));
		assertNotNull(server.lastRequest("/mobile-api-scan/config/"));
	}

	@Test
	public void errorBodyBecomesMappedException() {
		final ErrorHandlerRegistry registry = new ErrorHandlerRegistry();
		registry.register(RetailException.ERROR_HANDLER);
		ResultFuture<JSONObject> result = new ResultFuture<>();
		RequestBuilder.build(new SimpleApiRequest(registry) {
			@Override
			public ApiRequest createRequest() {
				return new ApiRequest(AppContext.get(), RequestFactory.retailEndpoint("unknown"));
			}
		}, result);

		try {
			result.get();
		} catch (ApiError error) {
			assertTrue(error instanceof RetailException);
			assertEquals("retail.not_found", error.getMessage());
			assertSame(error, ExceptionMapping.parseException(error));
			return;
		}
		throw new AssertionError("no error");
	}
}
