package in.ubee.api.exception;

import in.ubee.private_.ApiError;

public class GeofenceException extends ApiError {

	private static final long serialVersionUID = 1L;

	public GeofenceException(String message) {
		super(message);
	}

	public GeofenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
