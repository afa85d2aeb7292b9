/*
 * Callback interface that LocationThread uses to deliver mapped positions with their source
 * report, mapping exceptions, and fatal throwables.
 */
package in.ubee.obfuscated;

import in.ubee.models.LocationReport;
import in.ubee.models.PositionEstimate;

public interface LocationListener {

    public void onLocationResult(PositionEstimate mappedLocation, LocationReport data);
    public void onException(Exception exception);
    public void onThrowable(Throwable tr);
}
