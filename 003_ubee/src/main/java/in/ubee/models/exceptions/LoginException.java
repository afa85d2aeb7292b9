package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;

/**
 * This class is the model layer Exception object for a login view layer.
 */
public class LoginException extends ModelException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The generic error handler for the {@link LoginException}
	 */
	public static final ErrorHandler handler = new LoginErrorHandler();

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new instance of the {@link LoginException}
	 * 
	 * @param message The message of the error
	 */
	public LoginException(String message) {
		// Base for all login failures; the single static handler maps error strings to its
		// subclasses for every caller.
		super(message);
	}
	
}
