package in.ubee.models.exceptions;

/**
 * This exception is thrown when the image of a {@link UBRetailMap} cannot be read
 */
public class MapImageException extends ModelException {

	private static final long serialVersionUID = 1L;

	public MapImageException(String message) {
		super(message);
	}

	public MapImageException(String message, Exception cause) {
		super(message, cause);
	}
}
