package in.ubee.communication.exception;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * This class is the root class to represent a network issue.
 * 
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = -610463004549476026L;

    /**
     * Returned by getMessage; null when the default constructor is used.
     */
    private String errorMessage;

    /**
     * Default constructor
     */
    public NetworkException() {
    }

    /**
     * This constructor receives an error message
     * @param errorMessage
     */
    public NetworkException(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * This constructor receives an error message and a stack trace
     * @param errorMessage
     *            the error message
     * @param stackTraceElements
     *            the stack trace
     */
    public NetworkException(String errorMessage, StackTraceElement[] stackTraceElements) {
        this.errorMessage = errorMessage;
        this.setStackTrace(stackTraceElements);
    }

    /**
     * This constructor creates a custom message and reuses the stack trace
     * @param errorMessage
     * @param e
     */
    public NetworkException(String errorMessage, Exception e) {
        // Only the stack trace of e is kept; e is not attached as the cause, and a null e throws
        // NullPointerException.
        this.errorMessage = errorMessage;
        this.setStackTrace(e.getStackTrace());
    }

    /**
     * Overridden so the message comes from errorMessage and not from Throwable.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    /**
     * This method handles different response codes and converts them into an
     * exception to be thrown.
     * 
     * @param e
     * @throws NetworkException
     */
    public static final void errorHandler(Exception e) throws NetworkException {

        if (e instanceof HttpResponseException) {
            HttpResponseException httpresponse = (HttpResponseException) e;
            switch (httpresponse.getStatusCode()) {
                case HttpStatus.SC_NOT_FOUND:
                    throw new RequestNotFoundException();
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new UnauthorizedException();
                default:
                    throw new CannotReachServerException();
            }
        }
        else {
            throw new CannotReachServerException();
        }
    }

}
