/*
 * Static argument checks that throw with the argument's name in the message.
 */
package in.ubee.obfuscated;

public abstract class Preconditions {

  public static void checkNotNull(Object object, String argument)
  {
	
    if (object == null)
      throw new NullPointerException("Argument '" + argument + "' cannot be null");
  }

  public static void checkNotEmpty(String string, String argument) {
    if (isEmpty(string))
      throw new IllegalArgumentException("Argument '" + argument + "' cannot be null or empty");
  }

  public static boolean isEmpty(String string) {
    // Only null and "" count as empty; a whitespace-only string passes checkNotEmpty.
    return (string == null) || (string.length() == 0);
  }
}
