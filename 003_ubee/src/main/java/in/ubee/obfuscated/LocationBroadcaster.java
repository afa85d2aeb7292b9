/*
 * Contract for delivering location outcomes: a result call carries a position and an error
 * together, while an error call carries only the error.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.location.LocationError;
import in.ubee.models.IndoorPosition;

public abstract interface LocationBroadcaster
{
  public abstract void broadcastLocationResult(IndoorPosition location, LocationError locationError);

  public abstract void broadcastLocationError(LocationError locationError);

  public abstract Context getContext();
}
