/*
 * Receives a platform location with its fix time, or null and zero when none is known.
 */
package in.ubee.private_;

import android.location.Location;

public interface TimedLocationListener {
    void onLocation(Location location, long timestamp);
}
