package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Retail;

import java.util.List;

/**
 * Receives the retails on the main thread, or the error that stopped the request.
 */
public interface RetailsRequestListener {

	void onRequestFinished(List<Retail> retails);

	void onRequestFailed(UbeeAPIException exception);
}
