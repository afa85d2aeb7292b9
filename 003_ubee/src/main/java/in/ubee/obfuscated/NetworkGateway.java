package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.HeaderGroup;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the older family's HTTP requests. A failed status becomes a NetworkException through
 * NetworkException.errorHandler, except a JSON body (not 401), whose "errors" the caller reads.
 */
public final class NetworkGateway {

    private static final HttpClient client = HttpClientBuilder.create()
            .setMaxConnTotal(16).setMaxConnPerRoute(8).build();

    public static JSONObject fetchJson(Request request) throws NetworkException {
        return fetchJson(request, null);
    }

    public static JSONObject fetchJson(Request request, String body) throws NetworkException {
        return requestJson(request.getMethod() == Request.POST ? "POST" : "GET", request.getUrl(), body);
    }

    public static JSONObject requestJson(String method, String url, String data) throws NetworkException {
        HttpRequestBase request;
        if ("POST".equals(method)) {
            HttpPost post = new HttpPost(url);
            if (data != null) {
                post.setEntity(new StringEntity(data, ContentType.APPLICATION_JSON));
            }
            request = post;
        } else {
            request = new HttpGet(url);
        }
        request.setHeader("Accept", "application/json");
        HttpResponse response = execute(request);
        try {
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (JSONException e) {
            throw new NetworkException("Invalid JSON response from " + url, e);
        } catch (IOException e) {
            NetworkException.errorHandler(e);
            return null;
        }
    }

    public static HttpResponse executeRequest(String url, HeaderGroup headers) throws NetworkException {
        HttpGet request = new HttpGet(url);
        if (headers != null) {
            request.setHeaders(headers.getAllHeaders());
        }
        return execute(request);
    }

    private static HttpResponse execute(HttpRequestBase request) throws NetworkException {
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            Header type = response.getFirstHeader("Content-Type");
            boolean json = type != null && type.getValue().contains("application/json");
            if (status >= 300 && (status == 401 || !json)) {
                EntityUtils.consumeQuietly(response.getEntity());
                NetworkException.errorHandler(new HttpResponseException(status, String.valueOf(status)));
            }
            return response;
        } catch (IOException e) {
            request.abort();
            NetworkException.errorHandler(e);
            return null;
        }
    }
}
