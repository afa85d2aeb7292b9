package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.api.profile.DeviceProfile;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.StringUtils;

/**
 * Store global options used to configure Ubee NOTE: Do not modify these options without explicit
 * intent. NOTE: Some options may need to be set before {@link Ubee#init(Context, UbeeOptions)} is
 * called to have an effect
 */
@SuppressLint("CommitPrefEdits")
public final class UbeeOptions {
  /**
   * Default cache size of 10MB
   */
  private static final long CACHE_SIZE_DEFAULT = 1024 * 1024 * 10;

  // General
  private static final String PREFS_NAME = "in.ubee.api.UbeeOptions";
  /**
   * These key strings keep this exact spelling because they name values already stored in
   * SharedPreferences. Changing one loses the value saved under the old key.
   */
  private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
  private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
  private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
  private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
  private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";
  private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";
  private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED";

  /**
   * Every instance reads and writes the same preferences file. An older reference therefore still
   * sees current values after newInstance replaces this one.
   */
  private static UbeeOptions sInstance;

  /**
   * Used to retrieve SharedPrefs
   */
  private final Context mContext;

  // Do not directly create a UbeeOptions object.
  private UbeeOptions(Context context, boolean wipePrefs) {
    // The application context is kept because this object lives in a static field. Holding an
    // Activity here would leak it.
    mContext = context.getApplicationContext();
    if (wipePrefs) {
      // Wipes every stored option, including keys and secrets.
      StringUtils.applyEdits(getPrefs().edit().clear());
    }
  }

  /**
   * Creates a new shared UbeeOptions object, clearing all previously stored options.
   *
   * @param context the context to use
   * @return the new UbeeOptions object
   * @see #getInstance(Context)
   */
  public static synchronized UbeeOptions newInstance(Context context) {
    // Always wipes stored options, even if an instance already exists.
    sInstance = new UbeeOptions(context, true);
    return sInstance;
  }

  /**
   * Returns the shared UbeeOptions object, creating it if needed while keeping the stored options.
   *
   * @param context the context to use
   * @return the shared UbeeOptions object
   * @see #newInstance(Context)
   */
  public static synchronized UbeeOptions getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new UbeeOptions(context, false);
    }
    return sInstance;
  }

  /**
   * @return Map's package key as a String
   */
  String getMapsKey() {
    // Returns null when no key was ever set.
    return getPrefs().getString(PREFS_MAPS_KEY, null);
  }

  /**
   * @return Map's package secret as a String
   */
  String getMapsSecret() {
    return getPrefs().getString(PREFS_MAPS_SECRET, null);
  }

  /**
   * Sets the key and secret used to authenticate core Ubee API communication.
   *
   * @param mapsProductionKey the package key used to authenticate regular requests
   * @param mapsProductionSecret the package secret used to sign regular requests
   * @see #getMapsKey()
   * @see #getMapsSecret()
   */
  public void setMapsKey(String mapsProductionKey , String mapsProductionSecret) {
    // Key and secret go into one edit, so they are written together.
    StringUtils.applyEdits(getPrefs().edit()
        .putString(PREFS_MAPS_KEY, mapsProductionKey)
        .putString(PREFS_MAPS_SECRET, mapsProductionSecret));
  }

  /**
   * @return Ads package key as a String
   */
  String getAdsKey() {
    return getPrefs().getString(PREFS_ADS_KEY, null);
  }

  /**
   * @return Ads package secret as a String
   */
  String getAdsSecret() {
    return getPrefs().getString(PREFS_ADS_SECRET, null);
  }

  /**
   * Sets the key and secret used to authenticate Ads requests.
   *
   * @param adsProductionKey the package key used to authenticate Ads requests
   * @param adsProductionSecret the package secret used to sign Ads requests
   * @see #getAdsKey()
   * @see #getAdsSecret()
   */
  public void setAdsKey(String adsProductionKey , String adsProductionSecret) {
    StringUtils.applyEdits(getPrefs().edit()
        .putString(PREFS_ADS_KEY, adsProductionKey)
        .putString(PREFS_ADS_SECRET, adsProductionSecret));
  }


  /**
   * Sets the maximum size, in bytes, of the cache to manage
   *
   * @param cacheSize the size of the cache in bytes
   */
  void setCacheSize(long cacheSize) {
    StringUtils.applyEdits(getPrefs().edit().putLong(PREFS_CACHE_SIZE, cacheSize));
  }

  /**
   * Returns the maximum size of the cache
   */
  long getCacheSize() {
    // Defaults to 1024 * 1024 * 10 = 10,485,760 bytes when never set.
    return getPrefs().getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
  }

  /**
   * Prints human-friendly log statements for interesting events
   */
  public void setLogEnabled(boolean enabled) {
    StringUtils.applyEdits(getPrefs().edit().putBoolean(PREFS_LOGS_ENABLED, enabled));
  }

  /**
   * @see #setLogEnabled(boolean)
   */
  public boolean isLogEnabled() {
    // Logging stays on unless it is explicitly turned off.
    return getPrefs().getBoolean(PREFS_LOGS_ENABLED, true);
  }

  /**
   * Sets whether these options use the development environment.
   */
  @Deprecated
  public void setDevelopmentEnvironment(boolean enabled) {
    StringUtils.applyEdits(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, enabled));
  }

  /**
   * @return true if these options are set to use the development environment. False is the
   * default if no set call was ever issued with true.
   */
  public boolean isDevelopmentEnvironment() {
    return getPrefs().getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
  }

  /**
   * Uses the development environment if this device's id is among the given ones, and the
   * production environment otherwise.
   *
   * @param developmentDevices a list of the devices that have to use the development environment
   */
  public void setDevelopmentDevices(String... developmentDevices) {
    String deviceId = DeviceProfile.getDeviceId(mContext);
    if (ApiValidator.isNullOrEmpty(deviceId)) {
      return;
    }
    boolean found = false;
    if (developmentDevices != null) {
      // Matches the device id exactly and case-sensitively. A null list or no match stores false,
      // replacing any value set earlier through setDevelopmentEnvironment.
      for (String id : developmentDevices) {
        if (deviceId.equals(id)) {
          found = true;
          break;
        }
      }
    }
    StringUtils.applyEdits(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, found));
  }

  /**
   * Clears all data. NOTE: This will have the side effect of having to re-set all settings again
   *
   * @return true if the clear was successful, false otheriwse
   */
  public boolean clear() {
    // Unlike the setters, this commits synchronously so the result can be returned.
    boolean commited = getPrefs().edit().clear().commit();
    return commited;
  }

  /**
   * @return the SharedPreferences currently associated with this Options object
   */
  private SharedPreferences getPrefs() {
    // MODE_PRIVATE keeps the file readable only by this app.
    return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
