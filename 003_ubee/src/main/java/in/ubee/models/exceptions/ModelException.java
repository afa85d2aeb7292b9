package in.ubee.models.exceptions;

import in.ubee.resources.exception.UbeeException;

/**
 * This class is the model layer Exception object for a generic view layer of the models.
 */
public class ModelException extends UbeeException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The Serialization ID of the exception
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The login related error prefix
	 */
	protected static final String LOGIN = "login";

	/**
	 * The invalid login error
	 */
	protected static final String LOGIN_INVALID_ERROR = LOGIN + ".invalid";
	
	/**
	 * The user unauthenticated error
	 */
	protected static final String LOGIN_UNAUTHENTICATED_ERROR = LOGIN + ".unauthenticated";
	
	/**
	 * The user is not logged in
	 */
	protected static final String LOGIN_NOT_LOGGED_IN_ERROR = LOGIN + ".not_logged_in";

	/**
	 * The retail related error prefix
	 */
	protected static final String RETAIL = "retail";
	
	/**
	 * The retail not found error
	 */
	protected static final String RETAIL_NOT_FOUND_ERROR = RETAIL + ".not_found";

	/**
	 * The retail map related error prefix
	 */
	protected static final String RETAIL_MAP = "retail_map";
	
	/**
	 * The retail map not found error
	 */
	protected static final String RETAIL_MAP_NOT_FOUND_ERROR = RETAIL_MAP + ".not_found";
	
	/**
	 * The vectorial image not found error
	 */
	protected static final String RETAIL_MAP_VETORIAL_IMAGE_FOUND_ERROR = RETAIL_MAP + ".vectorial_image_not_found";
	
	/**
	 * The advertisement related error prefix
	 */
	protected static final String ADVERTISEMENT = "advertisement";
	
	/**
	 * The advertisement not available
	 */
	protected static final String ADVERTISEMENT_UNAVAILABLE = ADVERTISEMENT + ".no_ad_available";
	
	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * Creates a new {@link ModelException} with a message
	 * 
	 * @param message The message of the model
	 */
	public ModelException(String message) {
		// Error strings are a prefix, a dot and a code; for example, LOGIN + ".invalid" gives
		// "login.invalid". The handlers compare whole strings with equals, so each constant must
		// match the incoming text exactly. Because "retail" and "retail_map" are compared whole,
		// they never match each other.
		super(message);
	}
	
	/**
	 * This constructor creates a new exception that cames from another exception
	 * @param message The message of the error
	 * @param cause The origin exception
	 */
	public ModelException(String message, Exception cause) {
		// Passes the originating exception up to UbeeException together with the message.
		super(message, cause);
	}

}
