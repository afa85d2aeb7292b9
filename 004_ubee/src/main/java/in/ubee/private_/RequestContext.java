package in.ubee.private_;

import android.content.Context;

/**
 * The app credentials that a request runs with.
 */
public class RequestContext<T> {

	private final AppCredentials credentials;

	public RequestContext(Context context, AppCredentials credentials) {
		this.credentials = credentials;
	}

	/** Adds the app id to a request that does not carry one yet. */
	public void apply(ApiRequest request) {
		if (credentials != null && !Preconditions.isNullOrEmpty(credentials.getAppId()) && !request.hasParam("app_id")) {
			request.addParam("app_id", credentials.getAppId());
		}
	}
}
