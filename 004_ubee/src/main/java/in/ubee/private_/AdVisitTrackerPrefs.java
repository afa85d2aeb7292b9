/*
 * Reads whether ad visit tracking is enabled from a private SharedPreferences file. A missing
 * "enabled" key counts as disabled.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;

public class AdVisitTrackerPrefs {
  private static final String AD_VISIT_TRACKING_CONFIG_FILE = "in.ubee.api.notification.AdVisitTrackerConfig";
  public static boolean isEnabled(Context context) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getBoolean("enabled", false);
  }

  private static SharedPreferences getPrefs(Context context) {
    return  context.getSharedPreferences(AD_VISIT_TRACKING_CONFIG_FILE, Context.MODE_PRIVATE);
  }
}
