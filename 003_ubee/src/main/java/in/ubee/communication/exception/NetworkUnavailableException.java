package in.ubee.communication.exception;

/**
 * This class represents a network availability issue
 * @see NetworkException
 *
 */
public class NetworkUnavailableException extends NetworkException {
	
	private static final long serialVersionUID = -2297605162404293021L;

	public NetworkUnavailableException(String string) {
		super(string);
	}
	
	public NetworkUnavailableException(String string, Exception e) {
		super(string, e);
	}

	public NetworkUnavailableException() {
		super();
	}
}
