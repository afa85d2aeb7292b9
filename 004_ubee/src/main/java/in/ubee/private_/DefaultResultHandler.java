package in.ubee.private_;

import android.os.Bundle;

import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationMetadata.LocationSourceType;
import in.ubee.api.models.LocationReport;

/**
 * Serves a LocationListener in COARSE mode: an indoor or outdoor fix is a location, anything else
 * an error (taken from the report when it tells why). Calls the listener on the registry's thread.
 */
public class DefaultResultHandler implements ResultHandler<LocationListener> {

    @Override
    public LocationError checkError(LocationFix fix, LocationReport report) {
        if (fix != null && (fix.isIndoor() || fix.isOutdoor())) {
            return null;
        }
        if (report != null) {
            LocationMetadata network = report.getMetadata(LocationSourceType.NETWORK);
            if (network != null && !network.isSuccess()) {
                return LocationError.NETWORK_UNAVAILABLE;
            }
            LocationMetadata server = report.getMetadata(LocationSourceType.UBEE_LOCATION);
            if (server != null && !server.isAuthorized()) {
                return LocationError.UNAUTHORIZED;
            }
        }
        return LocationError.UNAVAILABLE;
    }

    @Override
    public void onResult(LocationListener listener, LocationFix fix, LocationReport report, Location location) {
        listener.onLocationReceived(fix, report);
    }

    @Override
    public void onError(LocationListener listener, LocationError error, LocationReport report) {
        listener.onLocationError(error, report);
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public boolean getRequestOptions() {
        return false;
    }
}
