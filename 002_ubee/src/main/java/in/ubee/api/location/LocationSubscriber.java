package in.ubee.api.location;

import android.os.Bundle;

import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationUpdate;
import in.ubee.private_.LocationSource;

/**
 * Receives routed location results. getLocationType and getExtras describe what the subscriber
 * wants.
 */
public interface LocationSubscriber {
    void onLocationReceived(GeofenceRequestParams location, LocationUpdate data);

    LocationSource getLocationType();

    Bundle getExtras();
}
