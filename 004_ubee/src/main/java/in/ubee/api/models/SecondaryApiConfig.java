package in.ubee.api.models;

import android.content.Context;

import in.ubee.private_.AppCredentials;
import in.ubee.api.communication.RequestFactory;

/**
 * The secondary (maps) credentials, kept in the app's preferences so that a later process restores them.
 */
public class SecondaryApiConfig extends AppCredentials {

	private static final long serialVersionUID = 1L;
	private static final String PREFS = "in.ubee.api.models.SecondaryApiConfig";

	/** Restores the saved credentials (empty when none were saved). */
	public SecondaryApiConfig(Context context) {
		super(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("key", null),
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("secret", null));
	}

	/** Sets and saves the credentials. */
	public SecondaryApiConfig(Context context, String key, String secret) {
		super(key, secret);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("key", key).putString("secret", secret).apply();
	}

	@Override
	public String getBaseUrl() {
		return RequestFactory.MAPS_ENDPOINT.getUrl();
	}
}
