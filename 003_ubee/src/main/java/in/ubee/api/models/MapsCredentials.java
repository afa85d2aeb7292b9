package in.ubee.api.models;

import android.content.Context;

import in.ubee.api.Services;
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
	
	/**
	 * Maps credentials taken here (from the meta-data or setMapsCredentials) are also the maps
	 * config that the map views' requests check.
	 */
	@Override
	public void configure(Context context, String appId, String appSecret) {
		super.configure(context, appId, appSecret);
		if (appId != null && appSecret != null) {
			Services.initSecondaryConfig(context, appId, appSecret);
		}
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
