package in.ubee.api.exception;

/**
 * Returned to the listener when the network is unavailable.
 */
public class NetworkUnavailableException extends UbeeAPIException
{
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(final String detailMessage)
	{
		super(detailMessage);
	}

	public NetworkUnavailableException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}
}
