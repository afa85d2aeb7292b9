package in.ubee.models.exceptions;

import in.ubee.resources.exception.ErrorHandler;

/**
 * This class is the model layer Exception object for the Advertisement View Layer
 */
public class AdvertisementException extends ModelException {
	
	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The {@link ErrorHandler} for the {@link AdvertisementException}
	 */
	public static final ErrorHandler handler = new AdvertisementErrorHandler();

	/**
	 * This constructor creates a new {@link AdvertisementException} with a message
	 * 
	 * @param message The message of the error
	 */
	public AdvertisementException(String message) {
		// The static handler is created once, when the class loads, and every caller shares the
		// same AdvertisementErrorHandler.
		super(message);
	}
}
