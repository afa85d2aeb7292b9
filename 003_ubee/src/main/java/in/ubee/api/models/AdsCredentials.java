/*
 * Ads-service credentials: app id and secret come from the app meta-data. The token URL and
 * storage key pick the ads variants.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.obfuscated.AppMetadata;
import in.ubee.obfuscated.ServiceUrls;

public class AdsCredentials extends AppCredentials {

	public AdsCredentials(Context context) {
		super(context);
		this.configure(
				context,
				AppMetadata.getMetaData(context, "in.ubee.api.AdsAppId"),
				AppMetadata.getMetaData(context, "in.ubee.api.AdsAppSecret")
		);
	}

	@Override
	public String getServiceKey() {
		return ServiceUrls.adsTokenUrl.getUrl();
	}
	
	@Override
	protected String getStorageKey() {
		return "AdsAuthenticationToken";
	}


}
