package in.ubee.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import in.ubee.api.ads.AdManager;
import in.ubee.api.ads.AdViewType;
import in.ubee.api.ads.OnAdReceivedListener;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.location.WifiLocationService;
import in.ubee.api.maps.MapsLocationProvider;
import in.ubee.api.maps.OnMapsLocationListener;
import in.ubee.api.models.AdsCredentials;
import in.ubee.api.models.AppCredentials;
import in.ubee.api.models.MapsCredentials;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Advertisement;
import in.ubee.models.BannerType;
import in.ubee.models.IndoorPosition;
import in.ubee.models.exceptions.AdvertisementException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.exceptions.RetailException;
import in.ubee.models.exceptions.RetailMapException;
import in.ubee.models.persistence.CookieManager;
import in.ubee.models.persistence.database.DatabaseManager;
import in.ubee.models.persistence.models.UBRetail;
import in.ubee.models.persistence.models.UBRetailMap;
import in.ubee.models.persistence.models.UBStore;
import in.ubee.models.persistence.storage.StorageManager;
import in.ubee.obfuscated.AppState;
import in.ubee.obfuscated.AuthorizationException;
import in.ubee.obfuscated.DiskCache;
import in.ubee.obfuscated.GraphException;
import in.ubee.obfuscated.LocationException;
import in.ubee.obfuscated.LocationReceiver;
import in.ubee.obfuscated.LocationType;
import in.ubee.obfuscated.Logger;
import in.ubee.obfuscated.NotificationAdService;
import in.ubee.obfuscated.DebugConfig;
import in.ubee.obfuscated.Preconditions;
import in.ubee.obfuscated.Request;
import in.ubee.obfuscated.ServiceUrls;
import in.ubee.obfuscated.ServiceValidator;
import in.ubee.resources.exception.ApplicationException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import java.io.InputStream;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the ads and maps credentials and their managers. The HTTP client, context
 * and error handlers come from AppState.
 */
public final class UbeeClient extends AppState {

    private final AppCredentials apiCredentials;
    private final AppCredentials adsCredentials;

    private AdManager adManager;
    private MapsLocationProvider mapsManager;
    private NotificationAdService notificationAdService;

    /**
     * Replaced when initializeWithReset is called with forceNew true. References taken earlier
     * keep pointing at the old client.
     */
    private static UbeeClient instance;

    public static UbeeClient initialize(Context context){
        return initializeWithReset(context, false);
    }

    /**
     * With forceNew false, an existing instance is returned and the passed context is ignored,
     * apart from the null check.
     */
    public static UbeeClient initializeWithReset(Context context, boolean forceNew){
        Preconditions.checkNotNull(context, "Context");
        if(forceNew || instance == null){
            instance = new UbeeClient(context);
        }
        return instance;
    }

    public static UbeeClient getInstance() {
        return instance;
    }

    private UbeeClient(Context ctx) {
        super(ctx);
        if (DebugConfig.isDebugEnabled()) {
            Log.d("in.ubee.api", "Ubee api v0.1.3 is running");
        }
        // Managers and credential holders are created before the cache limit is applied. The last
        // step overwrites any threshold already set on the shared DiskCache.
        adManager = new AdManager(ctx);
        mapsManager = new MapsLocationProvider();
        adsCredentials = new AdsCredentials(ctx);
        apiCredentials = new MapsCredentials(ctx);
        LocationReceiver.getOrCreate(ctx);
        StorageManager.init(ctx);
        CookieManager.init(ctx);
        DatabaseManager.init(ctx, new Class<?>[] { UBRetail.class, UBRetailMap.class, UBStore.class });
        ServiceValidator.checkEnvironment(ctx);
        // Passes 1024 * 1024 = 1048576 to the same threshold setter that Ubee.setCacheSizeLimit
        // reaches. A later public call replaces this value.
        setCacheSizeLimit(1024 * 1024);
    }

