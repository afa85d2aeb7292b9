/*
 * Base for location errors, a UbeeAPIException carrying a shared handler for "location.",
 * "gotham." and "request." codes.
 */
package in.ubee.obfuscated;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.resources.exception.ErrorHandler;

public class LocationException  extends UbeeAPIException{
	public static final ErrorHandler locationErrorHandler = new LocationErrorHandler();

	public LocationException(String message) {
		super(message);
	}
}
