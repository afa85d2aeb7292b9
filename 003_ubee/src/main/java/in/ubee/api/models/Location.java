/*
 * Location model in two forms. One form is indoor map coordinates (x, y, floor, match, retail id),
 * filled from JSON or the five-value constructor. The other is a geographic form with latitude,
 * longitude and device fields. distanceTo picks planar or geographic distance by which fields are
 * set.
 */
package in.ubee.api.models;

import android.graphics.PointF;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends JsonModel {
	
	private static final long serialVersionUID = -552705204095270197L;

	@ConfigKey(value="x")
	private Float x;
	
	@ConfigKey(value="y")
	private Float y;
	
	@ConfigKey(value="z")
	private Integer floor;
	
	@ConfigKey(value="precision")
	private Double match;
	
	@ConfigKey(value="retail_id")
	private String retailId;

	/**
	 * Set only by the geographic constructor; null after the JSON or map constructors.
	 */
	private Double latitude;
	private Double longitude;
	private float accuracy;
	private double altitude;
	private float speed;
	private String provider;
	private long timestamp;
	private String source;

	public Location(JSONObject object) throws InvalidMappingException {
		// Fields are filled through their ConfigKey annotations; a failed mapping throws
		// InvalidMappingException.
		parseFromJSON(object);
	}
	
	public Location(float x, float y, int floor, double match, String retailId) {
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.match = match;
		this.retailId = retailId;
	}

	/**
	 * A device or server location (newer family); x, y, floor, match and retailId stay null.
	 */
	public Location(Double latitude, Double longitude, float accuracy, double altitude, float speed,
			String provider, long timestamp, String source) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.altitude = altitude;
		this.speed = speed;
		this.provider = provider;
		this.timestamp = timestamp;
		this.source = source;
	}

	/**
	 * The locations of a list message: {"goals": [{"x": .., "y": .., "z": .., "retail_id": ..}, ..]}.
	 */
	public static List<Location> parseListFromJSON(JSONObject json) throws JSONException, InvalidMappingException {
		// Throws JSONException if "goals" is missing or not an array. An empty array gives an
		// empty list. One element that fails mapping aborts the whole list.
		JSONArray array = json.getJSONArray("goals");
		List<Location> locations = new ArrayList<Location>();
		for (int i = 0; i < array.length(); i++) {
			locations.add(new Location(array.getJSONObject(i)));
		}
		return locations;
	}

	/**
	 * The distance in meters: on the map when both have x and y, else between the coordinates.
	 */
	public double distanceTo(Location other) {
		if (x != null && y != null && other.x != null && other.y != null) {
			// Map distance, for example (3, 4) to (0, 0) gives 5.
			return Math.hypot(x - other.x, y - other.y);
		}
		float[] result = new float[1];
		// Reached when either side lacks x or y. Both then need latitude and longitude, because a
		// null Double fails on unboxing.
		android.location.Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result);
		// distanceBetween writes the distance into the first array element.
		return result[0];
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public String getProvider() {
		return provider;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getSource() {
		return source;
	}

	public Float getX() {
		return this.x;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public Float getY() {
		return this.y;
	}

	public void setY(Float y) {
		this.y = y;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer z) {
		this.floor = z;
	}

	public Double getMatch() {
		return this.match;
	}

	public void setMatch(Double precision) {
		this.match = precision;
	}

	public String getRetailId() {
		return this.retailId;
	}

	public void setRetailId(String retailId) {
		this.retailId = retailId;
	}

	public PointF getPoint() {
		// Unboxes x and y, so both must be set.
		return new PointF(this.x, this.y);
	}
}
