package in.ubee.communication.exception;

/**
 * This class represents a request refused by the server for lack of authorization (HTTP 401)
 * @see NetworkException
 *
 */
public class UnauthorizedException extends NetworkException {

    private static final long serialVersionUID = 4011530846521954106L;
}
