package in.ubee.obfuscated;

import in.ubee.resources.exception.ErrorHandler;
import in.ubee.resources.exception.UbeeException;

/**
 * An "authorization.*" error served by the locate or maps backend.
 */
public class AuthorizationException extends LocationException {

    private static final long serialVersionUID = 1L;

    public static final ErrorHandler authorizationErrorHandler = new ErrorHandler() {
        @Override
        public boolean shouldHandler(String resource) {
            return resource.equals("authorization");
        }

        @Override
        public void handle(String message) throws UbeeException {
            throw new AuthorizationException(message);
        }
    };

    public AuthorizationException(String message) {
        super(message);
    }
}
