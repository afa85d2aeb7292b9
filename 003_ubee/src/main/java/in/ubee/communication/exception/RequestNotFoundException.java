package in.ubee.communication.exception;

/**
 * This class represents a 404 response
 * 
 * @see NetworkException
 */
public class RequestNotFoundException extends NetworkException {

    private static final long serialVersionUID = 915567341777724937L;

}
