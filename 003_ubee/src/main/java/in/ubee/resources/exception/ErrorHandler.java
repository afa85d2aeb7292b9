/*
 * Contract for ErrorHandlerManager: claim a category, then handle its message.
 */
package in.ubee.resources.exception;

public abstract class ErrorHandler {
    
    public abstract boolean shouldHandler(String resource);

    public abstract void handle(String message) throws UbeeException;
    
}
