package in.ubee.api.models;

import android.content.Context;

import in.ubee.obfuscated.AppMetadata;
import in.ubee.obfuscated.ServiceUrls;

public class MapsCredentials extends AppCredentials {
	
	public MapsCredentials(Context context) {
		super(context);
		// The id and secret come from app metadata; if either key is absent, configure leaves
		// these credentials unchanged.
		this.configure(
				context,
				AppMetadata.getMetaData(context, "in.ubee.api.MapsAppId"),
				AppMetadata.getMetaData(context, "in.ubee.api.MapsAppSecret")
		);
	}
	
	@Override
	public String getServiceKey() {
		return ServiceUrls.mapsTokenUrl.getUrl();
	}
	
	@Override
	protected String getStorageKey() {
		return "MapsAuthenticationToken";
	}


}
