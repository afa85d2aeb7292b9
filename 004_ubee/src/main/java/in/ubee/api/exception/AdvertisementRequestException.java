package in.ubee.api.exception;

import in.ubee.private_.ApiError;

public class AdvertisementRequestException extends ApiError {

	private static final long serialVersionUID = 1L;

	public AdvertisementRequestException(String message) {
		super(message);
	}

	public AdvertisementRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getFormattedMessage() {
		return getFormattedMessage(this);
	}
}
