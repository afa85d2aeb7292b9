package in.ubee.obfuscated;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An endpoint of the older family: method, URL (a path template until formatPath) and query
 * parameters. When the host app's manifest sets the meta-data in.ubee.api.SERVER_URL, its value
 * replaces the scheme, host and port of every URL (and the log host, see LogUploader).
 */
public class Request {

    public static final int GET = 0;
    public static final int POST = 1;

    private static final String SERVER_URL_KEY = "in.ubee.api.SERVER_URL";
    private static String serverUrl;
    private static boolean serverUrlRead;

    private final int method;
    private String url;
    private final List<String> parameters = new ArrayList<String>();

    public Request(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request(Request request) {
        this(request.method, request.url);
        parameters.addAll(request.parameters);
    }

    public static Request get(String url) {
        return new Request(GET, url);
    }

    public static Request post(String url) {
        return new Request(POST, url);
    }

    public static Request forUrl(String url) {
        return get(url);
    }

    /**
     * Reads the server setting from the app's meta-data once.
     */
    public static synchronized void readServerUrl(Context context) {
        if (!serverUrlRead) {
            serverUrl = AppMetadata.getMetaData(context, SERVER_URL_KEY);
            serverUrlRead = true;
        }
    }

    /**
     * The server setting's host, or the given one when the setting is absent.
     */
    public static String hostOr(String host) {
        return Preconditions.isEmpty(serverUrl) ? host : Uri.parse(serverUrl).getHost();
    }

    /**
     * The server setting's port, or the given one when the setting is absent or has no port.
     */
    public static int portOr(int port) {
        int serverPort = Preconditions.isEmpty(serverUrl) ? -1 : Uri.parse(serverUrl).getPort();
        return serverPort < 0 ? port : serverPort;
    }

    public Request formatPath(Object... args) {
        url = String.format(url, args);
        return this;
    }

    public Request addParameter(String name, Object value) {
        try {
            parameters.add(name + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Request build() {
        return this;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        StringBuilder full = new StringBuilder(withServer(url));
        for (int i = 0; i < parameters.size(); i++) {
            full.append(i == 0 ? '?' : '&').append(parameters.get(i));
        }
        return full.toString();
    }

    private static String withServer(String url) {
        if (Preconditions.isEmpty(serverUrl)) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
