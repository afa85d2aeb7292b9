package in.ubee.api.maps;

import android.content.Context;

import in.ubee.api.location.ListenerLocationSource;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.LocationCacheManager;
import in.ubee.private_.LocationType;

/**
 * The maps location listeners of UbeeSdk: asks for FINE location, and only an indoor fix (a
 * position on a retail's map) is a location, given with that position; any other result is
 * reported as UNAVAILABLE.
 */
public class MapsManager extends ListenerLocationSource {

    public MapsManager(Context context) {
        super(context);
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.FINE;
    }

    @Override
    public void requestLocation(Context context, OnLocationListener listener, boolean oneShot) {
        LocationFix location = LocationCacheManager.getCached(context);
        if (oneShot && location.hasLocation() && location.isIndoor()) {
            listener.onLocationChanged(location.toLocation());
        } else {
            registerListener(context, listener, oneShot);
        }
    }

    @Override
    public void onLocationReceived(LocationFix location, LocationReport data) {
        if (location != null && location.isIndoor()) {
            notifyLocation(location.toLocation());
        } else {
            notifyError(LocationError.UNAVAILABLE);
        }
    }
}
