package in.ubee.communication.exception;

/**
 * This class represents a broad kind of network issue
 * @see NetworkException
 *
 */
public class CannotReachServerException extends NetworkException {

    private static final long serialVersionUID = -2645207618981433921L;
}
