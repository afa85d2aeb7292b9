/*
 * Thrown by ErrorHandlerManager when the response's errors entry cannot be read as an array.
 */
package in.ubee.resources.exception;

public class InvalidErrorMessageException extends UbeeException{

    private static final long serialVersionUID = -6423702058051550548L;

    public InvalidErrorMessageException(String message) {
        super(message);
    }

}
