/*
 * Passes its code to UbeeAPIException and exposes one shared ServiceErrorHandler for every
 * instance.
 */
package in.ubee.obfuscated;

import in.ubee.api.exception.UbeeAPIException;
import in.ubee.resources.exception.ErrorHandler;

/**
 * Base exception class location server errors.
 *
 */
public class LocationApiException extends UbeeAPIException {

    public static final ErrorHandler defaultErrorHandler = new ServiceErrorHandler();

    public LocationApiException(String code) {
        super(code);
    }

}
