package in.ubee.private_;

import android.content.Context;

/**
 * The app credentials and response cache that a request runs with.
 */
public class RequestContext<T> {

	private final Context context;
	private final AppCredentials credentials;

	public RequestContext(Context context, AppCredentials credentials) {
		this.context = context;
		this.credentials = credentials;
	}

	/** Adds the app id to a request that does not carry one yet. */
	public void apply(ApiRequest request) {
		if (credentials != null && !Preconditions.isNullOrEmpty(credentials.getAppId()) && !request.hasParam("app_id")) {
			request.addParam("app_id", credentials.getAppId());
		}
	}

	public CacheManager getCache() {
		return CacheManager.getInstance(context);
	}

	public AppCredentials getCredentials() {
		return credentials;
	}
}
