package in.ubee.resources.exception;

/**
 * Carries the raw error string when no registered ErrorHandler claims its category.
 */
public class UndefinedException extends UbeeException{
    
    private static final long serialVersionUID = -3788239418080227067L;

    public UndefinedException(String message) {
        super(message);
    }

}
