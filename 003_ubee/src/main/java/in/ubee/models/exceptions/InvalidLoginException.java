package in.ubee.models.exceptions;

/**
 * This exception is thrown when a invalid login is made
 */
public class InvalidLoginException extends LoginException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link InvalidLoginException} with a message
	 * 
	 * @param message The message of the error
	 */
	public InvalidLoginException(String message) {
		// Thrown by LoginErrorHandler for "login.invalid", always with an empty message.
		super(message);
	}

}
