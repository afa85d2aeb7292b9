package in.ubee.private_;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.webkit.URLUtil;

import in.ubee.api.SdkState.Product;
import in.ubee.api.Services;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.location.LocationService;

import java.util.List;
import java.util.Locale;

/**
 * Validates the application and the environment settings to ensure 
 * everything will work. It's important to note that some checks will 
 * print error messages directly to the standard output.
 * 
 */
public final class ApiValidator extends Preconditions {

  /**
   * A missing permission from this list always logs an error and releases Product.SDK, whatever
   * "required" is.
   */
  private static final String[] REQUIRED_PERMISSIONS = new String[] {
      "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" };

  /**
   * Throw an exception if the application was not correctly registered
   * using either the ads or app id and keys.
   * 
   * @param context An Android Context.
   * @throws InvalidAndroidSDKVersion If the current device
   *         SDK is not compatible.
   * @throws AuthorizationException If the application was not correctly
   *         registered.
   */
  public static void requireRegistered(Context context) throws InvalidAndroidSDKVersion, AuthorizationException {
    requireSdkVersion();
    // Either the primary or the secondary config is enough here.
    if (!hasAdsKey2(context) && !hasAppKey(context)) {
      throw new AuthorizationException("You must register your application before using this service");
    }
  }

  /**
   * Throw an exception if the application was not correctly registered
   * for using the ads API, that is, using the ads key.
   * 
   * @param context An Android Context.
   * @throws InvalidAndroidSDKVersion If the current device
   *         SDK is not compatible.
   * @throws AuthorizationException If the application was not correctly
   *         registered for the ads API.
   */
  public static void requireAdsRegistered(Context context) throws InvalidAndroidSDKVersion, AuthorizationException {
    requireSdkVersion();
    if (!hasAdsKey2(context)) {
      throw new AuthorizationException(
          "You must register your application for ads before using this service");
    }
  }

  public static boolean hasAdsKey2(Context context) {
    return isValidCredentials(Services.getPrimaryConfig(context));
  }

  public static boolean hasAppKey(Context context) {
    return isValidCredentials(Services.getSecondaryConfig(context));
  }

  /**
   * Throw an exception if the given AppCredentials are invalid
   * or null.
   * 
   * @param credentials The AppCredentials to be validated.
   * @throws AuthorizationException If the given application
   *         credentials are invalid.
   * @throws InvalidAndroidSDKVersion If the current device
   *         SDK is not compatible.
   */
  public static void requireAppCredentials(AppCredentials credentials) throws AuthorizationException, InvalidAndroidSDKVersion {
    requireSdkVersion();
    if (!isValidCredentials(credentials)) {
      throw new AuthorizationException(
          "You must register your application with an id before using this service");
    }
  }

  /**
   * Throw an exception if the application was not correctly registered
   * for using the maps API.
   * 
   * @param context An Android Context.
   * @throws InvalidAndroidSDKVersion If the current device
   *         SDK is not compatible.
   * @throws AuthorizationException If the application was not correctly
   *         registered for the maps API.
   */
  public static void requireMapsRegistered(Context context) throws InvalidAndroidSDKVersion, AuthorizationException {
    requireSdkVersion();
    // Maps needs the secondary config only, the same one hasAppKey() checks.
    if (!isValidCredentials(Services.getSecondaryConfig(context))) {
      throw new AuthorizationException(
          "You must register your application for maps before using this service");
    }
  }

  /**
   * Checks if the application was not yet registered.
   * 
   * @param context An Android Context.
   * @return True if the application is not registered.
   */
  public static boolean isUnregistered(Context context) {
    return !isValidCredentials(Services.getPrimaryConfig(context))
        && !isValidCredentials(Services.getSecondaryConfig(context));
  }

  public static boolean isValidCredentials(AppCredentials credentials) {
    // Credentials count as valid only when both the id and the key are non-null and non-empty.
    return (credentials != null) && (!isNullOrEmpty(credentials.getAppId())) && (!isNullOrEmpty(credentials.getAppKey()));
  }

  /**
   * Throw an exception if the current device SDK is not
   * compatible with the API requirements.
   * 
   * @throws InvalidAndroidSDKVersion If the current device
   *         SDK is not compatible.
   */
  public static void requireSdkVersion() throws InvalidAndroidSDKVersion {
    if (!isSdkSupported()) {
      String message = String.format(Locale.US,
          "This device SDK version is below the minimum required version. Minimum: %s, Current %s",
          14, Build.VERSION.SDK_INT);
      throw new InvalidAndroidSDKVersion(message);
    }
  }

  public static boolean isSdkSupported() {
    // API level 14 is Ice Cream Sandwich, the level ImageLoader targets.
    return Build.VERSION.SDK_INT >= 14;
  }

