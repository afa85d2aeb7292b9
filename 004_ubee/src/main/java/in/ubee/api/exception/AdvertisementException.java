package in.ubee.api.exception;

import in.ubee.private_.ApiError;
import in.ubee.resources.exception.ErrorHandler;

import org.json.JSONObject;

/**
 * Server errors of category "advertisement" ({"errors":["advertisement.code#n"]}).
 */
public class AdvertisementException extends ApiError {

	private static final long serialVersionUID = 1L;

	private transient JSONObject extras;

	public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
		@Override
		public boolean shouldHandler(String category) {
			return "advertisement".equals(category);
		}

		@Override
		public void handle(String message) throws ApiError {
			if ("advertisement.no_ad_available".equals(message)) {
				throw new AdvertisementsUnavailableException(message);
			}
			throw new AdvertisementException(message);
		}
	};

	public AdvertisementException(String message) {
		super(message);
	}

	public AdvertisementException(String message, Throwable cause) {
		super(message, cause);
	}

	/** What the error body carried besides the error (such as the ads "config"), or null. */
	public JSONObject getExtras() {
		return extras;
	}
}
