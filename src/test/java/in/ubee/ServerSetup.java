package in.ubee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import in.ubee.private_.AppContext;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the shared stub server and points the app's meta-data in.ubee.api.SERVER_URL at it. */
public final class ServerSetup {

	private ServerSetup() {
	}

	public static StubServer start() throws Exception {
		StubServer server = StubServer.shared();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		info.applicationInfo.metaData.putString("in.ubee.api.SERVER_URL", server.getUrl());
		AppContext.set(app);
		return server;
	}
}
