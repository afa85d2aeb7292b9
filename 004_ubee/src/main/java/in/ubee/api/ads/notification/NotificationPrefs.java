/*
 * Static accessors over one private SharedPreferences file holding the notification settings.
 * Setters use apply, so the value is visible to later reads at once while the disk write happens
 * in the background. Until something is stored, notifications, sound and vibration read as off. Of
 * these accessors only setEnabled is public; the rest are used within this package.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationPrefs {

    static void setLastReceivedTimestamp(Context context, long timestamp) {
        getPrefs(context).edit().putLong("in.ubee.api.notification.last_received_timestamp", timestamp).apply();
    }

    static int getResourceId(Context context) {
        // Falls back to a built-in Android drawable
        return getPrefs(context).getInt("in.ubee.api.notification.resource_id", 17301651);
    }

    static void setResourceId(Context context, int resourceId) {
        getPrefs(context).edit().putInt("in.ubee.api.notification.resource_id", resourceId).apply();
    }

    /**
     * NotificationController.setEnabled calls this only after registering or unregistering the
     * geofence listener, so calling it directly changes the flag without touching that
     * registration.
     */
    public static void setEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("notification_enabled", enabled).apply();
    }

    static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean("notification_enabled", false);
    }

    static void setSoundEnabled(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean("in.ubee.api.notification.sound_enabled", enable).apply();
    }

    static boolean isSoundEnabled(Context context) {
        return getPrefs(context).getBoolean("in.ubee.api.notification.sound_enabled", false);
    }

    static void setVibrationEnabled(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean("in.ubee.api.notification.vibration_enabled", enable).apply();
    }

    static boolean isVibrationEnabled(Context context) {
        return getPrefs(context).getBoolean("in.ubee.api.notification.vibration_enabled", false);
    }

    /**
     * Every accessor opens the same file in MODE_PRIVATE, so the settings are shared across the
     * app but not with other apps.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("in.ubee.api.notification.NotificationConfig", Context.MODE_PRIVATE);
    }
}
