/*
 * Receives either a new indoor location or a location error from a provider.
 */
package in.ubee.api.maps;

import in.ubee.api.location.LocationError;
import in.ubee.api.models.Location;

public interface OnMapsLocationListener {

	void onLocationChanged(Location location);
	
	void onError(LocationError error);
}
