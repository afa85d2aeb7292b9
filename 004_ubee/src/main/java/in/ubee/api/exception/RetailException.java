package in.ubee.api.exception;

import in.ubee.private_.ApiError;
import in.ubee.resources.exception.ErrorHandler;

/**
 * Server errors of category "retail" ({"errors":["retail.code#n"]}).
 */
public class RetailException extends ApiError {

	private static final long serialVersionUID = 1L;

	public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
		@Override
		public boolean shouldHandler(String category) {
			return "retail".equals(category);
		}

		@Override
		public void handle(String message) throws RetailException {
			throw new RetailException(message);
		}
	};

	public RetailException(String message) {
		super(message);
	}

	public RetailException(String message, Throwable cause) {
		super(message, cause);
	}
}
