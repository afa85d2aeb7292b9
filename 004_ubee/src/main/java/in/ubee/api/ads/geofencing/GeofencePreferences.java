/*
 * Keeps geofencing settings in one private SharedPreferences file: the set of listener categories
 * and the sleep interval. updateCategories replaces the stored set with the categories of a
 * listener list and reports whether it changed. addCategory and removeCategory edit single
 * entries. The string-set calls need API 11, hence the TargetApi annotations.
 */
package in.ubee.api.ads.geofencing;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeofencePreferences {

  /**
   * Writes synchronously with commit, and only when the set differs. Duplicate categories collapse
   * in the set. For example, stored {a, b} and listeners with a, b, b give {a, b}, which is equal,
   * so nothing is written and false is returned.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static boolean updateCategories(Context context, List<GeofenceListener> listeners) {
    final Set<String> existingCategories = getPreferences(context)
        .getStringSet("categories", new HashSet<String>());
    final Set<String> newCategories = new HashSet<>();
    for (GeofenceListener listener : listeners) {
      newCategories.add(listener.getCategory());
    }

    boolean categoriesChanged = !existingCategories.equals(newCategories);
    if (categoriesChanged) {
      getPreferences(context).edit()
                             .putStringSet("categories", newCategories)
                             .commit();
    }
    return categoriesChanged;
  }

  /**
   * Returns true only when the category was not already stored. The set is written in every case,
   * asynchronously through apply.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static boolean addCategory(Context context, GeofenceListener listener) {
    // Copy, since the set returned by SharedPreferences must not be modified
    final Set<String> existingCategories = new HashSet<>(getPreferences(context)
        .getStringSet("categories", new HashSet<String>()));

    final boolean changed = existingCategories.add(listener.getCategory());

    getPreferences(context).edit()
                           .putStringSet("categories", existingCategories)
                           .apply();

    return changed;
  }

  /**
   * Removing a category that is not stored leaves the set unchanged, but it is still written.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static void removeCategory(Context context, GeofenceListener listener) {
    // Copy, since the set returned by SharedPreferences must not be modified
    final Set<String> existingCategories = new HashSet<>(getPreferences(context)
        .getStringSet("categories", new HashSet<String>()));

    existingCategories.remove(listener.getCategory());

    getPreferences(context).edit()
                           .putStringSet("categories", existingCategories)
                           .apply();

  }

  private static SharedPreferences getPreferences(Context context){
      return context.getSharedPreferences("in.ubee.api.ads.geofencing.GeofencingConfig", Context.MODE_PRIVATE);
  }

  /**
   * Defaults to AlarmManager.INTERVAL_HOUR, one hour in milliseconds, when no value is stored.
   */
  static long getSleepTime(Context context) {
    return getPreferences(context).getLong("sleep_time", AlarmManager.INTERVAL_HOUR);
  }

  static void setSleepTime(Context context, long interval) {
    getPreferences(context).edit().putLong("sleep_time", interval).apply();
  }
}
