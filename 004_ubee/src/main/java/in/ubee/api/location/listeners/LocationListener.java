package in.ubee.api.location.listeners;

import in.ubee.api.location.LocationError;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

/**
 * Receives the fixes, or the errors, of a location request.
 */
public interface LocationListener extends LocationResultListener {

    void onLocationReceived(LocationFix location, LocationReport report);

    void onLocationError(LocationError error, LocationReport report);
}
