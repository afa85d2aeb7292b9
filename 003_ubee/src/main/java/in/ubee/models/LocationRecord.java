/*
 * Collects one location sample: app id, user mac, optional latitude, longitude and accuracy, a
 * timestamp, Wi-Fi measures converted from Android ScanResults, and the reasons a source was
 * unavailable. The static toJson wraps a whole list of records under "locations_data". hasAnyData
 * is true when the record has measures or a complete position.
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

public class LocationRecord extends JsonModel {

    @ConfigKey(value = "app_id")
    private String appId;

    @ConfigKey(value = "user_mac")
    private String userMac;

    @ConfigKey(value = "lat")
    private Double latitude;

    @ConfigKey(value = "lng")
    private Double longitude;
    
    @ConfigKey(value = "accuracy")
    private Float accuracy;

    @ConfigKey(value = "ts")
    private long timestamp;

    @ConfigKey(value = "measures")
    private List<WifiMeasure> measures = new ArrayList<WifiMeasure>();

    /**
     * Unlike the other fields it carries no ConfigKey and is filled only through
     * addUnavailableReason.
     */
    private List<UnavailableReason> unavailableReasons = new ArrayList<UnavailableReason>();
    
    public static JSONObject toJson(List<LocationRecord> records) throws InvalidMappingException {
    	return JsonUtils.toJson(records, "locations_data");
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
     * Replaces the current measures rather than appending, wrapping each ScanResult in a
     * WifiMeasure; the passed list itself is not kept.
     */
    public void setMeasures(List<ScanResult> measures) {
        this.measures.clear();
        for (ScanResult measure : measures) {
            this.measures.add(new WifiMeasure(measure));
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
     * Unboxes into the primitive field, so passing null throws a NullPointerException.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setAccuracy(float accuracy) {
    	this.accuracy = accuracy;
    }

    public boolean hasMeasures() {
        return getMeasures() != null && getMeasures().size() > 0;
    }
    
    /**
     * All three values are needed; setFromLocation sets them together from one Android Location.
     */
    public boolean hasPosition() {
        return latitude != null && longitude != null && accuracy != null;
    }
    
    public boolean hasAnyData() {
        return hasMeasures() || hasPosition();
    }

	public void setFromLocation(Location location) {
		setLatitude(location.getLatitude());
    	setLongitude(location.getLongitude());
    	setAccuracy(location.getAccuracy());
	}
    
    public List<UnavailableReason> getUnavailableReasons() {
        return this.unavailableReasons;
    }
    
    /**
     * Adding is synchronized, but getUnavailableReasons returns the same live list without
     * locking.
     */
    public synchronized void addUnavailableReason(UnavailableReason reason) {
    	this.unavailableReasons.add(reason);
    }

}
