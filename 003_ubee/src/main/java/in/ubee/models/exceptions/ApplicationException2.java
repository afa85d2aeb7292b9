package in.ubee.models.exceptions;

/**
 * This class is the model layer Exception object for a generic view layer for the application.
 */
public class ApplicationException2 extends ModelException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link ApplicationException2} with a message
	 * 
	 * @param message The message of the error
	 */
	public ApplicationException2(String message) {
		// Unlike the login, retail and advertisement exceptions, this class declares no static
		// handler.
		super(message);
	}
	
	/**
	 * This constructor creates a new {@link ApplicationException2} that is basead in another exception
	 * 
	 * @param message The message of the error
	 * @param cause The origin exception
	 */
	public ApplicationException2(String message, Exception cause) {
		// Passes the originating exception up with the message so it stays reachable.
		super(message, cause);
	}

}
