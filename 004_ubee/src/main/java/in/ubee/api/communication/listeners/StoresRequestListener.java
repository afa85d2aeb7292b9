package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.models.Store;

import java.util.List;

/**
 * Receives the stores of a retail on the main thread, or the error that stopped the request.
 */
public interface StoresRequestListener {

	void onRequestFinished(List<Store> stores);

	void onRequestFailed(UbeeAPIException exception);
}
