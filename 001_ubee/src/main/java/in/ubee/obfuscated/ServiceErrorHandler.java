/*
 * Turns service error codes into typed exceptions: shouldHandler accepts only the exact types
 * location, gotham and request, and handle throws the exception matched to a full code such as
 * gotham.timeout.
 */
package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

final class ServiceErrorHandler extends ErrorHandler {

	@Override
	public boolean shouldHandler(String type) {
		return type.equals("location") || type.equals("gotham") || type.equals("request");
	}

	@Override
	public void handle(String error) throws UbeeException {
		if (error.equals("location.unable_to_locate")) throw new GraphFailureException("");
		if (error.equals("location.unauthorized")) throw new LocationRequestException("Not authorized for locating. Verify your app id and secret");			
		if (error.equals("gotham.timeout")) throw new RetryableException("Location temporarily unavailable");
		if (error.equals("gotham.bad_request")) throw new ConfigException("Bad Request");
		if (error.equals("gotham.internal_server_error")) throw new ConfigException("Internal server error");
		// A code not matched by any check, including other codes of the accepted types, falls
		// through and handle returns without throwing.
		if (error.equals("request.invalid")) throw new ConfigException("Request invalid");		
	}
	
}
