package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.Request;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the content that ads point at.
 */
public final class AdLoader {

	private AdLoader() {
	}

	/** GETs the page at the URL; the callback gets its HTML. */
	public static Request fetchHtml(Context context, final String url, Callback<String> callback) {
		AppContext.set(context);
		return Request.get(RequestBuilder.build(new BaseRequest<String>() {
			@Override
			public ApiRequest createRequest() throws Throwable {
				return new ApiRequest(AppContext.get(), url);
			}

			@Override
			public String parseResponse(byte[] response) {
				return new String(response, StandardCharsets.UTF_8);
			}

			@Override
			public RequestContext<?> createContext() {
				return null;
			}
		}, callback));
	}
}
