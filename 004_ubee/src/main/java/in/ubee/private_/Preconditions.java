/*
 * Static checks for arguments, emptiness, the calling thread and the platform level. The check
 * methods throw NullPointerException, IllegalArgumentException or RuntimeException, with the
 * argument name or a caller label in the message. The is and all methods return a boolean instead,
 * and null counts as empty throughout.
 */
package in.ubee.private_;

import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import java.util.Collection;
import java.util.Map;

public abstract class Preconditions {

  public static void checkNotNull(Object argument, String argumentName) {
    if (argument == null) {
      throw new NullPointerException("Argument '" + argumentName + "' cannot be null");
    }
  }

  /**
   * Emptiness is tested first, so a null or empty URL gets the "null or empty" message rather than
   * "invalid".
   */
  public static void checkValidUrl(String urlArgument, String argumentName) {
    checkNotEmpty(urlArgument, argumentName);
    if (!URLUtil.isValidUrl(urlArgument)) {
      throw new IllegalArgumentException("Url argument '" + argumentName + "' is invalid");
    }
  }

  public static void checkNotEmpty(String argument, String argumentName) {
    if (isNullOrEmpty(argument)) {
      throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty");
    }
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.size() == 0;
  }

  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.size() == 0;
  }
  /**
   * A null or zero-length array gives false, and so does a single null or empty string among the
   * values. For example, ("a", "") gives false.
   */
  public static boolean allNotEmpty(String... valueArguments) {
    if (valueArguments == null || valueArguments.length == 0) {
      return false;
    }

    for (String str : valueArguments) {
      if (isNullOrEmpty(str)) {
        return false;
      }
    }

    return true;
  }

  public static boolean isNullOrEmpty(String str) {
    return str == null || str.length() == 0;
  }

  /**
   * True only when the calling thread's looper is the main looper. A thread with no looper gives
   * false.
   */
  public static boolean isOnUiThread() throws RuntimeException {
    return Looper.getMainLooper().equals(Looper.myLooper());
  }

  public static void checkOnUiThread(String check) throws RuntimeException {
    if (!isOnUiThread()) {
      throw new RuntimeException("[" + check + "] You need to be on the UI Thread to perform this operation");
    }
  }

  public static void checkNotOnUiThread(String check) throws RuntimeException {
    if (isOnUiThread()) {
      throw new RuntimeException("[" + check + "] You can't execute this operation on the UI Thread");
    }
  }

  /**
   * SDK_INT above FROYO means API level 9 or later.
   */
  public static boolean isGingerbreadOrLater() {
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
  }

}
