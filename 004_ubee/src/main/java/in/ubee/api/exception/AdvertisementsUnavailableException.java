package in.ubee.api.exception;

import in.ubee.private_.ApiError;

public class AdvertisementsUnavailableException extends ApiError {

	private static final long serialVersionUID = 1L;

	public AdvertisementsUnavailableException(String message) {
		super(message);
	}

	public AdvertisementsUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
