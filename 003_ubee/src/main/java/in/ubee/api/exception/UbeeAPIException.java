package in.ubee.api.exception;

import in.ubee.resources.exception.UbeeException;

/**
 * Base type for every error returned by ExceptionMapping. It holds a message and, optionally, the
 * cause.
 */
public class UbeeAPIException extends UbeeException
{
	private static final long serialVersionUID = 379313514765849112L;

	/**
	 * Error keys are built as "<group>.<suffix>". For example, GRAPH_EMPTY_ERROR is "graph.empty".
	 * They are protected so subclasses can use them.
	 */
	protected final static String GRAPH = "graph";
	protected final static String GRAPH_EMPTY_ERROR = GRAPH + ".empty";
	protected final static String GRAPH_BUILD_FAIL_ERROR = GRAPH + ".build_fail";
	protected final static String GRAPH_OUTDATED_ERROR = GRAPH + ".outdated";

	protected final static String LOCATION = "location";
	/**
	 * The timeout, not_found, bad_request and internal_server_error keys use LOCATION_2 as their
	 * prefix, not LOCATION. Changing either prefix changes the key strings.
	 */
	protected final static String LOCATION_2 = "gotham";
	protected final static String LOCATION_3 = "request";
	protected final static String LOCATION_TIMEOUT = LOCATION_2 + ".timeout";
	protected final static String LOCATION_NOT_FOUND = LOCATION_2 + ".not_found";
	protected final static String LOCATION_BAD_REQUEST = LOCATION_2 + ".bad_request";
	protected final static String LOCATION_INTERNAL_SERVER_ERROR = LOCATION_2 + ".internal_server_error";
	protected final static String LOCATION_INVALID_ERROR = LOCATION + ".unable_to_locate";
	protected final static String LOCATION_REQUEST_INVALID_ERROR = LOCATION_3 + ".invalid";
	protected final static String LOCATION_UNAUTHORIZED = LOCATION + ".unauthorized";

	/**
	 * Encapsulation of an exception that can occur during the processing of the request
	 */
	public UbeeAPIException()
	{
		super();
	}

	/**
	 * Encapsulation of an exception that can occur during the processing of the request
	 *
	 * @param detailMessage The error message
	 */
	public UbeeAPIException(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Encapsulation of an exception that can occur during the processing of the request
	 *
	 * @param detailMessage The error message
	 * @param cause         The cause exception
	 */
	public UbeeAPIException(final String detailMessage, final Exception cause)
	{
		super(detailMessage, cause);
	}
}
