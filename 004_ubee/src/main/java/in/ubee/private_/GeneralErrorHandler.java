package in.ubee.private_;

import in.ubee.resources.exception.ErrorHandler;

/**
 * Server errors of category "application": access denied means the app's credentials are refused.
 */
public final class GeneralErrorHandler extends ErrorHandler {

	public static final GeneralErrorHandler ERROR_HANDLER = new GeneralErrorHandler();

	private GeneralErrorHandler() {
	}

	@Override
	public boolean shouldHandler(String category) {
		return "application".equals(category);
	}

	@Override
	public void handle(String message) throws ApiError {
		if ("application.access_denied".equals(message)) {
			throw new AuthorizationException("Access denied: the application's credentials were refused");
		}
		throw new ApiError(message);
	}
}
