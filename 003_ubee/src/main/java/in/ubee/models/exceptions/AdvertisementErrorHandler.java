/*
 * Turns advertisement error strings from the model layer into exceptions: shouldHandler accepts
 * the bare advertisement prefix, and handle throws NoAdAvailableException for the no-ad code.
 */
package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * This class is the {@link ErrorHandler} for {@link AdvertisementException}
 */
final class AdvertisementErrorHandler extends ErrorHandler {

	//--------------------------------------------------------------------------------
	// BODY
	//--------------------------------------------------------------------------------
	@Override
	public boolean shouldHandler(String errorString) {
		// This is an exact, case-sensitive match on "advertisement"; a null errorString throws
		// NullPointerException.
		return errorString.equals(ModelException.ADVERTISEMENT);
	}

	@Override
	public void handle(String errorString) throws UbeeException {
		// Any other string returns without throwing anything.
		if (errorString.equals(ModelException.ADVERTISEMENT_UNAVAILABLE))
			throw new NoAdAvailableException("No advertisement available for the current position");
	}
}
