package in.ubee.private_;

public class PermissionException extends ApiError {

	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}

	public PermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
