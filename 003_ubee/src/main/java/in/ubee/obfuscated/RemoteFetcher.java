package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;
import in.ubee.resources.exception.UbeeException;
import in.ubee.resources.exception.UndefinedException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteFetcher is used to fetch JSON and Streams from remote URLs.
 */
public final class RemoteFetcher {
    private static final String TAG = RemoteFetcher.class.getSimpleName();

    private final AppState state;
    private DiskCache cache;

    /**
     * All fetchers share the DiskCache instance obtained for the state's context.
     */
    public RemoteFetcher(final AppState state) {
        this.state = state;
        cache = DiskCache.getInstance(this.state.getContext());
    }

    /**
     * Passes the given threshold on to the disk cache.
     * @param timeout
     */
    public void evictCache(final long timeout) {
        // Only forwards the value as the cache threshold. Any eviction is done by DiskCache.
        cache.setThreshold(timeout);
    }

    /**
     * Download a JSONObject for the specified request and path.
     *
     * Errors contained in the response are raised by the app state.
     *
     * @param request The request to send.
     * @param path The path to request.
     * @return Downloaded JSON as a JSONObject
     * @throws NetworkException
     * @throws UbeeException
     */
    public JSONObject fetchJsonForPath(final Request request,
                                       final String path)
            throws NetworkException, UbeeException {
        // The app state checks the response for errors before it is returned. Any exception it
        // throws reaches the caller.
        JSONObject jsonObject = NetworkGateway.fetchJson(request, path);
        state.checkResponseErrors(jsonObject);
        return jsonObject;
    }


    /**
     * Download a JSONObject for the specified request.
     *
     * @param request
     * @return The received JSONObject within the response.
     * @throws NetworkException
     * @throws UbeeException
     */
    public JSONObject fetchJson(final Request request) throws NetworkException, UbeeException {
        JSONObject jsonObject = NetworkGateway.fetchJson(request);
        state.checkResponseErrors(jsonObject);
        return jsonObject;
    }

    /**
     * Requests the JSON from server and reads it to create a JSONObject
     *
     * @param method
     * @param url
     * @param data
     * @return Downloaded JSON as a JSONObject
     * @throws NetworkException
     * @throws UbeeException
     */
    public JSONObject fetchJsonFromUrl(final String method, final String url, final String data)
            throws NetworkException, UbeeException {
        JSONObject jsonObject = NetworkGateway.requestJson(method, url, data);
        state.checkResponseErrors(jsonObject);
        return jsonObject;
    }

    /**
     * Exchanges the app id and secret for an access token at the given OAuth URL.
     */
    public JSONObject authenticate(final String url, final String appId, final String appSecret)
            throws NetworkException, UbeeException {
        String body = "{\"grant_type\":\"client_credentials\",\"client_id\":" + JSONObject.quote(appId)
                + ",\"client_secret\":" + JSONObject.quote(appSecret) + "}";
        return fetchJsonFromUrl("POST", url, body);
    }

    /**
     * Download a stream with the specified headers from the specified URL.
     *
     * If the server answers with JSON instead, it is checked for errors
     * and an exception is thrown.
     *
     * @param requestUrl
     * @param requestHeaders
     * @param interactWithFileSystem
     * @throws NetworkException
     * @throws UbeeException
     */
    public InputStream fetchStream(final String requestUrl,
                                   final HeaderGroup requestHeaders,
                                   boolean interactWithFileSystem)
            throws NetworkException, UbeeException {
        // The cache key is built from the URL alone. Requests to the same URL with different
        // headers share one cache entry.
        String requestedFileName = DiskCache.concatIfNotNull(requestUrl, null);
        InputStream stream = null;

        // When interactWithFileSystem is false the cache is not read, but the downloaded body is
        // still passed through cache.writeStream below.
        if (interactWithFileSystem)
            stream = cache.openStream(requestedFileName);

        if (stream == null) {
            HttpResponse response = NetworkGateway.executeRequest(requestUrl, requestHeaders);

            try {
                stream = response.getEntity().getContent();
                Header contentType = response.getFirstHeader("Content-type");

                //in case this is a JSON, parse it and let the app state raise its errors
                if (contentType != null && contentType.getValue().contains("application/json")) {
                    try {
                        String sData = StreamReader.readStream(stream);
                        JSONObject object = new JSONObject(sData);
                        state.checkResponseErrors(object);
                        throw new UndefinedException("Receveid JSON Without Errors");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        throw new UndefinedException("Received invalid JSON");
                    }
                }
                // The caller gets whatever stream writeStream returns, not the network stream.
                stream = cache.writeStream(requestedFileName, stream);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new UndefinedException("Could not read stream");
            } catch (IOException e) {
                e.printStackTrace();
                throw new UndefinedException("Could not read stream");
            }
        }
        return stream;
    }

}
