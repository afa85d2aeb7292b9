/*
 * Turns retail map error strings into exceptions, telling a missing map apart from a missing
 * vectorial image and otherwise throwing a generic RetailMapException.
 */
package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * This class is the {@link ErrorHandler} for the {@link RetailMapException}
 */
final class RetailMapErrorHandler extends ErrorHandler {

	//--------------------------------------------------------------------------------
	// BODY
	//--------------------------------------------------------------------------------
	@Override
	public boolean shouldHandler(String errorString) {
		// This is an exact match on "retail_map", so RetailErrorHandler's "retail" check does not
		// accept the same string.
		return errorString.equals(ModelException.RETAIL_MAP);
	}

	@Override
	public void handle(String errorString) throws UbeeException {
		if (errorString.equals(ModelException.RETAIL_MAP_NOT_FOUND_ERROR))
			throw new RetailMapNotFoundException("Retail map not found");
		else if (errorString.equals(ModelException.RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR))
			throw new VectorialImageNotFoundException("RetailMap image not found");
		// Any string that matches neither code reaches this line, so handle never returns
		// normally.
		throw new RetailMapException("");
	}
}
