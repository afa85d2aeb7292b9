/*
 * Interface for reporting a location estimate or an error, and for exposing the Context the
 * implementer works in.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.location.LocationError;
import in.ubee.models.PositionEstimate;

public interface LocationBroadcaster {

	public void broadcastLocationError(LocationError e);
	
	public void broadcastLocationResult(PositionEstimate position, LocationError error);
	
	public Context getContext();
	
}
