package in.ubee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.private_.AppContext;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the shared stub server and points the app's meta-data in.ubee.api.SERVER_URL at it. */
public final class ServerSetup {

	private ServerSetup() {
	}

	public static StubServer start() throws Exception {
		StubServer server = StubServer.shared();
		metaData().putString("in.ubee.api.SERVER_URL", server.getUrl());
		AppContext.set(RuntimeEnvironment.getApplication());
		return server;
	}

	/** The app's manifest meta-data, which a test may add to before the SDK starts. */
	public static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		return info.applicationInfo.metaData;
	}

	/**
	 * Starts the server, grants the manifest's permissions and starts the SDK as a host does: options
	 * with the test ads and maps keys, then Ubee.init (which configures once per process).
	 */
	public static StubServer init() throws Exception {
		StubServer server = start();
		Application app = RuntimeEnvironment.getApplication();
		grantPermissions(app);
		UbeeOptions options = UbeeOptions.getInstance(app);
		options.setAdsKey("ads-key", "ads-secret");
		options.setMapsKey("maps-key", "maps-secret");
		Ubee.init(app, options);
		return server;
	}

	/** Grants the permissions that the manifest asks for, as an install does. */
	public static void grantPermissions(Application app) throws Exception {
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Idles the main looper until the condition holds, for 10 s at most; a timeout names what was seen. */
	public static void waitFor(BooleanSupplier condition, Supplier<?> seen) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out " + seen.get(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
