package in.ubee.private_;

import android.content.Context;

import in.ubee.api.location.LocationBroadcasts;

/**
 * Starts the location service in its default (power saving) mode, as the LOCATION product's last
 * step; without the service in the manifest it only warns, as the 1.9 start did.
 */
public final class LocationService2 {

	private LocationService2() {
	}

	public static void start(Context context) {
		if (ApiValidator.hasLocationService(context)) {
			LocationBroadcasts.startPowerSaving(context);
		} else {
			SdkLog.warn("Location Service not found. Did you declared the Location Service in your AndroidManifest file?");
		}
	}
}
