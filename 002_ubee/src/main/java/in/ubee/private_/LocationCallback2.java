package in.ubee.private_;

import android.location.Location;

/**
 * Callback interface for location receiving SystemLocationProvider.
 */
public interface LocationCallback2 {
    /**
     * Called whenever the location provider has a new location or a null location.
     *
     * @param location The location as reported by the system, or null on null result.
     * @param time     The time of the location fix, or 0 when there is no location.
     */
    void onLocationUpdate(Location location, long time);
}
