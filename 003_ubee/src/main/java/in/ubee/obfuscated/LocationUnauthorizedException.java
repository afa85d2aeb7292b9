/*
 * Thrown for "location.unauthorized"; a GraphException, so also a LocationException.
 */
package in.ubee.obfuscated;

public class LocationUnauthorizedException extends GraphException
{
  public LocationUnauthorizedException(String message)
  {
    super(message);
  }
}
