/*
 * Builds a LocationRecord by scanning Wi-Fi and, when asked, reading a GPS fix in parallel on a
 * two-thread pool, then stamping the record with the cached user id, the current time and the app
 * key. WifiTask and GpsTask reach the scanner and locator through this class's package-private
 * fields. A failure of either source becomes an unavailable reason on the record rather than an
 * exception.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.models.LocationRecord;
import in.ubee.models.UnavailableReason;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LocationProvider {

	private final String appKey;

	private final static String TAG = LocationProvider.class.getSimpleName();
	final WifiScanner wifiScanner;
	final GpsLocator gpsLocator;
	private GpsTask gpsTask;
	private WifiTask wifiTask;
	private String cachedId;
	private final ExecutorService executor;

	public LocationProvider(String appKey) {
		this.wifiScanner = new WifiScanner();
		this.gpsLocator = new GpsLocator();
		this.executor = Executors.newFixedThreadPool(2);
		this.appKey = appKey;
	}

	public LocationRecord getLocation(Context context, LocationConfig config, boolean computeGps) {
		LocationRecord locationRecord = new LocationRecord();

		wifiTask = new WifiTask(this, context, config);
		Future<List<ScanResult>> futureWifi = this.executor.submit(wifiTask);
		Future<Location> futureLocation = null;
		
		if (computeGps) {
			gpsTask = new GpsTask(this, context, config);
			futureLocation = this.executor.submit(gpsTask);
		}
		
		try {
			// get has no timeout here, so this waits as long as the Wi-Fi task runs.
			List<ScanResult> scans = futureWifi.get();
			// A null scan list leaves the measures unset without adding a reason.
			if (scans != null) {
				
				locationRecord.setMeasures(scans);
			}
		} catch (Exception exc) {
			locationRecord.addUnavailableReason(UnavailableReason.WIFI_UNAVAILABLE);
			Logger.logMessage(TAG, "Wifi unavailable");
		}
		if (computeGps) {
			try {
				Location location = futureLocation.get();
				locationRecord.setFromLocation(location);
			} catch (Exception exc) {
				locationRecord.addUnavailableReason(UnavailableReason.GPS_UNAVAILABLE);
				Logger.logMessage(TAG, "GPS unavailable "+exc.getStackTrace()[0]);
			}
		}
		locationRecord.setUserMac(getCachedId(context));
		// The timestamp is taken after both tasks finish, not when scanning began.
		locationRecord.setTimestamp(Long.valueOf(System.currentTimeMillis()));
		locationRecord.setAppId(appKey);
		return locationRecord;
	}

	private String getCachedId(Context context) {
		// A null id from AppMetadata is not cached, so the lookup repeats on the next call.
		if (cachedId == null) {
			cachedId =  AppMetadata.getUserMac(context);
		}
		return cachedId;
	}
}
