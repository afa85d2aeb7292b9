/*
 * Holds a private static debug flag that starts false and is read through a getter.
 */
package in.ubee.obfuscated;

public final class DebugConfig
{
  private static boolean debugEnabled = false;
  
  public static boolean isDebugEnabled()
  {
    return debugEnabled;
  }
}
