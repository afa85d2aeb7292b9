/*
 * Contract for objects that receive location fixes with their reports and declare their location
 * type and extras.
 */
package in.ubee.api.location;

import android.os.Bundle;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.LocationType;

public interface LocationSubscriber {
    void onLocationReceived(LocationFix location, LocationReport data);

    LocationType getLocationType();

    Bundle getExtras();
}
