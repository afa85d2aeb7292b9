package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;

/**
 * Base exception class for graph server errors.
 */
public class GraphApiException extends LocationApiException {

    public static final ErrorHandler graphErrorHandler = new GraphErrorHandler();

    public GraphApiException(String code) {
        super(code);
    }

}
