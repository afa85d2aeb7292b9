/*
 * Callable that the sampler's executor runs to get one GPS location from the sampler's GPS
 * scanner, using the timeout and freshness flags from the settings.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.Callable;

class GpsTask implements Callable<Location> {

	final private Context context;
	final private LocationSettings settings;
	final LocationSampler sampler;

	public GpsTask(LocationSampler sampler, Context context,
			LocationSettings settings) {
		this.sampler = sampler;
		this.context = context;
		this.settings = settings;
	}

	@Override
	public Location call() throws Exception {
		return fetchLocation();
	}

	public Location fetchLocation() throws Exception {
		Location fetchedLocation = null;
		long accuracyTimeout = settings.getGpsTimeout();

		boolean getLatestGps = settings.useLatestGps();
		boolean upToDateLocation = settings.requireUpToDateLocation();

		// A zero GPS timeout uses the scanner's one-argument lookup and ignores the latest-GPS and
		// up-to-date flags. Any other value passes all three settings to the scanner. Exceptions
		// reach the Future, where LocationSampler records GPS as unavailable.
		if (accuracyTimeout == 0) {
			fetchedLocation = sampler.gpsScanner.getLocation(context);
		} else {
			fetchedLocation = sampler.gpsScanner.getLocation(context, accuracyTimeout,
					getLatestGps, upToDateLocation);
		}

		return fetchedLocation;
	}
}
