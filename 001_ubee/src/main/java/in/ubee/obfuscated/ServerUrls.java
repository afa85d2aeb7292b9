package in.ubee.obfuscated;

public final class ServerUrls {

    public static final ApiRequest oauthTokenUrl = ApiRequest.post("http://maps.example:80/api/v1/oauth/token");
    public static final ApiRequest localOauthTokenUrl = ApiRequest.post("http://192.168.25.71:3000/api/v1/oauth/token");

    private static final ApiRequest retailsUrl = ApiRequest.get("http://maps.example:80/api/v1/retails");
    private static final ApiRequest retailUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/%s");
    private static final ApiRequest retailImageUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/%s/image");
    private static final ApiRequest retailThumbUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/%s/image/thumb");
    private static final ApiRequest retailMapsUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/%s/retail_maps");
    private static final ApiRequest retailMapSvgUrl =
            ApiRequest.get("http://maps.example:80/api/v1/retails/%s/retail_maps/%s/image/svg");
    private static final ApiRequest retailAreasUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/%s/areas");
    private static final ApiRequest adForUrl = ApiRequest.get("http://192.168.25.71:3000/api/v1/ad_for");
    private static final ApiRequest nearRetailsUrl = ApiRequest.get("http://maps.example:80/api/v1/retails/near");

    private static final ApiRequest retailGraphUrl = ApiRequest.get("http://maps.example:80/api/v1/location/retails/%s/graph");
    private static final ApiRequest locateUrl = ApiRequest.post("https://location.example:443/v1/location/locate");
    public static final ApiRequest mordorLocationsUrl = ApiRequest.post("https://mordor.example:8081/asgard/locations");
    private static final ApiRequest cryptographyKeyUrl = ApiRequest.post("http://maps.example:80/api/v1/location/retails/%s/cryptography_key");

    public static ApiRequest getRetailsRequest(String accessToken) {
        return new ApiRequest(retailsUrl).addParam("access_token", accessToken).build();
    }

    public static ApiRequest getRetailImageRequest(String retailId, long retailVersion, String accessToken) {
        return new ApiRequest(retailImageUrl).withPathArgs(retailId)
                .addParam("access_token", accessToken).addParam("v1", retailVersion).build();
    }

    public static ApiRequest getRetailThumbRequest(String retailId, long retailVersion, String accessToken) {
        return new ApiRequest(retailThumbUrl).withPathArgs(retailId)
                .addParam("access_token", accessToken).addParam("v1", retailVersion).build();
    }

    public static ApiRequest getRetailMapsRequest(String retailId, String accessToken) {
        return new ApiRequest(retailMapsUrl).withPathArgs(retailId).addParam("access_token", accessToken).build();
    }

    public static ApiRequest getRetailMapSvgRequest(String retailId, String retailMapId, long retailMapVersion, String accessToken) {
        return new ApiRequest(retailMapSvgUrl).withPathArgs(retailId, retailMapId).addParam("v1", retailMapVersion)
                .addParam("access_token", accessToken).build();
    }

    public static ApiRequest getRetailAreasRequest(String retailId, String accessToken) {
        return new ApiRequest(retailAreasUrl).withPathArgs(retailId)
                .addParam("access_token", accessToken).build();
    }

    public static ApiRequest getAdForRequest(String accessToken) {
        return new ApiRequest(adForUrl).addParam("access_token", accessToken).build();
    }

    public static ApiRequest getLocateRequest() {
        return new ApiRequest(locateUrl).build();
    }

    public static ApiRequest getAdsBannerConfigRequest() {
        return new ApiRequest(0, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/ads_banner.conf");
    }

    public static ApiRequest getLocationServiceConfigRequest() {
        return new ApiRequest(0, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/location-service.conf");
    }

    public static ApiRequest getBatchConfigRequest() {
        return new ApiRequest(0, "http://s3.amazonaws.com:80/mobile-api-scan/config/v0.1.3/batch.conf");
    }
}
