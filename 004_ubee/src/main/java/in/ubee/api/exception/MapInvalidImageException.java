package in.ubee.api.exception;

import in.ubee.private_.ApiError;

public class MapInvalidImageException extends ApiError {

	private static final long serialVersionUID = 1L;

	public MapInvalidImageException(String message) {
		super(message);
	}

	public MapInvalidImageException(String message, Throwable cause) {
		super(message, cause);
	}
}
