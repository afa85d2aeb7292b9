package in.ubee.private_;

import android.content.Context;

import in.ubee.api.exception.NetworkUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;


/**
 * Runs {@link BaseRequest}s over HttpURLConnection: builds the request, applies its credentials and
 * cache, maps error bodies through the request's {@link ErrorHandlerRegistry} and parses the response.
 */
public final class RequestBuilder {

	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Ubee Request");
			thread.setDaemon(true);
			return thread;
		}
	});

	private RequestBuilder() {
	}

	public static RequestContext<?> createContext(Context context, AppCredentials credentials) {
		return new RequestContext<>(context, credentials);
	}

	/** Runs the request in the background; the callback gets the result unless the request is cancelled. */
	public static <T> Future<T> build(BaseRequest<T> base, Callback<T> callback) {
		return build(base, callback, DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
	}

	public static <T> Future<T> build(final BaseRequest<T> base, final Callback<T> callback, long timeout,
									  TimeUnit unit) {
		final int timeoutMs = (int) unit.toMillis(timeout);
		FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
			@Override
			public T call() throws Exception {
				return run(base, timeoutMs);
			}
		}) {
			@Override
			protected void done() {
				if (isCancelled() || callback == null) {
					return;
				}
				try {
					callback.onSuccess(get());
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					callback.onFailure(cause instanceof ApiError ? (ApiError) cause : new WrappedException(cause));
				} catch (InterruptedException e) {
					callback.onFailure(new WrappedException(e));
				}
			}
		};
		EXECUTOR.execute(task);
		return task;
	}

	/** Runs the request on the calling thread. */
	public static <T> T build(BaseRequest<T> base) throws ApiError {
		return run(base, DEFAULT_TIMEOUT_MS);
	}

	private static <T> T run(BaseRequest<T> base, int timeoutMs) throws ApiError {
		ApiRequest request;
		try {
			request = base.createRequest();
			RequestContext<?> context = base.createContext();
			if (context != null) {
				context.apply(request);
			}
		} catch (ApiError e) {
			throw e;
		} catch (Throwable t) {
			throw new WrappedException(t);
		}

		CacheControl cacheControl = request.getCacheControl();
		CacheManager cache = cacheControl != null ? CacheManager.getInstance(request.getContext()) : null;
		byte[] cached = cache != null && cacheControl.getMode() == CacheControl.CacheMode.DEFAULT
				? cache.get(cacheControl.getKey()) : null;
		byte[] response = cached != null ? cached : fetch(request, base.getErrorHandlers(), timeoutMs);
		T result;
		try {
			result = base.parseResponse(response);
		} catch (ApiError e) {
			throw e;
		} catch (Throwable t) {
			throw new ApiError("Invalid server response (" + ApiError.getFormattedMessage(t) + ")", t);
		}
		if (cache != null && cached == null) {
			cache.put(cacheControl.getKey(), response);
		}
		return result;
	}

	private static byte[] fetch(ApiRequest request, ErrorHandlerRegistry errorHandlers, int timeoutMs) throws ApiError {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] body = request.getBody();
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", request.getContentType());
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] response = in != null ? readFully(in) : new byte[0];
			if (status >= 400) {
				throw errorFor(status, response, errorHandlers);
			}
			return response;
		} catch (IOException e) {
			throw new NetworkUnavailableException("The server could not be reached (" + e.getMessage() + ")", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static ApiError errorFor(int status, byte[] response, ErrorHandlerRegistry errorHandlers) {
		try {
			errorHandlers.handle(JsonParser.DECODER.parse(response));
		} catch (ApiError e) {
			return e;
		} catch (Exception notJson) {
			// Not an error body: fall back to the status code
		}
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
			return new AuthorizationException("The server refused the application's credentials (HTTP " + status + ")");
		}
		return new ApiError("The server answered HTTP " + status);
	}

	static byte[] readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
