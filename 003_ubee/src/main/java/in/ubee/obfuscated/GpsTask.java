/*
 * Callable that LocationProvider submits to its executor to obtain one device Location through the
 * provider's gpsLocator, choosing the timed or untimed lookup from LocationConfig.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.Callable;

class GpsTask implements Callable {

	private final Context context;
	private final LocationConfig config;
	final LocationProvider provider;

	public GpsTask(final LocationProvider provider, Context context, LocationConfig config) {
		this.provider = provider;
		this.context = context;
		this.config = config;
	}

	public Location fetchLocation() throws Exception {
		Location location = null;
		long gpsScanTimeout = config.getGpsScanTimeout();

		boolean useGpsProvider =  config.isUseGpsProvider();
		boolean useNetworkProvider = config.isUseNetworkProvider();
		
		// A timeout of 0 means no limit: the plain lookup runs and the two provider flags are not
		// used, since only the timed call takes them.
		if (gpsScanTimeout == 0) {
			location =  provider.gpsLocator.getLocation(context);
		}
		else {
			location =  provider.gpsLocator.getLocationWithTimeout(context, gpsScanTimeout, useGpsProvider, useNetworkProvider);
		}
		
		return location;
	}
	

	@Override public Object call() throws Exception {
		return fetchLocation();
	}
}
