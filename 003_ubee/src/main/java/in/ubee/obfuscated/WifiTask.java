/*
 * Callable that LocationProvider submits to scan Wi-Fi through its wifiScanner, with or without
 * the configured timeout.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;
import java.util.concurrent.Callable;

class WifiTask implements Callable {

	private final Context context;
	private LocationConfig config;
	final LocationProvider provider;

	public WifiTask(final LocationProvider provider, Context context, LocationConfig config) {
		this.provider = provider;
		this.context = context;
		this.config = config;
	}

	public List<ScanResult> scanWifi() throws Exception {
		List<ScanResult> scanResults;
		long networkScanTimeout = config.getNetworkScanTimeout();
		// A timeout of 0 means no limit. LocationProvider handles the outcomes: an exception adds
		// WIFI_UNAVAILABLE, and a null list leaves the measures unset.
		if (networkScanTimeout == 0) {
			scanResults =  provider.wifiScanner.scan(context);
		}
		else {
			scanResults =  provider.wifiScanner.scan(context, networkScanTimeout);
		}
		return scanResults;
	}
	
	@Override public Object call() throws Exception {
		return scanWifi();
	}
}
