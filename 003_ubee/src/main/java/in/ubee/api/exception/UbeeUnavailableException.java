package in.ubee.api.exception;

/**
 * Returned to the listener when the Ubee service cannot serve the request.
 */
public class UbeeUnavailableException extends UbeeAPIException
{
	private static final long serialVersionUID = 1L;

	public UbeeUnavailableException(final String detailMessage)
	{
		super(detailMessage);
	}

	public UbeeUnavailableException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}
}
