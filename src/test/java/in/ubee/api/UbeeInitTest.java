package in.ubee.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.ubee.ServerSetup;
import in.ubee.private_.Analytics;
import in.ubee.private_.ErrorReporter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Ubee.init with keys starts the background products (each test class has a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
public class UbeeInitTest {

	@Test
	public void initWithKeysStartsTheProductsAndAnErrorSwitchesTheSdkOff() throws Exception {
		StubServer server = ServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		// left by an earlier run: an ad request's analytics and a stored error
		Thread seed = new Thread(() -> Analytics.getInstance(app).logImpression(Analytics.getInstance(app).createAnalytics()));
		seed.start();
		seed.join();
		ErrorReporter.getInstance(app);
		ErrorReporter.report("UbeeInitTest", new IllegalStateException("seeded error"), SdkState.Product.CROWDSOURCING);

		ServerSetup.init();

		waitFor(server, r -> r.method.equals("GET") && r.path.endsWith(".conf"));
		waitFor(server, r -> r.method.equals("POST") && r.path.equals("/api/v1/profile"));
		waitFor(server, r -> r.method.equals("POST") && r.path.equals("/") && body(r).contains("seeded error"));
		waitFor(server, r -> r.method.equals("POST") && r.path.equals("/") && body(r).contains("impression"));
		long deadline = System.currentTimeMillis() + 10000;
		while (server.getSyslogLines().stream().noneMatch(l -> l.contains("seeded error")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(server.getSyslogLines().toString(), server.getSyslogLines().stream().anyMatch(l -> l.contains("seeded error")));
		assertTrue(SdkState.Product.SDK.canStart());

		// an error reported for the SDK itself switches it off, and still reaches the server
		ErrorReporter.report("UbeeInitTest", new IllegalStateException("fatal error"));
		waitFor(server, r -> r.method.equals("POST") && r.path.equals("/") && body(r).contains("fatal error"));
		assertFalse(SdkState.Product.SDK.canStart());
	}

	/** The records of a Kinesis PutRecords body, decoded. */
	private static String body(StubServer.Request request) {
		StringBuilder records = new StringBuilder();
		try {
			JSONArray array = new JSONObject(request.bodyText()).getJSONArray("Records");
			for (int i = 0; i < array.length(); i++) {
				records.append(new String(Base64.getDecoder().decode(array.getJSONObject(i).getString("Data")), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			return "";
		}
		return records.toString();
	}

	private static void waitFor(StubServer server, Predicate<StubServer.Request> match) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			if (server.getRequests().stream().anyMatch(match)) {
				return;
			}
			Thread.sleep(50);
		}
		StringBuilder seen = new StringBuilder();
		server.getRequests().forEach(r -> seen.append(r.method).append(' ').append(r.path).append(", "));
		throw new AssertionError("not requested; seen: " + seen);
	}
}