  /**
   * Checks if the application has the LocationService enabled
   * in the Android manifest file.
   * 
   * @param context An Android Context.
   * @return True if the service was found, otherwise false.
   */
  public static boolean hasLocationService(Context context) {
    Intent intent = new Intent(context, LocationService.class);
    // An explicit intent only resolves if the service is declared in the manifest, so zero matches
    // means it is absent.
    return (context.getPackageManager().queryIntentServices(intent,
        PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
  }

  /**
   * Checks for up to date configuration of permissions, activities
   * and services.
   * 
   * @param context An Android Context.
   * @param required True if the location service and permissions are required.
   * @param hasAds True if the AdActivity should be checked.
   */
  public static void checkAll(Context context, boolean required, boolean hasAds) {
    checkPermissions(context, required);
    checkLocationService(context, required);
    checkAdActivity(context, hasAds);
  }

  /**
   * Warns the developer if the application does not include the
   * LocationService in the Android manifest file.
   * 
   * @param context An Android Context.
   */
  public static void checkLocationService(Context context, boolean required) {
    // A missing service releases Product.SDK only when it is required; otherwise the service just
    // triggers a warning.
    if (!hasLocationService(context)) {
      if (required) {
        Product.SDK.release();
        SdkLog.error("Missing required Service: "
            + LocationService.class.getName() + ". "
            + "It's required to include the service in your AndroidManifest file");
      } else {
        SdkLog.warn("Missing optional Service: "
            + LocationService.class.getName() + ". "
            + "It's recommended to include the service in your AndroidManifest file for better performance");
      }
    }
  }

  /**
   * Warns the developer if the matching permission is missing.
   * 
   * @param context An Android Context.
   * @param required True if the Wi-Fi and location permissions are required.
   */
  public static void checkPermissions(Context context, boolean required) {
    for (String permission : REQUIRED_PERMISSIONS) {
      if (!hasPermission(context, permission)) {
        Product.SDK.release();
        SdkLog.error("Missing required permission: "
            + permission + ". "
            + "It's required to include the permission in your AndroidManifest file");
      }
    }

    // Check if we have the android.permission.ACCESS_WIFI_STATE permission.
    if (!hasWifiStatePermission(context)) {
      // When "required" is true, a missing Wi-Fi permission is an error and releases Product.SDK.
      // Otherwise it only warns.
      if (required) {
        SdkLog.error("Missing required permission: android.permission.ACCESS_WIFI_STATE. "
            + "It's required to include the permission in your AndroidManifest file");
        Product.SDK.release();
      } else {
        SdkLog.warn("Missing optional permission: android.permission.ACCESS_WIFI_STATE. "
            + "It's recommended to include the permission in your AndroidManifest file for better performance");
      }
    }

    // Check if we have the android.permission.CHANGE_WIFI_STATE permission.
    if (!hasChangeWifiPermission(context)) {
      if (required) {
        SdkLog.error("Missing required permission: android.permission.CHANGE_WIFI_STATE. "
            + "It's required to include the permission in your AndroidManifest file");
        Product.SDK.release();
      } else {
        SdkLog.warn("Missing optional permission: android.permission.CHANGE_WIFI_STATE. "
            + "It's recommended to include the permission in your AndroidManifest file for better performance");
      }
    }

    // Either location permission is recommended.
    if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
        && !hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
      // When "required" is true, having neither location permission logs an error and releases
      // Product.SDK.
      if (required) {
        SdkLog.error("Missing optional permission: "
            + "android.permission.ACCESS_FINE_LOCATION | android.permission.ACCESS_COARSE_LOCATION. "
            + "It's recommended to include either permission in your AndroidManifest file");
        Product.SDK.release();
      } else {
        SdkLog.warn("Missing optional permission: "
            + "android.permission.ACCESS_FINE_LOCATION | android.permission.ACCESS_COARSE_LOCATION. "
            + "It's recommended to include either permission in your AndroidManifest file for better performance");
      }
    }
  }

  /**
   * Checks if the application has the android permission
   * ACCESS_WIFI_STATE in the Android manifest file.
   * 
   * @param context An Android Context.
   * @return True if the permission was found, otherwise false.
   */
  public static boolean hasWifiStatePermission(Context context) {
    return hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
  }

  /**
   * Checks if the application has the android permission
   * CHANGE_WIFI_STATE in the Android manifest file.
   * 
   * @param context An Android Context.
   * @return True if the permission was found, otherwise false.
   */
  public static boolean hasChangeWifiPermission(Context context) {
    return hasPermission(context, "android.permission.CHANGE_WIFI_STATE");
  }

  /**
   * Warns the developer if the matching activities are missing
   * in the Android manifest file.
   * 
   * @param context An Android Context.
   */
  public static void checkAdActivity(Context context, boolean hasAds) {
    if (hasAds) {
      PackageManager manager = context.getPackageManager();
      PackageInfo packageInfo = null;
      try {
        packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        // A package with no declared activities returns without an error or a release.
        if (packageInfo.activities == null) {
          return;
        }
      } catch (PackageManager.NameNotFoundException e) {
        return;
      }

      boolean found = false;
      // The match is by exact class name, so a subclass declared under another name is not found.
      for (ActivityInfo activity : packageInfo.activities) {
        // Check for AdActivity.
        if (AdActivity.class.getName().equals(activity.name)) {
          found = true;
          break;
        }
      }

      if (!found) {
        Product.ADS.release();
        SdkLog.error("Missing required Activity: " + AdActivity.class.getName()
            + ". Have you declared the AdActivity in your AndroidManifest file?");
      }
    }
  }

  public static boolean checkAdReceiver(Context context) {
    boolean oops = false;
    PackageManager manager = context.getPackageManager();
    Intent intent = new Intent(context, AdReceiver.class);
    int flags = PackageManager.GET_INTENT_FILTERS;
    List<ResolveInfo> receivers = manager.queryBroadcastReceivers(intent, flags);

    // Exactly one matching receiver passes. Zero or several are errors.
    switch (receivers.size()) {
      case 1:
        String name = receivers.get(0).activityInfo.name;
        try {
          Class<?> clazz = Class.forName(name);
          // equals() requires AdReceiver itself, so a declared subclass is rejected.
          if (!AdReceiver.class.equals(clazz)) {
            oops = true;
            SdkLog.error(name + " must be of type in.ubee.api.ads.AdReceiver"
                + ". Fix it and good luck!");
          }
        } catch (ClassNotFoundException error) {
          oops = true;
          SdkLog.error(name + " not found. Check the name of the AdReceiver declared in "
              + "your AndroidManifest file.");
        }
        break;
      case 0:
        oops = true;
        SdkLog.error("in.ubee.api.ads.AdReceiver receiver not found. Did you declared "
            + "the AdReceiver in your AndroidManifest file?");
        break;
      default:
        oops = true;
        SdkLog.error("There is more than one AdReceiver declared "
            + "in your AndroidManifest file for the same intent filter.");
        break;
    }

    // True only when a single receiver resolves to AdReceiver.
    return !oops;
  }

  public static boolean checkVibratePermission(Context context) {
    // Returns false with a warning when the permission is missing, so the caller can turn
    // vibration off.
    if (context.checkCallingOrSelfPermission("android.permission.VIBRATE") != PackageManager.PERMISSION_GRANTED) {
      SdkLog.warn("NotificationAdRequest has vibration enabled but the permission is missing. Vibration will be disabled");
      return false;
    }
    return true;
  }

  /**
   * Each missing class logs an error and releases Product.SDK. Both classes are checked
   * independently.
   */
  public static void checkLibraries() {
    // Class android.support.v4.util.LruCache is required in some methods.
    try {
      Class.forName("android.support.v4.util.LruCache");
    } catch (ClassNotFoundException error) {
      SdkLog.error("Configuration error: Missing required library 'Android Support v4'");
      Product.SDK.release();
    }

    // Class com.google.protobuf.GeneratedMessage is required by the Protocol Buffers library.
    try {
      Class.forName("com.google.protobuf.GeneratedMessage");
    } catch (ClassNotFoundException error) {
      SdkLog.error("Configuration error: Missing required library 'Protocol Buffers'");
      Product.SDK.release();
    }
  }

  /**
   * Checks if the application has the given permission in the Android
   * manifest file.
   * 
   * @param context An Android Context.
   * @param permission The permission to look for.
   * @return True if the permission exists, otherwise false.
   */
  public static boolean hasPermission(Context context, String permission) {
    // This checks whether the permission is granted to this process, not only whether it is
    // declared in the manifest.
    return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Returns true if there is a sensor present in the user device.
   * 
   * @param context the target context from where the method is called.
   * @param sensorType the sensor to check.
   * @return true if the sensor is available, false otherwise.
   */
  public static boolean hasSensor(Context context, int sensorType) {
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor() returns null when the device has no sensor of that type.
    return (manager.getDefaultSensor(sensorType) != null);
  }

  /**
   * Returns true if the given url is http or https.
   * 
   * @param url the target url to check.
   * @return true if a valid url, false otherwise.
   */
  public static boolean isValidUrl(String url) {
    return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
  }
}
