package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;

/**
 * This class is the model layer Exception object for a generic view layer for the {@link UBRetailMap} model
 */
public class RetailMapException extends ModelException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The {@link ErrorHandler} for the {@link RetailMapException}
	 */
	public static final ErrorHandler handler = new RetailMapErrorHandler();
	
	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This contructor creates a new Retail Map error
	 * 
	 * @param message The message of the error
	 */
	public RetailMapException(String message) {
		// RetailMapErrorHandler throws this directly, with an empty message, when the string
		// matches neither known retail map code.
		super(message);
	}
}
