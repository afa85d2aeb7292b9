package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.MapSvgObject;

/**
 * Receives a floor's plan on the main thread, or the error that stopped the request.
 */
public interface RetailMapImageRequestListener {

	void onRequestFinished(MapSvgObject mapSvgObject);

	void onRequestFailed(UbeeAPIException exception);
}
