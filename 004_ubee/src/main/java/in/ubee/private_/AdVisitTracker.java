/*
 * Singleton GeofenceListener for visit tracking, whose enabled flag is read from
 * AdVisitTrackerPrefs. refreshGeofences does its work on a background thread and clears geofences
 * through Geofencing only when tracking is enabled. As a listener it reports the category "cpv".
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.Geofencing;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.LocationFix;

import java.util.ArrayList;

public class AdVisitTracker implements GeofenceListener {

  private static AdVisitTracker INSTANCE;

  /**
   * Creates the single instance under the class lock. The context argument is not read.
   */
  public static AdVisitTracker getInstance(Context context) {

    if (INSTANCE == null) {
      synchronized (AdVisitTracker.class) {
        if (INSTANCE == null) {
          INSTANCE = new AdVisitTracker();
        }
      }
    }
    return INSTANCE;
  }


  private AdVisitTracker() {
  }

  public static boolean isEnabled(Context context) {
    return AdVisitTrackerPrefs.isEnabled(context);
  }

  public static void refreshGeofences(final Context context, Ad2 baseAd) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        // The enabled check runs inside the background task, so it reflects the setting when the
        // task runs, not when refreshGeofences was called.
        if (AdVisitTracker.isEnabled(context)) {
          Geofencing.clearGeofences(context);
        }
      }
    });
  }

  @Override
  public String getCategory() {
    return "cpv";
  }

  @Override
  public void onVisit(ArrayList<SimpleGeofence> geofences, LocationFix fix) {

  }

  @Override
  public void onTransition(int transition, ArrayList<SimpleGeofence> geofences, LocationFix fix) {

  }
}
