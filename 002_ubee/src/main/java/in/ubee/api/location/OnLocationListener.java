package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Receives the locations of 002's location requests (UbeeSdk), or why there is none.
 */
public interface OnLocationListener {

    void onLocationChanged(Location location);

    void onError(LocationError error);
}
