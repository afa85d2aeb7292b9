package in.ubee.models.exceptions;

/**
 * This exception is thrown when an invalid mapping is found
 */
public class InvalidMappingException extends ModelException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------	
	/**
	 * The Serialization ID
	 */
	private static final long serialVersionUID = -8016750570813760376L;

	//--------------------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------------------
	/**
	 * Creates a new instance of the {@link InvalidMappingException}
	 * 
	 * @param message A message that explains the problem
	 */
	public InvalidMappingException(String message) {
		// Used when there is no underlying exception; the cause-taking constructor below keeps the
		// original failure attached.
		super(message);
	}
	
	/**
	 * This constructor creates a new exception based on another exception
	 * 
	 * @param message The message that explains the error
	 * @param cause The cause exception
	 */
	public InvalidMappingException(String message, Exception cause) {
		// Passes the originating exception up with the message so it stays reachable from this
		// one.
		super(message, cause);
	}

}
