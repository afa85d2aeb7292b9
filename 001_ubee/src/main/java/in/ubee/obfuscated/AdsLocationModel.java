/*
 * Supplies credentials for location requests by reading the app id and secret from the app
 * manifest's meta-data. It uses an empty prefix and its own key for the stored authentication
 * token.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.models.ApiCredentials;

public class AdsLocationModel extends ApiCredentials {
	public AdsLocationModel(Context context) {
		super(context);
		setCredentials(context, AppConfig.getMetaData(context,"in.ubee.api.AdsAppId"),
				AppConfig.getMetaData(context,"in.ubee.api.AdsAppSecret"));
	}

	@Override
	public String getPrefix() {
		return "";
	}

	@Override
	protected String getAuthTokenKey() {
		return "LocationAuthenticationToken";
	}
}
