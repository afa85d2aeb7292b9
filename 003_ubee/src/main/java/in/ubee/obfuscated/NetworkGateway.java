package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the older family's HTTP requests. A failed status becomes a NetworkException through
 * NetworkException.errorHandler, except a JSON body (not 401), whose "errors" the caller reads.
 */
public final class NetworkGateway {

    private static final int TIMEOUT = 30000;

    public static JSONObject fetchJson(Request request) throws NetworkException {
        return fetchJson(request, null);
    }

    public static JSONObject fetchJson(Request request, String body) throws NetworkException {
        return requestJson(request.getMethod() == Request.POST ? "POST" : "GET", request.getUrl(), body);
    }

    public static JSONObject requestJson(String method, String url, String data) throws NetworkException {
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new org.apache.http.message.BasicHeader("Accept", "application/json"));
        HttpResponse response = execute(method, url, headers, data);
        try {
            return new JSONObject(StreamReader.readStream(response.getEntity().getContent()));
        } catch (JSONException e) {
            throw new NetworkException("Invalid JSON response from " + url, e);
        } catch (IOException e) {
            NetworkException.errorHandler(e);
            return null;
        }
    }

    public static HttpResponse executeRequest(String url, HeaderGroup headers) throws NetworkException {
        return execute("GET", url, headers, null);
    }

    private static HttpResponse execute(String method, String url, HeaderGroup headers, String data)
            throws NetworkException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Header header : headers.getAllHeaders()) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            String type = connection.getContentType();
            boolean json = type != null && type.contains("application/json");
            if (status >= 300 && (status == 401 || !json)) {
                connection.disconnect();
                NetworkException.errorHandler(new HttpResponseException(status, String.valueOf(status)));
            }
            InputStream content = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(content);
            entity.setContentType(type);
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, null);
            response.setEntity(entity);
            if (type != null) {
                response.setHeader("Content-Type", type);
            }
            return response;
        } catch (IOException e) {
            NetworkException.errorHandler(e);
            return null;
        }
    }
}
