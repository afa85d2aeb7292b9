package in.ubee.api.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.ModelBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location result: the outdoor coordinates, and inside a known retail its map position. Built
 * from the locate endpoint's JSON answer (the same keys are used to persist it).
 */
public class LocationFix extends ModelBase {

    private static final long serialVersionUID = 1L;

    @JsonField(name = "lat")
    private Double latitude;

    @JsonField(name = "lng")
    private Double longitude;

    @JsonField(name = "accuracy")
    private float accuracy;

    @JsonField(name = "altitude")
    private double altitude;

    @JsonField(name = "speed")
    private float speed;

    @JsonField(name = "provider")
    private String provider;

    @JsonField(name = "source")
    private String source;

    @JsonField(name = "ts")
    private long timestamp;

    @JsonField(name = "retail_id")
    private String retailId;

    @JsonField(name = "map_id")
    private String mapId;

    @JsonField(name = "x")
    private float x;

    @JsonField(name = "y")
    private float y;

    @JsonField(name = "z")
    private int level;

    @JsonField(name = "precision")
    private double confidence;

    @JsonField(name = "distance")
    private double distance;

    @JsonField(name = "address")
    private GeocodedAddress address = new GeocodedAddress();

    /** The server asks for crowdsourcing logs of this fix's retail. */
    @JsonField(name = "crowdsourcing_needed")
    private boolean crowdSourcingNeeded;

    private float bearing;
    private boolean levelReady;
    private final long updateTime = System.currentTimeMillis();

    public LocationFix() {
    }

    public LocationFix(JSONObject json) throws InvalidMappingException, JSONException {
        parseFromJSON(json);
        if (address == null) {
            address = new GeocodedAddress();
        }
    }

    @Override
    public JSONObject parseToJSON() {
        try {
            return super.parseToJSON();
        } catch (InvalidMappingException e) {
            return new JSONObject();
        }
    }

    /** Adds the fix to a request body under "location" (as the geofence request sends it). */
    public void writeTo(JSONObject json) throws JSONException {
        json.put("location", parseToJSON());
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    public boolean hasAddress() {
        return address.getCountry() != null || address.getState() != null
            || address.getCity() != null || address.getStreet() != null;
    }

    public boolean hasRetail() {
        return retailId != null;
    }

    public boolean isValid() {
        return hasLocation() || hasRetail();
    }

    /** Inside a known retail, with a position on one of its maps. */
    public boolean isIndoor() {
        return retailId != null && mapId != null;
    }

    public boolean isOutdoor() {
        return hasLocation() && !isIndoor();
    }

    public boolean isKnownRetail() {
        return hasRetail();
    }

    /** In a retail, where geofencing tracks visits (the polling rate inside its geofences). */
    public boolean isVisitTracked() {
        return isKnownRetail();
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

    public String getSource() {
        return source;
    }

    /** When the location was measured (wall-clock ms). */
    public long getTimestamp() {
        return timestamp;
    }

    /** When this result was made (wall-clock ms). */
    public long getUpdateTime() {
        return updateTime;
    }

    public String getRetailId() {
        return retailId;
    }

    public String getMapId() {
        return mapId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getLevel() {
        return level;
    }

    public double getConfidence() {
        return confidence;
    }

    public double getDistance() {
        return distance;
    }

    public float getBearing() {
        return bearing;
    }

    public boolean isLevelReady() {
        return levelReady;
    }

    /** Never null: an empty address when none is known. */
    public GeocodedAddress getAddress() {
        return address;
    }

    public void setAddress(GeocodedAddress address) {
        this.address = address != null ? address : new GeocodedAddress();
    }

    /** Takes the coordinates of a device (GPS or network) location. */
    public void setLocation(android.location.Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        altitude = location.getAltitude();
        speed = location.getSpeed();
        provider = location.getProvider();
        timestamp = location.getTime();
    }

    public void setPosition(float x, float y, int level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    public void setLevelReady(boolean levelReady) {
        this.levelReady = levelReady;
    }

    public boolean isCrowdSourcingNeeded() {
        return crowdSourcingNeeded;
    }

    public void setCrowdSourcingNeeded(boolean crowdSourcingNeeded) {
        this.crowdSourcingNeeded = crowdSourcingNeeded;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /** Copies the location (coordinates and indoor position) into another fix. */
    public void copyLocationTo(LocationFix fix) {
        fix.latitude = latitude;
        fix.longitude = longitude;
        fix.accuracy = accuracy;
        fix.altitude = altitude;
        fix.speed = speed;
        fix.provider = provider;
        fix.source = source;
        fix.timestamp = timestamp;
        fix.retailId = retailId;
        fix.mapId = mapId;
        fix.x = x;
        fix.y = y;
        fix.level = level;
        fix.confidence = confidence;
        fix.distance = distance;
    }

    public void copyAddressTo(LocationFix fix) {
        fix.address = address;
    }

    public Location toLocation() {
        Location location = new Location(latitude, longitude, accuracy, altitude, speed, provider, timestamp, source);
        if (isIndoor()) {
            location.setX(x);
            location.setY(y);
            location.setFloor(level);
            location.setMatch(confidence);
            location.setRetailId(retailId);
        }
        return location;
    }

    /** The position on the retail's map. */
    public Location getIndoorLocation() {
        return new Location(x, y, level, confidence, retailId);
    }
}
