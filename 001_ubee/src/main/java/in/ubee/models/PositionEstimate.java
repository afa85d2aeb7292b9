/*
 * Holds a position parsed from JSON: floats x and y, an integer z, a precision, a retail
 * identifier, latitude, longitude and a timestamp. The numeric getters return zero for a missing
 * value, so callers check hasPrecision or hasRetailId, and isUsable needs at least one of them.
 * toJson writes back only the set location fields, never precision or the timestamp. Equality
 * allows precisions up to 10 apart but requires every other compared field to match exactly;
 * latitude, longitude and timestamp are ignored.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionEstimate extends JsonModel {

	@ConfigKey(key = "x")
	private Float x;

	@ConfigKey(key = "y")
	private Float y;

	@ConfigKey(key = "z")
	private Integer z;

	@ConfigKey(key = "precision")
	private Double precision;

	@ConfigKey(key = "retail_id")
	private String retailId;

	@ConfigKey(key = "ts")
	private long timestamp;

	@ConfigKey(key = "lat")
	private Double latitude;

	@ConfigKey(key = "lng")
	private Double longitude;

	public PositionEstimate() {
		super();
	}

	public PositionEstimate(JSONObject json) throws InvalidMappingException {
		super();
		this.parseFromJSON(json);
	}

	public float getX() {
		// A missing x reads as 0, which looks the same as a real 0; toJson checks the field
		// itself, not this getter.
		return this.x != null ? this.x : 0;
	}

	public float getY() {
		return this.y != null ? this.y : 0;
	}

	public int getZ() {
		return this.z != null ? this.z : 0;
	}

	public double getPrecision() {
		return precision != null ? this.precision : 0;
	}

	/**
	 * Keys are written only for non-null fields, so an estimate with nothing set yields an empty
	 * object.
	 */
	public JSONObject toJson() throws InvalidMappingException{
		JSONObject ret = new JSONObject();

		try{
			if (this.x != null){
				ret.put("x", this.getX());
			}
			if (this.y != null){
				ret.put("y", this.getY());
			}
			if (this.z != null){
				ret.put("z", this.getZ());
			}
			if (this.getRetailId() != null){
				ret.put("retail_id", this.getRetailId());
			}
			if (this.getLatitude() != null){
				ret.put("lat", this.getLatitude());
			}
			if (this.getLongitude() != null){
				ret.put("lng", this.getLongitude());
			}

		}catch(JSONException exception){
			// The JSONException's stack trace is copied onto the new exception, but the
			// JSONException is not attached as its cause.
			InvalidMappingException parseException = new InvalidMappingException("Invalid json mapping");
			parseException.setStackTrace(exception.getStackTrace());
			throw parseException;
		}

		return ret;
	}

	@Override
	public String toString() {
		// Unset fields print as the word null.
		return this.z + " : " + this.x + ", " + this.y + " -> "
				+ this.precision;
	}

	public String getRetailId() {
		return retailId;
	}

	public void setTimestamp(long ts) {
		this.timestamp = ts;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public boolean hasPrecision() {
		return this.precision != null;
	}

	public boolean hasRetailId() {
		return this.getRetailId() != null;
	}

	public boolean isUsable() {
		return this.hasPrecision() || this.hasRetailId();
	}

	/**
	 * Precision adds only 0 or 1 depending on whether it is set, so estimates that equals accepts
	 * as matching still hash alike; for example, precisions 5.0 and 12.0 both add 1.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((z == null) ? 0 : z.hashCode());
		result = prime * result
				+ ((precision == null) ? 0 : 1);
		result = prime * result
				+ ((retailId == null) ? 0 : retailId.hashCode());
		result = prime * result + ((x == null) ? 0 : x.hashCode());
		result = prime * result + ((y == null) ? 0 : y.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PositionEstimate other = (PositionEstimate) obj;
		if (z == null) {
			if (other.z != null)
				return false;
		} else if (!z.equals(other.z))
			return false;
		// Precisions within 10 of each other count as equal
		if (precision == null) {
			// A null precision matches only another null. Otherwise both must be set: for example,
			// 5.0 and 15.0 differ by exactly 10 and match, while 5.0 and 15.5 do not.
			if (other.precision != null)
				return false;
		} else if (other.precision == null
				|| Math.abs(precision - other.precision) > 10)
			return false;
		if (retailId == null) {
			if (other.retailId != null)
				return false;
		} else if (!retailId.equals(other.retailId))
			return false;
		if (x == null) {
			if (other.x != null)
				return false;
		} else if (!x.equals(other.x))
			return false;
		if (y == null) {
			if (other.y != null)
				return false;
		} else if (!y.equals(other.y))
			return false;
		return true;
	}

}
