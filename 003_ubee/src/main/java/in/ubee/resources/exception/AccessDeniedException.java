/*
 * Thrown by ApplicationException's handler when a response error reads application.access_denied.
 */
package in.ubee.resources.exception;

public class AccessDeniedException extends UbeeException{
    
    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }
}
