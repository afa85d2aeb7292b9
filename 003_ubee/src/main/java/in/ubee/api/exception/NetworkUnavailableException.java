package in.ubee.api.exception;

import in.ubee.private_.ApiError;

/**
 * Returned to the listener when the network is unavailable.
 */
public class NetworkUnavailableException extends ApiError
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
