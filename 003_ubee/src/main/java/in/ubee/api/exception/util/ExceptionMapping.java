/*
 * Turns any throwable from the network, model and resource layers into a UbeeAPIException for
 * callers of the public API. Both public parseException methods funnel into parseExceptionAux. It
 * walks an instanceof chain from specific subtypes to catch-alls, so each input yields one
 * non-null result with a fixed message and, in many branches, the original exception as cause. The
 * two-argument form can throw instead of return, and the one-argument form prints the mapped stack
 * trace when debug mode is on.
 */
package in.ubee.api.exception.util;

import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UbeeUnavailableException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.communication.exception.CannotReachServerException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.RequestNotFoundException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.exceptions.AdvertisementException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.MapImageException;
import in.ubee.models.exceptions.ModelException;
import in.ubee.models.exceptions.NoAdAvailableException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.models.exceptions.RetailMapNotFoundException;
import in.ubee.models.exceptions.RetailNotFoundException;
import in.ubee.models.exceptions.VectorialImageNotFoundException;
import in.ubee.obfuscated.DebugConfig;
import in.ubee.resources.exception.AccessDeniedException;
import in.ubee.resources.exception.InvalidErrorMessageException;
import in.ubee.resources.exception.NullResponseException;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

/**
 * Mapper utility used for converting exceptions to {@link UbeeAPIException}s
 */
public final class ExceptionMapping
{
	/**
	 * Private so no instances exist; all access goes through the static methods.
	 */
	private ExceptionMapping()
	{
	}

	/**
	 * Converts a given exception to {@link UbeeAPIException} and throws it if requested.
	 *
	 * @param exception Passed exception
	 * @param rethrow   Check whether the exception should be re-thrown
	 *
	 * @throws UbeeAPIException The converted exception, when rethrow is set
	 */
	public static UbeeAPIException parseException(final Exception exception, final boolean rethrow) throws UbeeAPIException
	{
		// Mapping always happens before the flag is read, so both modes produce the same error for
		// a given input; with rethrow set the method never returns normally.
		final UbeeAPIException error = parseException(exception);

		if(rethrow)
		{
			throw error;
		}
		else
		{
			return error;
		}
	}

	/**
	 * Converts a given throwable to {@link UbeeAPIException}.
	 *
	 * @param throwable Passed throwable
	 */
	public static UbeeAPIException parseException(final Throwable throwable)
	{
		// The whole mapping decision is made in parseExceptionAux; this wrapper only adds debug
		// output.
		final UbeeAPIException error = parseExceptionAux(throwable);

		// The stack trace printed is that of the mapped error, created inside parseExceptionAux,
		// and it shows the original exception only where that was attached as cause.
		if(DebugConfig.isDebugEnabled())
		{
			if(error != null)
			{
				error.printStackTrace();
			}
		}
		return error;
	}

