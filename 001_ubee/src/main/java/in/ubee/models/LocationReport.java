/*
 * Collects one location sample: optional coordinates with accuracy, Wi-Fi measures built from scan
 * results, app and device identifiers, a timestamp, and the reasons a source was unavailable.
 * hasWifiScans, hasLocation and hasAnyData report what the sample holds. The static toJson wraps a
 * list of reports under the locations_data key through JsonUtils.
 */
package in.ubee.models;

import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;
import in.ubee.obfuscated.JsonUtils;
import in.ubee.obfuscated.WifiMeasure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocationReport extends JsonModel{

	@ConfigKey(key="app_id")
	private String appId;
	
	@ConfigKey(key="user_mac")
	private String userMac;

	@ConfigKey(key="measures")
	private List<WifiMeasure> measures = new ArrayList<WifiMeasure>();

	@ConfigKey(key="lat")
	private Double latitude;

	@ConfigKey(key="lng")
	private Double longitude;

	@ConfigKey(key="accuracy")
	private Float accuracy;

	@ConfigKey(key="ts")
	private long timestamp;

	/**
	 * This has no ConfigKey key, so the reasons are not part of the JSON mapping.
	 */
	private List<LocationUnavailableReason> unavailableReasons = new ArrayList<LocationUnavailableReason>();

	public static JSONObject toJson(List<LocationReport> data) throws InvalidMappingException {
		return JsonUtils.toJson(data, "locations_data");

	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public void setUserMac(String userMac) {
		this.userMac = userMac;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public List<WifiMeasure> getMeasures() {
		return measures;
	}

	/**
	 * This replaces the stored measures instead of appending to them, and each scan result becomes
	 * one WifiMeasure. A null list throws NullPointerException at the loop, after the old measures
	 * have already been cleared.
	 */
	public void setWifiScans(List<ScanResult> measures) {
		this.measures.clear();
		for(ScanResult scanResult : measures){
			this.measures.add(new WifiMeasure(scanResult));
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * A null Long throws NullPointerException when it is unboxed into the primitive field.
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean hasWifiScans() {
		return this.getMeasures() != null && this.getMeasures().size() > 0;
	}

	/**
	 * A location counts only when all three values are set; setLocation always sets all three
	 * together.
	 */
	public boolean hasLocation() {
		return latitude != null && longitude != null && accuracy != null; 
	}

	public boolean hasAnyData() {
		return this.hasWifiScans() || this.hasLocation();
	}

	/**
	 * Accuracy is boxed from the float that Location returns, so hasLocation is true after this
	 * call.
	 */
	public void setLocation(Location location) {
		this.setLatitude(location.getLatitude());
		this.setLongitude(location.getLongitude());
		this.setAccuracy(location.getAccuracy());
	}

	public List<LocationUnavailableReason> getUnavailableReasons() {
		return unavailableReasons;
	}

	/**
	 * Additions are synchronized on this report; the list is not checked, so duplicate reasons are
	 * kept.
	 */
	public synchronized void addUnavailableReason(LocationUnavailableReason reason) {
		this.unavailableReasons.add(reason);
	}

}
