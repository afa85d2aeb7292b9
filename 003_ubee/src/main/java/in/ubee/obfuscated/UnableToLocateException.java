/*
 * Thrown for "location.unable_to_locate"; a GraphException, so also a LocationException.
 */
package in.ubee.obfuscated;

public class UnableToLocateException extends GraphException
{
  public UnableToLocateException(String message)
  {
    super(message);
  }
}
