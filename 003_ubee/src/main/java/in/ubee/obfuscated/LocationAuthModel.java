/*
 * Credentials model configured from the two AppMetadata values read in its constructor, kept under
 * the "LocationAuthenticationToken" storage key.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.models.AppCredentials;

public class LocationAuthModel extends AppCredentials {
  public LocationAuthModel(Context context)
  {
    super(context);
    configure(context,
    		AppMetadata.getMetaData(context, "in.ubee.api.AdsAppId"), 
    		AppMetadata.getMetaData(context, "in.ubee.api.AdsAppSecret"));
  }

  @Override
  public String getServiceKey()
  {
    return "";
  }

  @Override
  protected String getStorageKey()
  {
    return "LocationAuthenticationToken";
  }
}
