package in.ubee.private_;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Helps to obtain information about Google Play Services.
 * 
 */
public final class PlayServicesHelper {

  private static String advertisingId = null;
  private static Boolean advertisingIdResolved = null;
  private static Boolean limitAdTracking = null;
  private static Boolean playServicesAvailable = null;

  /**
   * The result is computed once and cached for the process. A false result is never retried.
   */
  private static synchronized boolean isPlayServicesAvailable(Context context) {
    if (playServicesAvailable == null) {
      Integer result = null;
      // Must be called off the UI thread.
      ApiValidator.checkNotOnUiThread("GooglePlayServices isAvailable");
      
      try {
        result = (Integer) new ReflectionUtils.MethodInvoker(null, "isGooglePlayServicesAvailable")
            .onClass(Class.forName("com.google.android.gms.common.GooglePlayServicesUtil"))
            .withArg(Context.class, context).invoke();

        if (result != null) {
          // A result of 0 means success. Any other value is treated as unavailable.
          playServicesAvailable = (result.intValue() == 0);
        }

      } catch (Exception ignored) {
        playServicesAvailable = false;
      } finally {
        // A null result or a failed reflective call also caches false.
        if (playServicesAvailable == null) {
          playServicesAvailable = false;
        }

        if (!playServicesAvailable) {
          if (result != null) {
            // An unknown code yields "", so only the number is logged.
            String code = errorCodeToString(result.intValue());
            if (code.length() > 0) {
              SdkLog.warn("GooglePlayServices access error. GooglePlayServices isAvailable " + //
                  "returned error code: " + result + " (" + code + ")");
            } else {
              SdkLog.warn("GooglePlayServices access error. GooglePlayServices isAvailable " + //
                  "returned error code: " + result);
            }
          } else {
            SdkLog.warn("GooglePlayServices access error. Did you add the " + //
                "'com.google.android.gms:play-services' dependency?");
          }
        }
      }
    }
    return playServicesAvailable;
  }

  /**
   * Both presence checks first require Play Services to be available. The static lock is
   * reentrant, so the nested synchronized call cannot deadlock.
   */
  private static synchronized boolean hasAdvertisingIdClient(Context context) {
    final String CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    return isClassPresent(context, CLASS_NAME);
  }

  public static synchronized boolean hasGeofenceApi(Context context) {
    final String CLASS_NAME = "com.google.android.gms.location.Geofence";
    return isClassPresent(context, CLASS_NAME);
  }

  private static boolean isClassPresent(Context context, String className) {
    if (isPlayServicesAvailable(context)) {
      try {
        return Class.forName(className) != null;
      } catch (ClassNotFoundException ignored) {
        return false;
      }
    }
    return false;
  }

  /**
   * Get Advertising id from Google Play Services (GMS SDK). This is only
   * available from the GMS Advertising ID library. We check whether or not
   * the library is present before querying it.
   *
   * @return advertising id, or null if the GMS Advertising ID library is
   *         not present.
   */
  public static synchronized String getAdvertisingId(Context context) {
    if (advertisingIdResolved == null) {
      if (hasAdvertisingIdClient(context)) {
        try {
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
          advertisingId = adInfo.getId();
        } catch (Exception ignored) {
          SdkLog.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
        }
      }

      // Set on the first call whether or not an id was found, so a failed lookup leaves the id
      // null for the rest of the process.
      advertisingIdResolved = !Preconditions.isNullOrEmpty(advertisingId);
    }

    return advertisingId;
  }

  /**
   * Check if limit-ad-tracking is enabled from Google Play Services (GMS). This
   * is only available from the GMS Advertising ID library. We check whether or
   * not the library is present before querying it.
   *
   * @return true if limit-ad-tracking is enabled, false otherwise or if the
   *         GMS Advertising ID library is not present.
   */
  public static synchronized boolean isLimitAdTrackingEnabled2(Context context) {
    if (limitAdTracking == null) {
      if (hasAdvertisingIdClient(context)) {
        try {
          // This lookup is separate from the one in getAdvertisingId(), so the two values may come
          // from different calls.
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
          limitAdTracking = adInfo.isLimitAdTrackingEnabled();
        } catch (Exception ignored) {
          SdkLog.warn("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
        }
      }

      if (limitAdTracking == null) {
        // A missing library or a failed lookup is cached as false, never retried.
        limitAdTracking = false;
      }
    }

    return limitAdTracking.booleanValue();
  }

  public static String errorCodeToString(int errorCode) {
    switch (errorCode) {
      case 1:
        return "Service Missing";

      case 2:
        return "Service Version Update Required";

      case 3:
        return "Service Disabled";

      case 4:
        return "Sign in Required";

      case 5:
        return "Invalid Account";

      case 6:
        return "Resolution Required";

      case 7:
        return "Network Error";

      case 8:
        return "Internal Error";

      case 9:
        return "Service Invalid";

      case 10:
        return "Developer error";

      case 11:
        return "License check failed";

      case 13:
        return "Canceled";

      case 14:
        return "Timeout";

      case 15:
        return "Interrupted";

      case 16:
        return "API Unavailable";

      case 17:
        return "Sign in Failed";

      case 18:
        return "Service Updating";

      default:
        // Codes not listed, including 12, map to "".
        return "";
    }
  }
}
