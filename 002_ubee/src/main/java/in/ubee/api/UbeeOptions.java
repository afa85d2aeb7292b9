package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.profile.DeviceProfile;
import in.ubee.private_.EditorCompat;
import in.ubee.private_.PermissionUtils;

/**
 * The lint warning is suppressed because editors are passed to EditorCompat.apply instead of being
 * committed inline.
 */
@SuppressLint("CommitPrefEdits")
public final class UbeeOptions {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. This is used while no cache size has been stored.
     */
    private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024L;

    private static final String PREFS_NAME = UbeeOptions.class.getName();
    /**
     * These strings are the stored preference keys. Changing them would leave values already saved
     * on devices unread.
     */
    private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";
    private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
    private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
    private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED";
    private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
    private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";
    private static UbeeOptions sInstance = null;

    private final Context mContext;

    /**
     * Replaces the shared instance and wipes every stored option, so keys set earlier are lost.
     * Later getInstance calls return this object.
     */
    public static synchronized UbeeOptions newInstance(final Context context) {
        sInstance = new UbeeOptions(context, true);

        return sInstance;
    }

    /**
     * Creates the shared instance lazily without clearing anything, so previously stored options
     * stay in effect.
     */
    public static synchronized UbeeOptions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UbeeOptions(context, false);
        }
        return sInstance;
    }

    private UbeeOptions(final Context context, final boolean clearPrefs) {
        // Only the application context is kept, so this long-lived singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext();

        if (clearPrefs) {
            EditorCompat.apply(getPrefs().edit().clear());
        }
    }

    /**
     * @return the key to be used by the MapsService.
     */
    String getMapsKey() {
        return getPrefs().getString(PREFS_MAPS_KEY, null);
    }

    /**
     * @return the secret to be used by the MapsService.
     */
    String getMapsSecret() {
        return getPrefs().getString(PREFS_MAPS_SECRET, null);
    }

    /**
     * Sets the maps key and secret to be used by the SDK.
     *
     * @param mapsProductionKey key to be used by the SDK
     */
    @SuppressWarnings("unused")
    public void setMapsKey(final String mapsProductionKey, final String mapsProductionSecret) {
        EditorCompat.apply(getPrefs().edit().putString(PREFS_MAPS_KEY, mapsProductionKey).
                putString(PREFS_MAPS_SECRET, mapsProductionSecret));
    }

    /**
     * @return the key to be used by the AdsService.
     */
    String getAdsKey() {
        return getPrefs().getString(PREFS_ADS_KEY, null);
    }

    /**
     * @return the secret to be used by the AdsService.
     */
    String getAdsSecret() {
        return getPrefs().getString(PREFS_ADS_SECRET, null);
    }

    /**
     * Sets the ads key and secret to be used by the SDK.
     *
     * @param adsProductionKey key to be used by the SDK
     */
    @SuppressWarnings("unused")
    public void setAdsKey(final String adsProductionKey, final String adsProductionSecret) {
        EditorCompat.apply(getPrefs().edit().putString(PREFS_ADS_KEY, adsProductionKey).putString(PREFS_ADS_SECRET, adsProductionSecret));
    }

    /**
     * Sets the maximum size of the cache.
     *
     * @param cacheSize new cache size in bytes
     */
    void setCacheSize(final long cacheSize) {
        EditorCompat.apply(getPrefs().edit().putLong(PREFS_CACHE_SIZE, cacheSize));
    }

    /**
     * @return the maximum amount of bytes that can be used to cache
     * Ads and other items.
     */
    long getCacheSize() {
        return getPrefs().getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    /**
     * @param enabled True to enable logs, false to disable
     */
    public void setLogEnabled(final boolean enabled) {
        EditorCompat.apply(getPrefs().edit().putBoolean(PREFS_LOGS_ENABLED, enabled));
    }

    /**
     * @return Is log enabled or not
     */
    Boolean isLogEnabled() {
        // Logging is on by default when it was never set.
        return getPrefs().getBoolean(PREFS_LOGS_ENABLED, true);
    }

    @Deprecated
    public void setDevelopmentEnvironment(final boolean developmentEnvironment) {
        EditorCompat.apply(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, developmentEnvironment));
    }

    /**
     * @return is the development environment active
     */
    public boolean isDevelopmentEnvironment() {
        return getPrefs().getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Enables the development environment if the id of the current device is among the given ones, and
     * disables it otherwise. Does nothing when the id of the current device is not available.
     *
     * @param developmentDevices array with device ids to be set for the development mode
     */
    public void setDevelopmentDevices(final String... developmentDevices) {
        // When no device id is available, the stored development flag is left unchanged.
        final String deviceUUID = DeviceProfile.getDeviceId(mContext);

        if (!PermissionUtils.isNull(deviceUUID)) {
            boolean developmentDevice = false;

            // A null array, or an array with no matching id, stores false and turns development
            // mode off.
            if (developmentDevices != null) {
                for (final String development : developmentDevices) {
                    if (deviceUUID.equals(development)) {
                        developmentDevice = true;
                        break;
                    }
                }
            }

            EditorCompat.apply(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, developmentDevice));
        }
    }

    /**
     * Unlike the setters, this commits synchronously and returns whether the write succeeded. It
     * leaves the shared instance in place.
     */
    public boolean clear() {
        return getPrefs().edit().clear().commit();
    }

    private SharedPreferences getPrefs() {
        // Every instance reads the same private file named after this class, so a new instance
        // sees values written through another.
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
