package in.ubee.api;

import android.content.Context;
import android.graphics.Bitmap;

import in.ubee.api.communication.Request;
import in.ubee.private_.AdLoader;
import in.ubee.private_.Callback;

/**
 * Loads what the SDK's views show from a URL: an image (cached under a key) or an HTML page.
 */
public final class ApiClient {

	private final Context mContext;

	private ApiClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ApiClient getInstance(Context context) {
		return new ApiClient(context);
	}

	public Request loadBitmap(String url, String cacheKey, Callback<Bitmap> callback) {
		return AdLoader.load(mContext, url, cacheKey, callback);
	}

	public Request loadHtml(String url, Callback<String> callback) {
		return AdLoader.fetchHtml(mContext, url, callback);
	}
}
