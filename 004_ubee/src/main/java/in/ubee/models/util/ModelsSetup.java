package in.ubee.models.util;

import android.content.Context;

/**
 * The SDK version that {@link PersistentModel}s store with their data.
 */
public final class ModelsSetup {

	private static int sdkVersion;

	private ModelsSetup() {
	}

	public static void init(Context context, int version) {
		sdkVersion = version;
	}

	public static int getSdkVersion() {
		return sdkVersion;
	}
}
