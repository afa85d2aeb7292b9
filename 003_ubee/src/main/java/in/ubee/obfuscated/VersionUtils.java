/*
 * Reports whether the device runs Android API level 17 or newer.
 */
package in.ubee.obfuscated;

import android.os.Build;

public final class VersionUtils
{
  public static boolean isApi17OrHigher()
  {
    return Build.VERSION.SDK_INT >= 17;
  }
}
