package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.models.AppCredentials;

public class AdsLocationModel extends AppCredentials {
	public AdsLocationModel(Context context) {
		super(context);
		setCredentials(context, AppMetadata.getMetaData(context,"in.ubee.api.AdsAppId"),
				AppMetadata.getMetaData(context,"in.ubee.api.AdsAppSecret"));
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
