package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.RetailMap;

import java.util.List;

/**
 * Receives the floor maps of a retail on the main thread, or the error that stopped the request.
 */
public interface RetailMapsRequestListener {

	void onRequestFinished(List<RetailMap> retailMaps);

	void onRequestFailed(UbeeAPIException exception);
}
