package in.ubee.private_;

import android.content.Context;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request: URL, query parameters, headers and an optional body (a body means POST).
 */
public class ApiRequest {

	private final Context context;
	private final String url;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> headers = new LinkedHashMap<>();
	private byte[] body;
	private String contentType;
	private CacheControl cacheControl;

	public ApiRequest(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public ApiRequest(Context context, Endpoint endpoint) {
		this(context, endpoint.getUrl());
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public boolean hasParam(String name) {
		return params.containsKey(name);
	}

	public void addHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);
	}

	public void setBody(byte[] body) {
		this.body = body;
		this.contentType = "application/octet-stream";
	}

	public void setBody(JSONObject body) {
		this.body = body.toString().getBytes(StandardCharsets.UTF_8);
		this.contentType = "application/json; charset=utf-8";
	}

	public void setCacheControl(CacheControl cacheControl) {
		this.cacheControl = cacheControl;
	}

	public Context getContext() {
		return context;
	}

	public CacheControl getCacheControl() {
		return cacheControl;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

	public String getContentType() {
		return contentType;
	}

	/** The URL with the query parameters. */
	public String getUrl() {
		if (params.isEmpty()) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}
}
