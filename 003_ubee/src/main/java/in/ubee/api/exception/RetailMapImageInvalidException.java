package in.ubee.api.exception;

/**
 * Returned to the listener when the image of a retail map is missing or cannot be read.
 */
public class RetailMapImageInvalidException extends UbeeAPIException
{
	private static final long serialVersionUID = 1L;

	public RetailMapImageInvalidException(final String detailMessage)
	{
		super(detailMessage);
	}

	public RetailMapImageInvalidException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}
}
