package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.models.AppCredentials;

public class LocationAuthModel extends AppCredentials {
  public LocationAuthModel(Context context)
  {
    super(context);
    configure(context,
    		AppMetadata.getMetadata(context, "in.ubee.api.AdsAppId"), 
    		AppMetadata.getMetadata(context, "in.ubee.api.AdsAppSecret"));
  }

  @Override
  public String getServiceKey()
  {
    return "";
  }

  @Override
  protected String getTokenName()
  {
    return "LocationAuthenticationToken";
  }
}
