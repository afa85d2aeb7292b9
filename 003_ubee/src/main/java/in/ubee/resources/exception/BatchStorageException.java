/*
 * UbeeException subtype that carries a message and, optionally, a cause's stack trace.
 */
package in.ubee.resources.exception;

public class BatchStorageException extends UbeeException {

    private static final long serialVersionUID = -59377734268946069L;

    public BatchStorageException(String errorMessage) {
	super(errorMessage);
    }
    
    public BatchStorageException(String errorMessage, Exception e) {
        // The cause itself is not chained; only its stack trace is kept.
        super(errorMessage, e);
    }

}