	private static UbeeAPIException parseExceptionAux(final Throwable throwable)
	{
		// A null input still yields an error object rather than null, so the result of
		// parseException is never null.
		if(throwable == null)
		{
			return new UbeeAPIException("Undefined Error");
		}

		// Only Exception subtypes go through the typed checks; an Error or a direct Throwable
		// subclass skips straight to the final fallback.
		if((throwable instanceof Exception))
		{
			final Exception exception = (Exception) throwable;

			if(exception instanceof NetworkException)
			{
				// Specific network subtypes are tested first; the last else covers any other
				// NetworkException.
				if(exception instanceof NetworkUnavailableException)
				{
					// Fully qualified because the imported NetworkUnavailableException is the
					// communication-layer type being tested; this is the API-level type with the
					// same simple name.
					return new in.ubee.api.exception.NetworkUnavailableException(
						"The network is unavailable. Connect and try again", exception);
				}
				else if(exception instanceof CannotReachServerException)
				{
					return new UbeeUnavailableException("The server is currently unavailable. Try again later", exception);
				}
				else if(exception instanceof RequestNotFoundException)
				{
					return new UbeeUnavailableException("The request could not be found", exception);
				}
				else if(exception instanceof UnauthorizedException)
				{
					// Same message as the AccessDeniedException branch below, but here the
					// original is kept as cause.
					return new UnauthorizedAccessException(UnauthorizedAccessException.DEFAULT_MESSAGE, exception);
				}
				else
				{
					return new UbeeUnavailableException("The server could not reply to the request", exception);
				}
			}

			else if(exception instanceof ModelException)
			{
				// Model errors are grouped by family, and each family ends in its own generic
				// message, so an unknown subtype still names its family.
				if(exception instanceof RetailException)
				{
					if(exception instanceof RetailNotFoundException)
					{
						// The id comes from getDetails() and no cause is attached; details "42"
						// give "Invalid retail id 42".
						return new UbeeAPIException("Invalid retail id " + ((RetailNotFoundException) exception).getDetails());
					}
					else
					{
						return new UbeeAPIException("An unregistered retail error was received", exception);
					}
				}
				else if(exception instanceof RetailMapException)
				{
					if(exception instanceof RetailMapNotFoundException)
					{
						return new UbeeAPIException("Invalid retail map id " + ((RetailMapNotFoundException) exception)
							.getDetails());
					}
					else if(exception instanceof VectorialImageNotFoundException)
					{
						// Fixed message and no cause, unlike the MapImageException branch, which
						// reuses the original message and cause.
						return new RetailMapImageInvalidException("No image was found for the selected retail map");
					}
					else
					{
						return new UbeeAPIException("An unregistered retail map error was received", exception);
					}
				}
				else if(exception instanceof MapImageException)
				{
					return new RetailMapImageInvalidException(exception.getMessage(), exception);
				}
				else if(exception instanceof AdvertisementException)
				{
					if(exception instanceof NoAdAvailableException)
					{
						return new UbeeAPIException("Not advertisement to the user current position", exception);
					}
					else
					{
						return new UbeeAPIException("And unregistered advertisement exception was received", exception);
					}
				}
				else if(exception instanceof InvalidMappingException)
				{
					// Mapping errors keep their own message as the public one.
					return new UbeeAPIException(exception.getMessage(), exception);
				}
				else
				{
					return new UbeeAPIException("And unregistered model exception was received", exception);
				}
			}

			else if(exception instanceof UbeeAPIException)
			{
				// Already-converted errors pass through unchanged. This test must stay ahead of
				// the UbeeException branch: UbeeAPIException extends UbeeException, and there it
				// would match none of the listed subtypes and be rewrapped by the fallbacks.
				return (UbeeAPIException) exception;
			}

			else if(exception instanceof UbeeException)
			{
				// A UbeeException of any other subtype matches none of these and drops out of the
				// chain to the final checks.
				if(exception instanceof AccessDeniedException)
				{
					return new UnauthorizedAccessException(UnauthorizedAccessException.DEFAULT_MESSAGE);
				}
				else if(exception instanceof NullResponseException)
				{
					return new UbeeUnavailableException("Invalid server response");
				}
				else if(exception instanceof UndefinedException)
				{
					return new UbeeUnavailableException("An unregistered error was received");
				}
				else if(exception instanceof InvalidErrorMessageException)
				{
					return new UbeeUnavailableException("An unregistered error was received");
				}
			}
		}

		// Unchecked problems get a message naming the class and no cause; an IllegalStateException
		// with message "bad" gives "Critical error occurred (IllegalStateException: bad )".
		if(throwable instanceof RuntimeException || throwable instanceof Error)
		{
			return new UbeeAPIException("Critical error occurred (" + throwable.getClass().getSimpleName() + ": " + throwable
				.getMessage() + " )");
		}
		else
		{
			// Everything else, such as an unlisted checked exception, is reported as the service
			// being unavailable.
			return new UbeeUnavailableException("An unregistered error was received");
		}
	}
}
