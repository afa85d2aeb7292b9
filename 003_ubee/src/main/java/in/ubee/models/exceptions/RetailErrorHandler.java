/*
 * Turns retail error strings into exceptions; unlike the login and advertisement handlers, handle
 * throws on every input.
 */
package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * This class is the {@link ErrorHandler} for the {@link RetailException}
 */
final class RetailErrorHandler extends ErrorHandler {
	
	//--------------------------------------------------------------------------------
	// BODY
	//--------------------------------------------------------------------------------
	@Override
	public boolean shouldHandler(String errorString) {
		// Returns true only for the exact string "retail".
		return errorString.equals(ModelException.RETAIL);
	}

	@Override
	public void handle(String errorString) throws UbeeException {
		if (errorString.equals(ModelException.RETAIL_NOT_FOUND_ERROR))
			throw new RetailNotFoundException("");
		// Fallback: any string other than "retail.not_found", including "retail" itself, ends here
		// as a plain RetailException.
		throw new RetailException("");
	}

}
