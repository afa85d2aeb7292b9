/*
 * Takes one location sample. It runs a Wi-Fi scan and, optionally, a GPS fix in parallel on a
 * two-thread pool, waits for both, and packs the results with the device id, a timestamp and the
 * provider id into a LocationReport. A failure in either task is recorded as an unavailability
 * reason in the report rather than thrown.
 */
package in.ubee.obfuscated;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.models.LocationReport;
import in.ubee.models.LocationUnavailableReason;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LocationSampler {

	
	private static final String tag = LocationSampler.class.getSimpleName();

	/**
	 * Two threads let the Wi-Fi and GPS tasks of one sample run at the same time.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Package-private so that WifiTask and GpsTask can reach the scanners through the sampler.
	 */
	final WifiScanner wifiScanner;
	final GpsScanner gpsScanner;


	private final String provider;

	private String deviceId;

	private WifiTask wifiTask;

	private GpsTask gpsTask;

	public LocationSampler(String provider) {
		this.wifiScanner = new WifiScanner();
		this.gpsScanner = new GpsScanner();
		this.provider = provider;
	}

	
	public LocationReport sample(Context context, LocationSettings settings, boolean considerGps){
		List<ScanResult> scanResults = null;
		Location location = null;
		LocationReport data = new LocationReport();

		this.wifiTask = new WifiTask(this, context, settings);
		Future<List<ScanResult>> scanResultTask = executor.submit(wifiTask);

		Future<Location> locationTask = null;
		if (considerGps) {
			this.gpsTask = new GpsTask(this, context, settings);
			locationTask = executor.submit(gpsTask);
		}

		try {
			// get blocks with no timeout, so a sample takes as long as its slower task. A null
			// result leaves the Wi-Fi scans unset without adding an unavailability reason.
			scanResults = scanResultTask.get();
			if(scanResults != null){
				data.setWifiScans(scanResults);
			} 

		} catch (Exception e) {
			data.addUnavailableReason(LocationUnavailableReason.WIFI_UNAVAILABLE);
			ErrorLogger.logMessage(tag, "Wifi unavailable");
		}
		if (considerGps) {
			try {
				// A null location from the task is still set on the report.
				location = locationTask.get();
				data.setLocation(location);
			} catch (Exception e) {
				data.addUnavailableReason(LocationUnavailableReason.GPS_UNAVAILABLE);
				ErrorLogger.logMessage(tag, "GPS unavailable " + e.getStackTrace()[0]);
			}
		}

		data.setUserMac(getDeviceId(context));
		// The timestamp is taken after both tasks finish. LocationThread compares these timestamps
		// to decide whether a report is new.
		data.setTimestamp(System.currentTimeMillis());
		data.setAppId(provider);
		return data;
	}

	/**
	 * The device id is looked up once and cached for later samples.
	 */
	private String getDeviceId(Context context) {
		if (deviceId == null) {
			deviceId = AppConfig.getDeviceId(context);
		}
		return deviceId;
	}

}
