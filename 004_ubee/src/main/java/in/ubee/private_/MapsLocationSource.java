package in.ubee.private_;

import in.ubee.api.location.LocationError;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

/**
 * The host app's maps location requests (Ubee.requestMapsLocation and its updates): only an indoor
 * fix (a position on a retail's map) is a location, and the service tracks in FINE mode.
 */
public class MapsLocationSource extends DefaultLocationSource {

    @Override
    public LocationError checkError(LocationFix fix, LocationReport report) {
        LocationError error = super.checkError(fix, report);
        return error == null && !fix.isIndoor() ? LocationError.UNAVAILABLE : error;
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.FINE;
    }
}
