package in.ubee.private_;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Failure of a newer-family request or task, handed to {@link Callback#onFailure(ApiError)}.
 */
public class ApiError extends UbeeAPIException {

	private static final long serialVersionUID = 1L;

	public ApiError(String message) {
		super(message);
	}

	public ApiError(String message, Throwable cause) {
		super(message);
		if (cause != null) {
			initCause(cause);
		}
	}

	public static String getFormattedMessage(Throwable error) {
		if (error == null) {
			return "null";
		}
		return error.getClass().getSimpleName() + ": " + error.getMessage();
	}

	public String getFormattedMessage() {
		return getFormattedMessage(this);
	}

	/** An error is unhandled when it is not an ApiError, or when it wraps an unexpected throwable. */
	public static boolean isUnhandledError(Throwable error) {
		return !(error instanceof ApiError) || error instanceof WrappedException;
	}
}
