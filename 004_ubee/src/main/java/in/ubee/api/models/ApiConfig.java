package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.communication.RequestFactory;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.AppContext;
import in.ubee.private_.AppCredentials;


/**
 * The primary (ads) credentials, kept in the app's preferences so that a later process restores them.
 */
public class ApiConfig extends AppCredentials {

	private static final long serialVersionUID = 1L;
	private static final String PREFS = "in.ubee.api.models.ApiConfig";

	/** Restores the saved credentials (empty when none were saved). */
	public ApiConfig(Context context) {
		super(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("key", null),
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("secret", null));
	}

	/** Sets and saves the credentials. */
	public ApiConfig(Context context, String key, String secret) {
		super(key, secret);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("key", key).putString("secret", secret).apply();
	}

	/**
	 * The maps endpoint's while maps keys are set too (else none): with both keys these credentials
	 * are the location service's session (Services.getActiveConfig).
	 */
	@Override
	public String getBaseUrl() {
		return ApiValidator.hasAppKey(AppContext.get()) ? RequestFactory.MAPS_ENDPOINT.getUrl() : super.getBaseUrl();
	}
}
