package in.ubee.models.exceptions;

/**
 * This exception is thrown when the function can only be called by an authorized user, and the user
 * is not the one authorized. The user may be unauthenticated.
 */
public class NotLoggedInException extends LoginException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link NotLoggedInException} with a message
	 * 
	 * @param message The message of the error
	 */
	public NotLoggedInException(String message) {
		// Thrown by LoginErrorHandler for "login.not_logged_in" with an empty message; catching
		// LoginException also covers it.
		super(message);
	}

}
