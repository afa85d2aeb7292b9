package in.ubee.obfuscated;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import in.ubee.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Points the older family at the shared stub server through the meta-data the host app sets.
 */
public final class OlderServer {

    public static StubServer point() throws Exception {
        StubServer server = StubServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("in.ubee.api.SERVER_URL", server.getUrl());
        return server;
    }
}
