/*
 * Builds the Request objects for the server endpoints. Fixed templates are kept as constants. Each
 * getter builds a new Request from its template, fills the %s placeholders with formatPath, adds
 * access_token and, where given, a v1 version parameter, then calls build. The three config
 * getters instead build fresh GET requests from literal addresses: banner ads, which
 * NotificationAdConfig also uses, location service, and batch storage.
 */
package in.ubee.obfuscated;

public final class ServerUrls {

    /**
     * Public, so callers use these token requests directly. Both are POST, pointing at different
     * hosts.
     */
    public static final Request oauthTokenUrl = Request.post("http://maps.example:80/api/v1/oauth/token");
    public static final Request localOauthTokenUrl = Request.post("http://192.168.25.71:3000/api/v1/oauth/token");

    private static final Request retailsUrl = Request.get("http://maps.example:80/api/v1/retails");
    /**
     * %s is the retail id, filled by formatPath.
     */
    private static final Request retailUrl = Request.get("http://maps.example:80/api/v1/retails/%s");
    private static final Request retailImageUrl = Request.get("http://maps.example:80/api/v1/retails/%s/image");
    private static final Request retailThumbUrl = Request.get("http://maps.example:80/api/v1/retails/%s/image/thumb");
    private static final Request retailMapsUrl = Request.get("http://maps.example:80/api/v1/retails/%s/retail_maps");
    /**
     * Two placeholders filled in order: the retail id, then the map id.
     */
    private static final Request retailMapSvgUrl =
            Request.get("http://maps.example:80/api/v1/retails/%s/retail_maps/%s/image/svg");
    private static final Request retailAreasUrl = Request.get("http://maps.example:80/api/v1/retails/%s/areas");
    private static final Request adForUrl = Request.get("http://maps.example:80/api/v1/ad_for");
    private static final Request nearRetailsUrl = Request.get("http://maps.example:80/api/v1/retails/near");

    private static final Request retailGraphUrl = Request.get("http://maps.example:80/api/v1/location/retails/%s/graph");
    private static final Request locateUrl = Request.post("https://location.example:443/v1/location/locate");
    public static final Request mordorLocationsUrl = Request.post("https://mordor.example:8081/asgard/locations");
    private static final Request cryptographyKeyUrl = Request.post("http://maps.example:80/api/v1/location/retails/%s/cryptography_key");

    /**
     * Builds on a new Request made from the template rather than calling methods on the shared
     * constant itself.
     */
    public static Request getRetailsRequest(String accessToken) {
        return new Request(retailsUrl).addParameter("access_token", accessToken).build();
    }

    /**
     * The retail version goes in v1; for example, version 3 adds v1=3 next to the token.
     */
    public static Request getRetailImageRequest(String retailId, long retailVersion, String accessToken) {
        return new Request(retailImageUrl).formatPath(retailId)
                .addParameter("access_token", accessToken).addParameter("v1", retailVersion).build();
    }

    public static Request getRetailThumbRequest(String retailId, long retailVersion, String accessToken) {
        return new Request(retailThumbUrl).formatPath(retailId)
                .addParameter("access_token", accessToken).addParameter("v1", retailVersion).build();
    }

    public static Request getRetailMapsRequest(String retailId, String accessToken) {
        return new Request(retailMapsUrl).formatPath(retailId).addParameter("access_token", accessToken).build();
    }

    /**
     * Here v1 is added before access_token, the reverse of the image and thumb requests.
     */
    public static Request getRetailMapSvgRequest(String retailId, String retailMapId, long retailMapVersion, String accessToken) {
        return new Request(retailMapSvgUrl).formatPath(retailId, retailMapId).addParameter("v1", retailMapVersion)
                .addParameter("access_token", accessToken).build();
    }

    public static Request getRetailAreasRequest(String retailId, String accessToken) {
        return new Request(retailAreasUrl).formatPath(retailId)
                .addParameter("access_token", accessToken).build();
    }

    public static Request getAdForRequest(String accessToken) {
        return new Request(adForUrl).addParameter("access_token", accessToken).build();
    }

    /**
     * No token or other parameters are added.
     */
    public static Request getLocateRequest() {
        return new Request(locateUrl).build();
    }

    /**
     * Each call returns a new GET request rather than a shared constant.
     */
    public static Request getAdsBannerConfigRequest() {
        return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/ads_banner.conf");
    }

    public static Request getLocationServiceConfigRequest() {
        return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/location-service.conf");
    }

    public static Request getBatchConfigRequest() {
        return new Request(Request.GET, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/batch.conf");
    }
}
