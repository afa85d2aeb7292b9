/*
 * Callable that the sampler's executor runs to collect Wi-Fi scan results through the sampler's
 * Wi-Fi scanner.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;
import java.util.concurrent.Callable;

class WifiTask implements Callable<List<ScanResult>> {

	final private Context context;
	private LocationSettings settings;
	final LocationSampler sampler;

	public WifiTask(LocationSampler sampler, Context context,
			LocationSettings settings) {
		this.sampler = sampler;
		this.context = context;
		this.settings = settings;
	}

	@Override
	public List<ScanResult> call() throws Exception {
		return fetchScanResults();
	}

	public List<ScanResult> fetchScanResults() throws Exception {
		List<ScanResult> scanResults;
		long scanDuration = settings.getWifiScanDuration();
		// A zero scan duration uses the scanner's one-argument scan, and any other value is passed
		// on. Exceptions reach the Future, where LocationSampler marks Wi-Fi as unavailable.
		if (scanDuration == 0) {
			scanResults = sampler.wifiScanner.scan(context);
		} else {
			scanResults = sampler.wifiScanner.scan(context, scanDuration);
		}
		return scanResults;
	}
}
