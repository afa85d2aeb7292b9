/*
 * Location API exception that LocationMapper catches in order to repeat a location request.
 */
package in.ubee.obfuscated;

public class RetryableException extends LocationApiException {
	
	public RetryableException(String message) {
		super(message);
	}

	
}
