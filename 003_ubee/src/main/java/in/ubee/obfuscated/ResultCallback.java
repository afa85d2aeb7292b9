/*
 * Callback for a located position with its source record, or for a failure; an Exception argument
 * binds to the Exception overload at compile time.
 */
package in.ubee.obfuscated;

import in.ubee.models.IndoorPosition;
import in.ubee.models.LocationRecord;

public abstract interface ResultCallback
{
  public abstract void onResult(IndoorPosition indoorPosition, LocationRecord locationData);

  public abstract void onError(Exception exception);

  public abstract void onError(Throwable throwable);
}
