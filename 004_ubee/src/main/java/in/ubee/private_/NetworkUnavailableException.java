package in.ubee.private_;

public class NetworkUnavailableException extends ApiError {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}

	public NetworkUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
