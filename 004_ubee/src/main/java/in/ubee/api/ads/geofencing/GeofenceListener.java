/*
 * Callbacks for geofence transitions and visits. getCategory supplies the category that
 * GeofencePreferences stores.
 */
package in.ubee.api.ads.geofencing;

import java.util.ArrayList;

import in.ubee.api.models.LocationFix;

public interface GeofenceListener {

  void onTransition(int transition, ArrayList<SimpleGeofence> triggeredGeofences, LocationFix location);

  void onVisit(ArrayList<SimpleGeofence> triggeredGeofences, LocationFix location);

  String getCategory();
}
