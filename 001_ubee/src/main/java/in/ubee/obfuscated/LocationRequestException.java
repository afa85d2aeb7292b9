/*
 * Graph API exception for a failed location request, carrying only a message.
 */
package in.ubee.obfuscated;

public class LocationRequestException extends GraphApiException {
	
	public LocationRequestException(String message) {
		super(message);
	}
	
}
