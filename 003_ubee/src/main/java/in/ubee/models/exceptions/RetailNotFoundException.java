package in.ubee.models.exceptions;

/**
 * Subclass of RetailException thrown for "retail.not_found", so code catching RetailException also
 * receives it.
 */
public class RetailNotFoundException extends RetailException {

	//--------------------------------------------------------------------------------
	// GLOBAL
	//--------------------------------------------------------------------------------
	/**
	 * The details of the {@link RetailNotFoundException}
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
	public RetailNotFoundException(String message) {
		super(message);
	}

	//--------------------------------------------------------------------------------
	// GETTERS & SETTERS
	//--------------------------------------------------------------------------------
	public String getDetails() {
		// Returns an empty string instead of null when details is unset.
		return (this.details != null ? this.details : "");
	}
	
}
