package in.ubee.private_;

import in.ubee.api.Services;

/**
 * What a request is: how it is built, which credentials it carries, how its response is parsed and
 * which server errors it maps. {@link RequestBuilder} runs it.
 */
public abstract class BaseRequest<T> {

	private final ErrorHandlerRegistry errorHandlers;

	public BaseRequest(ErrorHandlerRegistry errorHandlers) {
		this.errorHandlers = errorHandlers != null ? errorHandlers : new ErrorHandlerRegistry();
	}

	public BaseRequest() {
		this(null);
	}

	public abstract ApiRequest createRequest() throws Throwable;

	public abstract T parseResponse(byte[] response) throws Throwable;

	/** The credentials the request carries; the primary configuration unless overridden. */
	public RequestContext<?> createContext() {
		return RequestBuilder.createContext(AppContext.get(), Services.getPrimaryConfig(AppContext.get()));
	}

	public ErrorHandlerRegistry getErrorHandlers() {
		return errorHandlers;
	}
}
