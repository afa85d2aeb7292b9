/*
 * Receives located results, a stop notice, and uncaught errors through the inherited exception
 * handler.
 */
package in.ubee.private_;

import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;

public interface LocationCallback extends Thread.UncaughtExceptionHandler {

    public void onLocated(GeofenceRequestParams result, LocationData data, LocationUpdate locationUpdate);

    public void onStopped();
}
