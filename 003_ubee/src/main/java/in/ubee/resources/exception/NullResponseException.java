/*
 * Thrown by ErrorHandlerManager.responseHandler when it is given a null response object.
 */
package in.ubee.resources.exception;

public class NullResponseException extends UbeeException{
    
    private static final long serialVersionUID = 5030742821012459801L;

    public NullResponseException(String message) {
        super(message);
    }

}
