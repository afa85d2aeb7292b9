package in.ubee.models.exceptions;

/**
 * This exception is thrown when the user try see profile information without being logged in
 */
public class UnauthenticatedException extends LoginException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link UnauthenticatedException} with a message
	 * 
	 * @param message The message of the error
	 */
	public UnauthenticatedException(String message) {
		// Thrown by LoginErrorHandler for "login.unauthenticated", always with an empty message.
		super(message);
	}

}
