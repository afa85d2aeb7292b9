package in.ubee.api.models;

import java.io.Serializable;

/**
 * How one source of a location request went: whether it succeeded, when, and how long it took.
 */
public class LocationMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum LocationSourceType {
        UBEE_SERVICE, UBEE_LOCATION, GPS, WIFI, NETWORK, GEOCODE, DEAD_RECKONING
    }

    private final LocationSourceType type;
    private boolean success;
    private boolean authorized;
    private long timestamp;
    private long duration;

    public LocationMetadata(LocationSourceType type) {
        this.type = type;
    }

    public LocationSourceType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
