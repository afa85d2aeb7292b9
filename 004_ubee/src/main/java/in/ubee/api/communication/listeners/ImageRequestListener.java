package in.ubee.api.communication.listeners;

import android.graphics.Bitmap;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Receives an image on the main thread, or the error that stopped the request.
 */
public interface ImageRequestListener {

	void onRequestFinished(Bitmap image);

	void onRequestFailed(UbeeAPIException exception);
}
