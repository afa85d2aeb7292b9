package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;

/**
 * This class is the model layer Exception object for a generic view layer for the {@link UBRetail} model
 */
public class RetailException extends ModelException {
	
	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The {@link ErrorHandler} for the {@link RetailException}
	 */
	public static final ErrorHandler handler = new RetailErrorHandler();

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link RetailException}
	 * 
	 * @param message The message of the error
	 */
	public RetailException(String message) {
		// RetailErrorHandler also throws this type directly, with an empty message, for any retail
		// error other than "retail.not_found".
		super(message);
	}

}
