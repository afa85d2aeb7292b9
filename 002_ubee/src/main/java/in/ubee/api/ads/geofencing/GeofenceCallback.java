package in.ubee.api.ads.geofencing;

import in.ubee.api.models.GeofenceRequestParams;

import java.util.ArrayList;

/**
 * Receives the results of geofence updates and requests.
 */
public interface GeofenceCallback {

  /**
   * @return identifier of this callback
   */
  String getIdentifier();

  /**
   * Called after the geofences were updated.
   *
   * @param currentGeofences             list of geofence objects currently being monitored
   * @param updateGeofencesRequestParams original request parameters that initiated this request
   */
  void onGeofencesUpdated(ArrayList<SimpleGeofence> currentGeofences,
                          GeofenceRequestParams updateGeofencesRequestParams);

  /**
   * Called to inform the result of a geofences request.
   *
   * @param resultCode                    value that indicates whether the request was successful or not
   * @param currentGeofences              the current geofences.
   * @param requestGeofencesRequestParams original request parameters that initiated this request
   */
  void onGeofencesRequestResult(int resultCode,
                                ArrayList<SimpleGeofence> currentGeofences,
                                GeofenceRequestParams requestGeofencesRequestParams);
}
