/*
 * UbeeAPIException subtype that ExceptionMapping produces, with DEFAULT_MESSAGE, from both
 * UnauthorizedException and AccessDeniedException. The original exception is kept as cause only
 * for UnauthorizedException.
 */
package in.ubee.api.exception;

public class UnauthorizedAccessException extends UbeeAPIException
{
	public static final String DEFAULT_MESSAGE =
		"You do not have authorization to access this feature. Did you put your application id and secret?";
	private static final long serialVersionUID = 670730161830004327L;

	public UnauthorizedAccessException()
	{
		super();
	}

	public UnauthorizedAccessException(final String detailMessage)
	{
		super(detailMessage);
	}

	public UnauthorizedAccessException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}
}
