package in.ubee.models.exceptions;

/**
 * This exception is thrown when the vectorial image of a {@link UBRetailMap} is not found
 */
public class VectorialImageNotFoundException extends RetailMapException {

	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * This constructor creates a new exception
	 * 
	 * @param message The message that explains the problem
	 */
	public VectorialImageNotFoundException(String message) {
		// Thrown for "retail_map.vectorial_image_not_found"; catching RetailMapException covers it
		// too.
		super(message);
	}

}
