/*
 * Public entry point that runs each geofencing request on a background thread through
 * ThreadUtils.runInBackground, so callers such as receivers don't block. Each request first passes
 * isEnabled, which needs a startable geofencing product, fine location permission and the Play
 * services geofence API; otherwise the request is dropped silently. The permission and API result
 * is cached in a static field for the life of the process.
 */
package in.ubee.api.ads.geofencing;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.api.SdkState.Product;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.LogTags;
import in.ubee.private_.PlayServicesHelper;
import in.ubee.private_.ThreadUtils;

import java.util.ArrayList;

public class Geofencing {

  @SuppressWarnings("unused")
  private static final String SERVICE_LOG_TAG = LogTags.tagFor(Geofencing.class);

  /**
   * Null until the first full check, then stays true or false for the process. For example,
   * permission granted after a false result is not noticed until the process restarts.
   */
  private static Boolean enabledCache = null;

  public static void registerGeofences(final Context context, final ArrayList<GeofenceListener> listeners) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).startGeofencing(listeners);
        }
      }
    });
  }

  public static void registerGeofence(final Context context, final GeofenceListener listener) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).addGeofence(listener);
        }
      }
    });
  }

  public static void unregisterGeofence(final Context context, final GeofenceListener listener) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).removeGeofence(listener);
        }
      }
    });
  }

  public static void clearGeofences(final Context context) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).refresh();
        }
      }
    });
  }

  public static void stopMonitoring(final Context context) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).retryFetch();
        }
      }
    });
  }

  public static void dispatchBundle(final Context context, final Bundle bundle) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).onAlarm(bundle);
        }
      }
    });
  }

  /**
   * The intent is read on the background thread, after this method has returned.
   */
  public static void handleIntent(final Context context, final Intent intent) {
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).onGeofenceIntent(intent);
        }
      }
    });
  }

  public static void resumeMonitoring(final Context context, final Bundle bundle){
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        if (isEnabled(context)) {
          GeofencingManager.getInstance(context).refreshVisitTracking();
        }
      }
    });
  }

  /**
   * canStart is checked on every call, before the cache, so it can turn a cached true into false.
   * The cache is read again inside the lock, so only one thread runs the permission and Play
   * services checks.
   */
  public static boolean isEnabled(Context context) {
    if (!Product.GEOFENCING.canStart()) return false;

    if (enabledCache != null) return enabledCache;

    synchronized (Geofencing.class) {
      if (enabledCache != null) return enabledCache;

      final boolean permissionDenied = !ApiValidator.hasPermission(context, permission.ACCESS_FINE_LOCATION);

      final boolean disabled =
          permissionDenied
              || !PlayServicesHelper.hasGeofenceApi(context);

      // On failure the product is released and false is cached, so later calls return false
      // without repeating the checks.
      if (disabled) {
        Product.GEOFENCING.release();
        return enabledCache = false;
      }

      return enabledCache = true;
    }
  }
}
