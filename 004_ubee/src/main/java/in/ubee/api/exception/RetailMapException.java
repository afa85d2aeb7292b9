package in.ubee.api.exception;

import in.ubee.private_.ApiError;
import in.ubee.resources.exception.ErrorHandler;

/**
 * Server errors of category "retail_map" ({"errors":["retail_map.code#n"]}).
 */
public class RetailMapException extends ApiError {

	private static final long serialVersionUID = 1L;

	public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
		@Override
		public boolean shouldHandler(String category) {
			return "retail_map".equals(category);
		}

		@Override
		public void handle(String message) throws RetailMapException {
			throw new RetailMapException(message);
		}
	};

	public RetailMapException(String message) {
		super(message);
	}

	public RetailMapException(String message, Throwable cause) {
		super(message, cause);
	}
}
