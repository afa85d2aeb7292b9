/*
 * Process-wide client for location requests. getInstance builds a single instance bound to the
 * application context, and setToken stores the credentials that fetchLocation and fetchMaps later
 * check or attach. getLocation answers reverse-geocode lookups from a local LocationCache and
 * falls back to GeocoderHelper. fetchLocation turns the callback outcome into a return value or a
 * thrown RequestException, while fetchNavigation and fetchMaps report through callbacks. All three
 * network calls share one ErrorHandlers set.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.communication.ApiUrls;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.LocationRequestData;
import in.ubee.api.models.ReverseGeocodeResult;
import in.ubee.models.RetailMap;
import in.ubee.private_.AdRequestCallback;
import in.ubee.private_.AuthorizationException;
import in.ubee.private_.Callback;
import in.ubee.private_.Checks;
import in.ubee.private_.ErrorHandlers;
import in.ubee.private_.GeneralErrors;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.ImageCache;
import in.ubee.private_.JsonParser;
import in.ubee.private_.JsonRequest;
import in.ubee.private_.LocationCache;
import in.ubee.private_.LocationProto;
import in.ubee.private_.LogHelper;
import in.ubee.private_.PermissionUtils;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.RequestCallback;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseCache;
import in.ubee.private_.ResultFuture;

import java.util.List;

import org.json.JSONObject;

public final class LocationClient {
    private static final String TAG = LogHelper.tagFor(LocationClient.class);
    /**
     * Filled once in the static block when the class loads, and the same set is passed to every
     * RequestBuilder.execute call below.
     */
    private static final ErrorHandlers errorHandlers = new ErrorHandlers();

    static {
        errorHandlers.addHandler(GeneralErrors.ERROR_HANDLER);
        errorHandlers.addHandler(RetailException.ERROR_HANDLER);
        errorHandlers.addHandler(RetailMapException.ERROR_HANDLER);
    }

    private Context context;
    private ImageCache token;
    private final LocationCache cache;
    private static LocationClient instance;

    /**
     * The instance keeps the first caller's application context, and later calls return it
     * whatever context they pass; synchronized keeps two first callers from creating two
     * instances.
     */
    public static synchronized LocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClient(context.getApplicationContext());
        }

        return instance;
    }

    private LocationClient(Context context) {
        this.context = context;
        cache = new LocationCache();
    }

    /**
     * Sets the token. This method must be called before making a
     * location-based request.
     *
     * @param token {@link ImageCache} object with valid application id and secret
     * @throws InvalidAndroidSDKVersion
     */
    public void setToken(ImageCache token) throws InvalidAndroidSDKVersion {
        // The field is assigned only after every check returns, so if one throws, any previous
        // token stays in place.
        Checks.checkNotNull(token, "Token");
        Checks.checkNotNull(token.getAppId(), "App Id");
        Checks.checkNotNull(token.getAppSecret(), "App Secret");

        PermissionUtils.checkSdkVersion();

        this.token = token;
    }

    @Nullable
    public ReverseGeocodeResult getLocation(double latitude, double longitude) {
        // isCached records whether the result came from the cache, so the put below stores only
        // newly geocoded results.
        ReverseGeocodeResult result = cache.get(latitude, longitude);
        boolean isCached = result != null;

        if (result == null) {
            // When the geocoder yields nothing, result stays null and nothing is cached, so a
            // later call for the same point asks the geocoder again.
            Address address = GeocoderHelper.reverseGeocode(context, latitude, longitude);
            if (address != null) {
                result = new ReverseGeocodeResult(address);
            }
        }

        if (!isCached && result != null) {
            cache.put(result, latitude, longitude);
        }

        return result;
    }

    /**
     * Sends an indoor or outdoor location request to the server.
     *
     * @param request an instance of {@link in.ubee.api.models.LocationRequestData} containing options for the request
     * @return {@link in.ubee.api.models.GeofenceRequestParams} listing data about the location or nearest retail
     * @throws RequestException
     */
    public GeofenceRequestParams fetchLocation(final LocationRequestData request) throws RequestException {
        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Requesting location. LocationData: " + request);
        }

        // onSuccess and onError write into this future, and the method reads it right after
        // execute returns, expecting one of them to have run by then.
        final ResultFuture<GeofenceRequestParams> future = new ResultFuture<>();
        RequestBuilder.execute(new RequestCallback<GeofenceRequestParams>() {
            @Override
            public HttpRequest createRequest() throws Throwable {
                Checks.checkNotNull(request, "LocationData");
                PermissionUtils.checkToken(token);

                // The token must already be set by setToken; its app id is written into the
                // request before the request is encoded.
                request.setAppId(token.getAppId());

                LocationProto.Builder proto = request.toProto();
                JsonRequest httpRequest = new JsonRequest(context, ApiUrls.getLocationUrl());
                // The request travels as protobuf bytes in the body, while parseResponse reads the
                // reply as JSON into GeofenceRequestParams.
                httpRequest.setBody(proto.toByteArray());
                return httpRequest;
            }

            @Override
            public void onSuccess(GeofenceRequestParams data) {
                future.setResult(data);
            }

            @Override
            public void onError(RequestException error) {
                future.setError(error);
            }

            @Override
            public GeofenceRequestParams parseResponse(byte[] body) throws Throwable {
                JSONObject json = JsonParser.DEFAULT.parse(body);
                GeofenceRequestParams locationResult = new GeofenceRequestParams(json);
                return locationResult;
            }
        }, errorHandlers, false);

        // The error is checked first, so a RequestException delivered to onError is rethrown
        // instead of a result being returned.
        if (future.hasError()) {
            throw future.getError();
        }

        return future.getResult();
    }

    /**
     * Requests the navigation data of a retail.
     *
     * @param retailId Id of the retail to be queried.
     * @param callback callback that will receive the result
     */
    public void fetchNavigation(final String retailId, final Callback<JSONObject> callback) {
        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Requesting navigation data for retail " + retailId);
        }

        RequestBuilder.execute(new AdRequestCallback(callback) {
            @Override
            public HttpRequest createRequest() throws Throwable {
                // Unlike fetchMaps, this request is built without the token.
                Checks.checkNotEmpty(retailId, "RetailId");
                return new JsonRequest(context, ApiUrls.getNavigationUrl(retailId));
            }
        }, errorHandlers, false);
    }

    public Request fetchMaps(final String retailId, final Callback<List<RetailMap>> callback) {
        if (SdkConfig.debugLogging) {
            Log.i(TAG, "Requesting maps for retail " + retailId);
        }

        return Request.get(RequestBuilder.execute(new RequestCallback<List<RetailMap>>(callback) {
            @Override
            public HttpRequest createRequest() throws Throwable {
                // Authorization is checked before the retail id, so a caller without maps access
                // gets an AuthorizationException even when the id is also empty.
                checkMapsAuthorization();
                Checks.checkNotEmpty(retailId, "Retail Id");
                return new JsonRequest(context, ApiUrls.getMapsUrl(retailId), token);
            }

            @Override
            public List<RetailMap> parseResponse(byte[] body) throws Throwable {
                JSONObject json = JsonParser.DEFAULT.parse(body);
                List<RetailMap> maps = RetailMap.parseListFromJSONArray(json.getJSONArray("retail_maps"));
                return maps;
            }

            @Override
            public ResponseCache<?> getCache() {
                return RequestBuilder.createCache(context, token);
            }
        }, errorHandlers, false));
    }

    public String getAppId() {
        // Returns an empty string instead of null before setToken has been called.
        return token != null ? token.getAppId() : "";
    }

    private void checkMapsAuthorization() throws AuthorizationException {
        boolean isAuthorized = true;

        // Access needs a stored token whose maps key equals ApiUrls.MAPS_AUTHORIZATION's key; a
        // null token fails without any key being read.
        if (token == null || !token.getMapsKey().equals(ApiUrls.MAPS_AUTHORIZATION.getKey())) {
            isAuthorized = false;
        }

        if (!isAuthorized) {
            throw new AuthorizationException("You do not have maps authorization to request this feature");
        }
    }
}
