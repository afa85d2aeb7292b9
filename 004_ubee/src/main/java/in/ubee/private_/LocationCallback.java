/*
 * Receives a lookup's fix together with its request and report; failures arrive through the
 * inherited uncaught-exception handler.
 */
package in.ubee.private_;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

public interface LocationCallback extends Thread.UncaughtExceptionHandler {
    void onLocation(LocationFix location, LocationRequest request, LocationReport report);
    void onFinished();
}
