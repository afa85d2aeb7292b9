package in.ubee.private_;

import android.os.Bundle;

import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationResultListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;

/**
 * How LocationRegistry serves one kind of listener: which results count, how the listener is
 * called, and the service mode and request options it asks for.
 */
public interface ResultHandler<T extends LocationResultListener> {

    /**
     * @return the error that the result means for this listener, or null when it is a location
     */
    LocationError checkError(LocationFix fix, LocationReport report);

    void onResult(T listener, LocationFix fix, LocationReport report, Location location);

    void onError(T listener, LocationError error, LocationReport report);

    LocationType getLocationType();

    Bundle getExtras();

    /**
     * @return the immediate-scan flag sent with each location request
     */
    boolean getRequestOptions();
}
