package in.ubee.private_;

/**
 * An unexpected throwable passed on where an {@link ApiError} is expected.
 */
public class WrappedException extends ApiError {

	private static final long serialVersionUID = 1L;

	public WrappedException(Throwable cause) {
		super(getFormattedMessage(cause), cause);
	}
}
