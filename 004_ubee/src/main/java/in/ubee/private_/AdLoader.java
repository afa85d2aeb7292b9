package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.ubee.api.communication.Request;

import org.json.JSONObject;

/**
 * Loads images and remote configurations through {@link RequestBuilder}.
 */
public final class AdLoader {

	private AdLoader() {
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
