package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.RawDataCorruptedMD5CheckFailedExcetion;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

public final class CachedFetcher {

	private static final String tag = CachedFetcher.class.getSimpleName();

	private final ApiClient config;
	private ResponseCache cache;

	public CachedFetcher(ApiClient config) {
		this.config = config;
		cache = ResponseCache.getInstance(this.config.getContext());
	}

	public void evictCache(long olderThan) {
		cache.evict(olderThan);
	}

	/**
	 * Fetches a JSON object for the given request and data and checks it for
	 * API errors.
	 */
	public JSONObject fetchJsonWithParams(ApiRequest apiRequest, String data)
			throws NetworkException, UbeeException {
		JSONObject jsonObject = RequestFactory.requestJson(apiRequest, data);
		config.checkResponse(jsonObject);
		return jsonObject;
	}

	/**
	 * Fetches a JSON object for the given request and checks it for API
	 * errors.
	 */
	public JSONObject fetchJson(ApiRequest apiRequest) throws NetworkException,
			UbeeException {
		JSONObject jsonObject = RequestFactory.requestJson(apiRequest);
		config.checkResponse(jsonObject);
		return jsonObject;
	}

	/**
	 * Fetches a JSON object from the given URI and checks it for API errors.
	 */
	public JSONObject fetchJsonFromUrl(String authToken, String uri, String tag)
			throws NetworkException, UbeeException {
		JSONObject jsonObject = RequestFactory.requestJsonFromUrl(authToken, uri, tag);
		config.checkResponse(jsonObject);
		return jsonObject;
	}

	/**
	 * Fetches an InputStream from the given URI. If {@code useCache} is true,
	 * a cached copy is returned when one exists.
	 */
	public InputStream fetchStream(String uri, HeaderGroup headers,
			boolean useCache) throws NetworkException, UbeeException {
		return fetchStreamInternal(uri, null, headers, useCache, false);
	}

	private InputStream fetchStreamInternal(String uri, String data,
			HeaderGroup headers, boolean useCache, boolean checkMd5)
			throws NetworkException, UbeeException {
		String cacheKey = ResponseCache.createKey(uri, data);
		InputStream result = null;

		if (useCache) {
			result = cache.get(cacheKey);
		}

		if (result == null) {
			try {
				HttpResponse response = null;

				if (data != null) {
					response = RequestFactory.executeWithData(uri, data);
				} else {
					response = RequestFactory.executeWithHeaders(uri, headers);
				}

				result = response.getEntity().getContent();
				Header header = response.getFirstHeader("Content-type");
				// A JSON body is checked for API errors instead of being returned
				if (header.getValue().contains("application/json")) {
					try {
						String streamStr = StreamUtils.readString(result);
						JSONObject json = new JSONObject(streamStr);
						config.checkResponse(json);
						throw new UndefinedException(
								"Receveid JSON Without Errors");
					} catch (JSONException e) {
						e.printStackTrace();
						throw new UndefinedException("Received invalid JSON");
					}
				}

				if (checkMd5) {
					String md5Hex = HeaderUtils.getMd5Header(response);
					try {
						result = Md5Verifier.verify(md5Hex, result);
					} catch (Md5MismatchException e) {
						throw new RawDataCorruptedMD5CheckFailedExcetion(
								e.getMessage());
					}
				}
				result = cache.put(cacheKey, result);

			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw new UndefinedException(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new UndefinedException(e.getMessage());
			}
		}

		return result;
	}

}
