/*
 * Maps "location.", "gotham." and "request." error codes to LocationException subclasses for the
 * ErrorHandler mechanism.
 */
package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

final class LocationErrorHandler extends ErrorHandler {
	@Override
	public boolean shouldHandler(String message) {
		// Matches only the three bare prefixes, not full codes.
		return (message.equals("location")) || (message.equals("gotham")) || (message.equals("request"));
	}

	@Override
	public void handle(String message) throws UbeeException {
		// Unknown codes return without throwing. UnableToLocateException and
		// LocationUnauthorizedException extend GraphException, so a catch of GraphException also
		// sees them.
		if (message.equals("location.unable_to_locate")) {
			throw new UnableToLocateException("");
		}
		else if (message.equals("location.unauthorized")) {
			throw new LocationUnauthorizedException("Not authorized for locating. Verify your app id and secret");
		}
		else if (message.equals("gotham.timeout")) {
			throw new LocationUnavailableException("Location temporarily unavailable");
		}
		else if (message.equals("gotham.bad_request")) {
			throw new RequestException("Bad Request");
		}
		else if (message.equals("gotham.internal_server_error")) {
			throw new RequestException("Internal server error");
		}
		else if (message.equals("request.invalid")) {
			throw new RequestException("Request invalid");
		}
	}
}
