/*
 * Thrown by LocationErrorHandler for bad-request, server-error and invalid-request codes.
 */
package in.ubee.obfuscated;

public class RequestException extends LocationException {

	public RequestException(String message) {
		super(message);
	}
}
