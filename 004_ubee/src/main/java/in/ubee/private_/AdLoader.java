package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.ubee.api.Services;
import in.ubee.api.communication.Request;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Fetches the content that ads point at, images (a retail's image, an ImageView's source) and
 * remote configurations, through {@link RequestBuilder}.
 */
public final class AdLoader {

	private AdLoader() {
	}

	/** GETs the image at the URL with the primary credentials; the response is cached under the key. */
	public static Request load(Context context, String url, String cacheKey, Callback<Bitmap> callback) {
		return loadImage(context, url, callback, cacheKey, Services.getPrimaryConfig(context));
	}

	public static Request loadImage(Context context, String url, Callback<Bitmap> callback) {
		return loadImage(context, url, callback, null, null);
	}

	/**
	 * Loads an image in the background; with a cache key, a cached copy is used when there is one.
	 */
	public static Request loadImage(final Context context, final String url, Callback<Bitmap> callback,
									final String cacheKey, final AppCredentials credentials) {
		AppContext.init(context);
		return Request.get(RequestBuilder.build(new BaseRequest<Bitmap>() {
			@Override
			public ApiRequest createRequest() {
				Preconditions.checkNotNull(url, "Image url");
				ApiRequest request = new ApiRequest(AppContext.get(), url);
				if (cacheKey != null) {
					request.setCacheControl(new CacheControl(cacheKey, CacheControl.CacheMode.DEFAULT));
				}
				return request;
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), credentials);
			}

			@Override
			public Bitmap parseResponse(byte[] response) throws ApiError {
				Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
				if (bitmap == null) {
					throw new ApiError("The image could not be decoded: " + url);
				}
				return bitmap;
			}
		}, callback));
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

	/** Fetches a remote configuration's values, on the calling thread. */
	public static JSONObject fetchConfig(Context context, final RemoteConfig config) throws ApiError {
		AppContext.init(context);
		return RequestBuilder.build(new SimpleApiRequest(null) {
			@Override
			public ApiRequest createRequest() {
				return new ApiRequest(AppContext.get(), config.getUpdateSource());
			}

			@Override
			public RequestContext<?> createContext() {
				// Configurations are public files: no credentials
				return null;
			}
		});
	}
}
