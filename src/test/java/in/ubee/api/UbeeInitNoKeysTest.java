package in.ubee.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import in.ubee.ServerSetup;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Retail;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Ubee.init without keys: the SDK stays off and requests fail. */
@RunWith(RobolectricTestRunner.class)
public class UbeeInitNoKeysTest {

	@Test
	public void initWithoutKeysLeavesTheSdkOffAndRequestsFail() throws Exception {
		StubServer server = ServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		Ubee.init(app, UbeeOptions.newInstance(app));
		assertFalse(SdkState.Product.SDK.canStart());

		AtomicReference<Object> result = new AtomicReference<>();
		Ubee.requestRetails(app, new RetailsRequestListener() {
			@Override
			public void onRequestFinished(List<Retail> retails) {
				result.set(retails);
			}

			@Override
			public void onRequestFailed(UbeeAPIException e) {
				result.set(e);
			}
		});
		long deadline = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(String.valueOf(result.get()), result.get() instanceof UbeeAPIException);
		assertTrue(((Exception) result.get()).getMessage().contains("register your application"));
		assertNull(server.lastRequest("/api/v1/retails"));
	}
}
