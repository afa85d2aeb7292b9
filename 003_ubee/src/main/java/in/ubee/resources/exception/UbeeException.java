/*
 * Base checked exception of the package. It keeps its own message field, which getMessage returns
 * instead of Throwable's; the no-argument constructor leaves it null.
 */
package in.ubee.resources.exception;

public class UbeeException extends Exception {
    private String errorMessage;
    private static final long serialVersionUID = 7852792954976249038L;

    public UbeeException() {
        super();
    }

    public UbeeException(String errorMessage) {
        super();
        this.errorMessage = errorMessage;
    }

    public UbeeException(String errorMessage, StackTraceElement[] elements) {
        this.errorMessage = errorMessage;
        setStackTrace(elements);
    }

    public UbeeException(String message, Exception cause) {
        // Copies the cause's stack trace rather than chaining the cause, so getCause stays null.
        this(message, cause.getStackTrace());
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }
}