    public void setCacheExpirationTime(long minutesCapacity) {
        DiskCache.getInstance(getContext()).setCapacity(minutesCapacity);
    }

    public void setCacheSizeLimit(long megaBytesSize) {
        DiskCache.getInstance(getContext()).setThreshold(megaBytesSize);
    }

    /*
     * Maps Packages
     */
    public void setMapsCredentials(String appId, String appSecret)
            throws InvalidAndroidSDKVersion {
        Preconditions.checkNotNull(appId, "App Id");
        Preconditions.checkNotNull(appSecret, "App Secret");
        ServiceValidator.checkSdkVersion();
        // Credentials are configured before location updates start, because startLocationUpdates
        // receives this same credentials object. Updates start at COARSE.
        apiCredentials.configure(getContext(), appId, appSecret);
        mapsManager.startLocationUpdates(getContext(), apiCredentials, LocationType.COARSE);
    }

    public JSONObject requestRetails() throws NetworkException, UbeeException {
        ServiceValidator.checkMapsRegistration();
        try {
            // One retry after UnauthorizedException. The URL is rebuilt after refreshCredentials
            // so it carries the new token. A second UnauthorizedException, or any failure of the
            // refresh itself, reaches the caller.
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailsUrl(apiCredentials.getAuthToken()));
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailsUrl(apiCredentials.getAuthToken()));
        }
    }

    public InputStream requestRetailImage(String retailId, long imageId, boolean isCacheable)
            throws UbeeException, NetworkException {
        Preconditions.checkNotEmpty(retailId, "Retail Id");
        ServiceValidator.checkMapsRegistration();
        // Accepts any content type because the body is returned as a raw stream.
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new BasicHeader("Accept", "*/*"));
        try {
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailImageUrl(retailId, imageId, apiCredentials.getAuthToken())
                            .getUrl(), headers, isCacheable);
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailImageUrl(retailId, imageId, apiCredentials.getAuthToken())
                            .getUrl(), headers, isCacheable);
        }
    }

    public InputStream requestRetailImageThumbNail(String retailId, long imageId, boolean isCacheable)
            throws UbeeException, NetworkException {
        Preconditions.checkNotEmpty(retailId, "Retail Id");
        ServiceValidator.checkMapsRegistration();
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new BasicHeader("Accept", "*/*"));
        try {
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailThumbUrl(retailId, imageId, apiCredentials.getAuthToken())
                            .getUrl(), headers, isCacheable);
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailThumbUrl(retailId, imageId, apiCredentials.getAuthToken())
                            .getUrl(), headers, isCacheable);
        }
    }

    public JSONObject requestMaps(String retailId) throws NetworkException, UbeeException {
        Preconditions.checkNotEmpty(retailId, "Retail Id");
        ServiceValidator.checkMapsRegistration();
        try {
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailMapsUrl(retailId, apiCredentials.getAuthToken()));
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailMapsUrl(retailId, apiCredentials.getAuthToken()));
        }
    }

    public InputStream requestMapImage(String retailId, String mapId, long version,
            boolean isCacheable) throws NetworkException, UbeeException {
        Preconditions.checkNotEmpty(retailId, "Retail Id");
        Preconditions.checkNotEmpty(retailId, "RetailMap Id");
        ServiceValidator.checkMapsRegistration();
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new BasicHeader("Accept", "*/*"));
        try {
            // Same single refresh-and-retry pattern as requestRetails. The retry reuses the same
            // headers and cache flag.
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailMapSvgUrl(
                            retailId, mapId, version, apiCredentials.getAuthToken()).getUrl(),
                    headers, isCacheable);
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchStream(
                    ServiceUrls.getRetailMapSvgUrl(
                            retailId, mapId, version, apiCredentials.getAuthToken()).getUrl(),
                    headers, isCacheable);
        }
    }

    /*
     * Ad packages
     */
    public JSONObject requestAdvertisements(IndoorPosition position, BannerType size)
            throws NetworkException, UbeeException {
        Preconditions.checkNotNull(position, "LocationResult");
        Preconditions.checkNotNull(size, "AdvertisementDensity");
        ServiceValidator.checkAdsRegistration();
        // The request body is the position JSON plus a "type" key taken from the banner size.
        JSONObject body = position.toJson();
        try {
            body.put("type", size.getValue());
        } catch (JSONException e) {
            // A JSONException is rethrown as InvalidMappingException that keeps the original stack
            // trace.
            InvalidMappingException ex =
                    new InvalidMappingException("Invalid json mapping for advertisement request params");
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        try {
            // The body is serialized again on retry, with the same content both times. Only the
            // token in the URL changes.
            return super.getHttpClient().fetchJsonForPath(ServiceUrls.getAdForUrl(adsCredentials.getAuthToken()), body.toString());
        } catch (UnauthorizedException e) {
            refreshCredentials(adsCredentials);
            return super.getHttpClient().fetchJsonForPath(ServiceUrls.getAdForUrl(adsCredentials.getAuthToken()), body.toString());
        }
    }

    public InputStream requestAdBanner(Advertisement ad)
            throws UbeeException, NetworkException {
        // No registration check, no token in the URL and no retry. The banner URL comes from the
        // ad, and the result is never cached.
        Preconditions.checkNotNull(ad, "Advertisement");
        HeaderGroup headers = new HeaderGroup();
        headers.addHeader(new BasicHeader("Accept", "*/*"));
        return super.getHttpClient().fetchStream(ad.getImageUrl(), headers, false);
    }

    public JSONObject requestAdValidation(Advertisement ad) throws UbeeException, NetworkException {
        Preconditions.checkNotNull(ad, "Advertisement");
        ServiceValidator.checkAdsRegistration();
        // No refresh-and-retry here. An UnauthorizedException reaches the caller.
        return super.getHttpClient().fetchJson(Request.forUrl(ad.getRealValidationUrl()));
    }

    /**
     * The state a notification ad needs before the next one: a supported Android version and the
     * ads registration. The code names no endpoint for the status itself.
     */
    public void sendNotificationStatus() throws InvalidAndroidSDKVersion, UnauthorizedAccessException {
        ServiceValidator.checkSdkVersion();
        ServiceValidator.checkAdsRegistration();
    }

    public JSONObject requestAreas(String retailId) throws NetworkException, UbeeException {
        Preconditions.checkNotEmpty(retailId, "retail id");
        ServiceValidator.checkMapsRegistration();
        try {
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailAreasUrl(retailId, apiCredentials.getAuthToken()));
        } catch (UnauthorizedException e) {
            refreshCredentials(apiCredentials);
            return super.getHttpClient().fetchJson(ServiceUrls.getRetailAreasUrl(retailId, apiCredentials.getAuthToken()));
        }
    }

    /**
     * Requests a new access token for the given credentials and stores it with its expiration.
     */
    private void refreshCredentials(AppCredentials credentials) throws NetworkException,
        UbeeException {
        Preconditions.checkNotNull(credentials, "Authentication Token");
        JSONObject jsonResponse = super.getHttpClient().authenticate(
                credentials.getServiceKey(), credentials.getAppId(), credentials.getAppSecret());
        try {
            // The token is replaced only when the response contains one. Otherwise the old token
            // stays and the retry uses it.
            if(jsonResponse.has("access_token")){
                credentials.setAuthToken(jsonResponse.getString("access_token"));
            }
            if(jsonResponse.has("expires_in")){
                // expires_in is read in seconds and stored in milliseconds, for example 3600
                // becomes 3600000. A missing value resets the timeout instead.
                credentials.setCacheTimeout(jsonResponse.getLong("expires_in")*1000);
            }else{
                credentials.resetCacheTimeout();
            }
            credentials.setConfigVersion(System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    protected ErrorHandlerManager createErrorHandlerManager() {
        ErrorHandlerManager handlers = new ErrorHandlerManager();
        handlers.addErrorHandler(RetailException.handler);
        handlers.addErrorHandler(RetailMapException.handler);
        handlers.addErrorHandler(LocationException.locationErrorHandler);
        handlers.addErrorHandler(AuthorizationException.authorizationErrorHandler);
        handlers.addErrorHandler(GraphException.graphErrorHandler);
        handlers.addErrorHandler(ApplicationException.ERROR_HANDLER);
        handlers.addErrorHandler(AdvertisementException.handler);
        return handlers;
    }

    /**
     * Connect this instance to Ubee ADS using the provided application credentials.
     *
     * @param appId Application ID registered in Ubee
     * @param appSecret Application secret
     * @throws InvalidAndroidSDKVersion if device os version is not compatible with Ubee API.
     */
    public void setAdsCredentials(String appId, String appSecret)
            throws InvalidAndroidSDKVersion {
        Preconditions.checkNotNull(appId, "App Id");
        Preconditions.checkNotNull(appSecret, "App Secret");
        ServiceValidator.checkSdkVersion();
        // The ad manager is initialized with the credentials only after they are configured.
        adsCredentials.configure(getContext(), appId, appSecret);
        adManager.startLocationUpdates(getContext(), adsCredentials);
        if (notificationAdService == null) {
            notificationAdService = new NotificationAdService(getContext());
            notificationAdService.initialize(getContext(), adsCredentials);
        }
    }

    public void registerActivityForAds(Activity activity, AdViewType viewTypeId, OnAdReceivedListener listener)
            throws UbeeAPIException {
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(viewTypeId, "AdViewType");
        ServiceValidator.checkAdsRegistration();
        adManager.loadAd(activity, viewTypeId, listener);
    }

    public void unregisterActivityForAds(Activity activity) throws UbeeAPIException {
        Preconditions.checkNotNull(activity, "Activity");
        ServiceValidator.checkAdsRegistration();
        // The activity is only null-checked. The whole ad manager is destroyed, whichever activity
        // is passed.
        adManager.destroy();
    }

    public void showAd(Activity activity, AdViewType viewTypeId, OnAdReceivedListener listener)
            throws UbeeAPIException {
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(viewTypeId, "AdViewType");
        ServiceValidator.checkAdsRegistration();
        adManager.showAd(activity, viewTypeId, listener);
    }

    public void registerLocationCallback (Context context, OnMapsLocationListener callback)
            throws UbeeAPIException{
        Preconditions.checkNotNull(context, "Context");
        ServiceValidator.checkMapsRegistration();
        mapsManager.setValue(callback);
    }

    public void unregisterLocationCallback (Context context, OnMapsLocationListener callback)
            throws UbeeAPIException{
        Preconditions.checkNotNull(context, "Context");
        ServiceValidator.checkMapsRegistration();
        // The callback is not used. The maps manager is stopped for all listeners.
        mapsManager.stop();
    }

    public void requestLocation(Context context, OnMapsLocationListener callback)
            throws UbeeAPIException{
        Preconditions.checkNotNull(context, "Context");
        ServiceValidator.checkMapsRegistration();
        // The listener is added before the location request is sent, so a result from that request
        // can reach it.
        mapsManager.addListener(callback, true);
        WifiLocationService.requestLocation(context);
    }

    public AppCredentials getApiCredentials() {
        return apiCredentials;
    }

    public AppCredentials getAdsCredentials() {
        return adsCredentials;
    }

    @Override
    public String getAccessToken(){
        // Returns an application id, not an auth token. The ads app id is preferred, with a
        // fallback to the maps app id when the ads one is empty.
        String token = adsCredentials.getAppId();
        if(Preconditions.isEmpty(token)){
            token = apiCredentials.getAppId();
        }
        return token;
    }
}
