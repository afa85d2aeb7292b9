/*
 * Remembers a single geocoded address with its coordinate and returns it only for nearby queries;
 * both methods are synchronized so a read never sees a half-written entry.
 */
package in.ubee.private_;

import android.location.Location;
import android.support.annotation.Nullable;

import in.ubee.api.models.GeocodedAddress;

public final class LocationCache {

    private GeocodedAddress location;
    private double latitude;
    private double longitude;

    @Nullable
    public synchronized GeocodedAddress getIfNear(double latitude, double longitude) {
        if (location == null) {
            return null;
        }
        float[] dist = new float[3];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, dist);
        // Location.distanceBetween puts the distance in meters into dist[0], so only queries under
        // 10 m away hit the cache.
        if (dist[0] < 10) {
            return location;
        }
        return null;
    }

    public synchronized void store(GeocodedAddress location, double latitude, double longitude) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
