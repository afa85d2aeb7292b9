package in.ubee.private_;

/**
 * An ad request that did not complete within its timeout.
 */
public class AdTimeoutException extends ApiError {

	private static final long serialVersionUID = 1L;

	public AdTimeoutException(String message) {
		super(message);
	}
}
