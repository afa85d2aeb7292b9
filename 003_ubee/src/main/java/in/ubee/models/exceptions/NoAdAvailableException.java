package in.ubee.models.exceptions;

/**
 * This exception is thrown when there is no advertisement available for the current position
 */
public class NoAdAvailableException extends AdvertisementException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new {@link NoAdAvailableException} object with a message
	 * 
	 * @param message	Message to explain de error
	 */
	public NoAdAvailableException(String message) {
		// Subclass of AdvertisementException, so code catching that type also catches this one.
		super(message);
	}

}
