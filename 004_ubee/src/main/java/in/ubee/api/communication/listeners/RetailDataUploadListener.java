package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Receives the end of a retail upload on the main thread, or the error that stopped the request.
 */
public interface RetailDataUploadListener {

	void onRequestFinished();

	void onRequestFailed(UbeeAPIException exception);
}
