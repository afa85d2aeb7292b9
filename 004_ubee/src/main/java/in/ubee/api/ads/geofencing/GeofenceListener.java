package in.ubee.api.ads.geofencing;

import java.util.ArrayList;

import in.ubee.api.models.LocationFix;

/**
 * Receives geofence events; getCategory supplies the stored category name.
 */
public interface GeofenceListener {

  void notifyTransition(int transition, ArrayList<SimpleGeofence> triggeredGeofences, LocationFix location);

  void notifyVisit(ArrayList<SimpleGeofence> triggeredGeofences, LocationFix location);

  String getCategory();
}
