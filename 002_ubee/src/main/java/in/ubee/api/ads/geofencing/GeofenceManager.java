/*
 * Offers static entry points for geofencing, and each one only posts a Runnable to
 * DatabaseExecutor, so the calling thread just queues the work. Inside the Runnable,
 * isGeofencingAvailable is checked first. Only when it returns true is the request passed to the
 * object from GeofencingManager.getInstance; otherwise the call does nothing. The availability
 * result is cached in a static field after it is first computed, so later calls skip the Play
 * Services and permission checks.
 */
package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.private_.DatabaseExecutor;
import in.ubee.private_.LogHelper;
import in.ubee.private_.PermissionUtils;
import in.ubee.private_.PlayServicesChecker;

import java.util.ArrayList;

/**
 * Entry points of the geofencing feature. Each call is run through the executor and only takes effect
 * when geofencing is available.
 */
public class GeofenceManager {

  /**
   * Passes the whole list to refreshGeofences, while registerListener adds a single listener
   * through addListener.
   */
  public static void registerListeners(final Context context, final ArrayList<GeofenceCallback> listeners) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).refreshGeofences(listeners);
      }
    });
  }

  /**
   * Registers a listener for geofence updates.
   */
  public static void registerListener(final Context context, final GeofenceCallback geofenceCallback) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).addListener(geofenceCallback);
      }
    });
  }

  /**
   * Unregisters a listener of geofence updates.
   */
  public static void unregisterListener(final Context context, final GeofenceCallback callback) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).removeListener(callback);
      }
    });
  }

  /**
   * Starts the geofencing workflow.
   */
  public static void startGeofencing(final Context context) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).start();
      }
    });
  }

  /**
   * Handles the geofences expiration.
   */
  public static void stopGeofencing(final Context context) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Forwards to onExpirationAlarm.
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).onExpirationAlarm();
      }
    });
  }

  public static void handleAlarmExtras(final Context context, final Bundle extras) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Passes the Bundle to onSleepAlarm exactly as received.
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).onSleepAlarm(extras);
      }
    });
  }

  /**
   * Handles an incoming geofence event intent.
   */
  public static void handleIntent(final Context context, final Intent intent) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).onGeofenceEvent(intent);
      }
    });
  }

  public static void refreshGeofences(final Context context, final Bundle extras) {
    DatabaseExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Forwards to onPollingAlarm.
        if (isGeofencingAvailable(context)) GeofencingManager.getInstance(context).onPollingAlarm();
      }
    });
  }

  /**
   * Null means the value has not been computed yet. Once it is set to true or false it keeps that
   * value for the life of the process, so a permission granted later is only seen after a restart.
   */
  private static Boolean geofencingAvailable = null;
  private static final String TAG = LogHelper.tagFor(GeofenceManager.class);

  public static boolean isGeofencingAvailable(Context context) {
    // The module switch is read on every call, before the cache, so disabling geofencing takes
    // effect even after a cached true.
    if (!SdkConfig.SdkModule.GEOFENCING.isEnabled()) return false;

    if (geofencingAvailable != null) {
      return geofencingAvailable.booleanValue();
    }

    // Example: if Play Services is present but ACCESS_FINE_LOCATION is missing, a warning is
    // logged when debugLogging is set, and the code then falls through and caches false.
    if (PlayServicesChecker.isAvailable(context)) {
      if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
        geofencingAvailable = true;
        return true;
      } else if (SdkConfig.debugLogging) {
        Log.w(TAG, "Geofencing: required permission not enabled: android.permission.ACCESS_FINE_LOCATION");
      }
    } else if (SdkConfig.debugLogging) {
      Log.w(TAG, "Geofencing: GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services-location' dependency? ");
    }

    geofencingAvailable = false;
    return false;
  }

}
