/*
 * Thrown for "gotham.timeout"; the only error LocationFetcher retries.
 */
package in.ubee.obfuscated;

public class LocationUnavailableException extends LocationException
{
  public LocationUnavailableException(String message)
  {
    super(message);
  }
}
