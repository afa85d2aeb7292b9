/*
 * Holds Request templates for the token, retail, ads, location and config endpoints and builds
 * ready requests from them. Each template getter starts a new Request from a template, fills its
 * %s path slots with formatPath in argument order, appends query parameters and calls build. The
 * config getters instead construct a GET Request from a fixed address and do not call build.
 */
package in.ubee.obfuscated;

public final class ServiceUrls
{
  // OAuth service
  public static final Request mapsTokenUrl = Request.post("http://maps.service.example:80/api/v1/oauth/token");
  /**
   * Both token templates are public and have no getter in this class.
   */
  public static final Request adsTokenUrl = Request.post("http://ads.service.example:80/api/v1/oauth/token");

  //Retails api
  private static final  Request retailsUrl = Request.get("http://maps.service.example:80/api/v1/retails");
  /**
   * Templates with %s slots need formatPath with one argument per slot, in order.
   */
  private static final Request retailUrl = Request.get("http://maps.service.example:80/api/v1/retails/%s");
  private static final Request retailImageUrl = Request.get("http://maps.service.example:80/api/v1/retails/%s/image");
  private static final Request retailThumbUrl = Request.get("http://maps.service.example:80/api/v1/retails/%s/image/thumb");
  private static final Request retailMapsUrl =  Request.get("http://maps.service.example:80/api/v1/retails/%s/retail_maps");
  /**
   * This template has two slots: the retail id fills the first and the map id the second.
   */
  private static final Request retailMapSvgUrl = Request.get("http://maps.service.example:80/api/v1/retails/%s/retail_maps/%s/image/svg");
  private static final Request retailAreasUrl = Request.get("http://maps.service.example:80/api/v1/retails/%s/areas");
  
  // Ads api
  private static final Request adForUrl = Request.post("http://ads.service.example:80/api/v1/ad_for");
  
  //LocationUrls
  
  private static final Request nearRetailsUrl = Request.get("http://maps.service.example:80/api/v1/retails/near");
  private static final Request retailGraphUrl = Request.get("http://maps.service.example:80/api/v1/location/retails/%s/graph");
  private static final Request locateUrl  = Request.post("https://location.service.example:443/v1/location/locate");
  /**
   * A public POST template with no getter in this class.
   */
  public static final Request mordorLocationsUrl = Request.post("https://mordor.service.example:8081/asgard/locations");
  private static final Request cryptographyKeyUrl = Request.post("http://maps.service.example:80/api/v1/location/retails/%s/cryptography_key");
  
  /**
   * The only parameter is the access token; this template has no path slots.
   */
  public static Request getRetailsUrl(String accessToken) {
    return new Request(retailsUrl)
    .addParameter("access_token", accessToken)
    .build();
  }

  /**
   * Example: retailId "42" and version 7 give the image path under retails/42, with access_token
   * and v1=7 appended.
   */
  public static Request getRetailImageUrl(String retailId, long version, String accessToken) {
    return new Request(retailImageUrl)
      .formatPath(new Object[] { retailId })
      .addParameter("access_token", accessToken)
      .addParameter("v1", Long.valueOf(version))
      .build();
  }

  public static Request getRetailThumbUrl(String retailId, long version, String accessToken) {
    return new Request(retailThumbUrl)
      .formatPath(new Object[] { retailId })
      .addParameter("access_token", accessToken)
      .addParameter("v1", Long.valueOf(version))
      .build();
  }
  
  public static Request getRetailMapsUrl(String retailId, String accessToken) {
    return new Request(retailMapsUrl)
      .formatPath(new Object[] { retailId })
      .addParameter("access_token", accessToken)
      .build();
  }

  
  /**
   * Adds v1 before access_token, the reverse of the order used by the image getters.
   */
  public static Request getRetailMapSvgUrl(String retailId, String retailMapId, long version, String accessToken) {
    return new Request(retailMapSvgUrl)
      .formatPath(new Object[] { retailId, retailMapId })
      .addParameter("v1", Long.valueOf(version))
      .addParameter("access_token", accessToken)
      .build();
  }

  public static Request getRetailAreasUrl(String retailId, String accessToken) {
    return new Request(retailAreasUrl)
      .formatPath(new Object[] { retailId })
      .addParameter("access_token", accessToken)
      .build();
  }
  
  public static Request getAdForUrl(String accessToken) {
    return new Request(adForUrl)
      .addParameter("access_token", accessToken)
      .build();
  }
  
  /**
   * The locate template has no slots or parameters, so only build is applied.
   */
  public static Request getLocateUrl(){
	  return new Request(locateUrl).build();
  }
  
  /**
   * Built directly from a method and an address; build is not called, unlike the template getters.
   */
  public static Request getAdsConfigUrl(){
	  return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/ads.conf");
  }
  
  public static Request getLocationServiceConfigUrl(){
	  return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/location-service.conf");
  }
  
  public static Request getBatchConfigUrl(){
	  return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/batch.conf");
  }
}
