package in.ubee.api.maps;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.RetailMap;

/**
 * Told by an IndoorMapView when a floor map of its retail is shown, or when loading it failed.
 * Both methods are called on the main thread.
 */
public interface MapViewLoadListener {

	void onMapViewLoaded(RetailMap retailMap);

	void onMapViewLoadFailed(UbeeAPIException error);
}
