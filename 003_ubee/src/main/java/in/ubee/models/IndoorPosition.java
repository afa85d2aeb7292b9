/*
 * Holds one indoor position (x, y, z, precision, retail id, timestamp, latitude and longitude),
 * filled from JSON by the inherited parseFromJSON and written back by toJson. Wrapper-typed fields
 * stay null when a key is absent, so the getters can fall back to 0 while toJson skips the key.
 * equals and hashCode compare only z, precision, retail id, x and y, and they ignore the timestamp
 * and the latitude and longitude.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class IndoorPosition extends JsonModel {

    @ConfigKey(value = "x")
    private Float x;

    @ConfigKey(value = "y")
    private Float y;

    @ConfigKey(value = "z")
    private Integer z;

    @ConfigKey(value = "precision")
    private Double precision;

    @ConfigKey(value = "retail_id")
    private String retailId;

    /**
     * A primitive long, so it reads 0 when never set; toJson never writes it.
     */
    @ConfigKey(value = "ts")
    private long timestamp;

    @ConfigKey(value = "lat")
    private Double latitude;

    @ConfigKey(value = "lng")
    private Double longitude;

    public IndoorPosition() {
    }

    /**
     * Any InvalidMappingException from parseFromJSON reaches the caller, unlike RetailMap's JSON
     * constructor, which swallows it.
     */
    public IndoorPosition(JSONObject jsonObject) throws InvalidMappingException {
        parseFromJSON(jsonObject);
    }

    public float getX() {
        // The coordinate getters return 0 for an absent field, so a missing x and a real 0 look
        // alike here; only the null checks in toJson and hasPrecision tell them apart.
        return x != null ? x.floatValue() : 0;
    }

    public float getY() {
        return y != null ? y.floatValue() : 0;
    }

    public int getZ() {
        return z != null ? z.intValue() : 0;
    }

    public double getPrecision() {
        return precision != null ? precision.doubleValue() : 0;
    }

    /**
     * Writes only non-null fields, and never precision or the timestamp. For example, x=1.5,
     * y=null, z=2 and no retail id gives {"x":1.5,"z":2}.
     */
    public JSONObject toJson() throws InvalidMappingException {
        JSONObject jsonObject = new JSONObject();
        try {
            if (x != null) {
                jsonObject.put("x", getX());
            }

            if (y != null) {
                jsonObject.put("y", getY());
            }

            if (z != null) {
                jsonObject.put("z", getZ());
            }
            
            if(getRetailId() != null) {
            	jsonObject.put("retail_id", getRetailId());
            }
            
            if(getLatitude() != null) {
            	jsonObject.put("lat", getLatitude());
            }
            
            if(getLongitude() != null) {
            	jsonObject.put("lng", getLongitude());
            }
            
            return jsonObject;
        } catch (JSONException e) {
            InvalidMappingException ime = new InvalidMappingException("Invalid json mapping");
            ime.setStackTrace(e.getStackTrace());
            throw ime;
        }
    }

    @Override
    public String toString() {
        // Uses the raw wrapper fields, so absent values print as "null" rather than 0.
        return z + " : " + x + ", " + y + " -> " + precision;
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
        return precision != null;
    }

    public boolean hasRetailId() {
        return getRetailId() != null;
    }

    public boolean hasLocationHint() {
        return hasPrecision() || hasRetailId();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((z == null) ? 0 : z.hashCode());
        // Only whether precision is present feeds the hash, not its value, because equals treats
        // precisions within 10 of each other as equal; hashing the value would give such equal
        // objects different hashes.
        result = prime * result + ((precision == null) ? 0 : 1);
        result = prime * result + ((retailId == null) ? 0 : retailId.hashCode());
        result = prime * result + ((x == null) ? 0 : x.hashCode());
        result = prime * result + ((y == null) ? 0 : y.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IndoorPosition other = (IndoorPosition) obj;
        if (z == null) {
            if (other.z != null) {
                return false;
            }
        } else if (!z.equals(other.z)) {
            return false;
        }
        if (precision == null) {
            if (other.precision != null) {
                return false;
            }
        // precisions that differ by at most 10 count as equal
        } else if (other.precision == null || Math.abs(precision - other.precision) > 10) {
            // For example, 5 and 14 differ by 9 and match, while 5 and 16 differ by 11 and do not.
            // The match is not transitive: 0 matches 10 and 10 matches 20, but 0 does not match
            // 20.
            return false;
        }
        if (retailId == null) {
            if (other.retailId != null) {
                return false;
            }
        } else if (!retailId.equals(other.retailId)) {
            return false;
        }
        if (x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!x.equals(other.x)) {
            return false;
        }
        if (y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!y.equals(other.y)) {
            return false;
        }
        return true;
    }

}
