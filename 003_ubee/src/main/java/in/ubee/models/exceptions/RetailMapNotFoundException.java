package in.ubee.models.exceptions;

/**
 * This exceptions is thrown when no {@link UBRetailMap} is available for the selected {@link UBRetail}
 */
public class RetailMapNotFoundException extends RetailMapException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The details of the {@link RetailMapNotFoundException}
	 */
	private String details;

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new exception
	 * 
	 * @param message The message of the error
	 */
	public RetailMapNotFoundException(String message) {
		// Thrown by RetailMapErrorHandler for "retail_map.not_found" with the message "Retail map
		// not found".
		super(message);
	}

	//--------------------------------------------------------------------------------
	// GETTERS & SETTERS
	//--------------------------------------------------------------------------------
	public String getDetails() {
		// Never returns null; an unset details field reads as an empty string.
		return (this.details != null ? this.details : "");
	}
	
	
}
