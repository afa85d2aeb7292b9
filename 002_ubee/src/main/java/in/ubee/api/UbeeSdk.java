package in.ubee.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.geofencing.GeofencesServerModel;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.ListenerLocationSource;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.location.LocationTracker;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.maps.MapsManager;
import in.ubee.api.models.Ad;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.RetailData;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.UserData;
import in.ubee.models.BitmapWrapper;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.AdRequestCallback;
import in.ubee.private_.CacheControl;
import in.ubee.private_.CacheManager;
import in.ubee.private_.Callback;
import in.ubee.private_.Preconditions;
import in.ubee.private_.ConfigurableModel;
import in.ubee.private_.DebugLog;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.Graph;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AppCredentials;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.PermissionException;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.RequestCallback;
import in.ubee.private_.ApiError;
import in.ubee.private_.Headers;
import in.ubee.private_.ResponseCache;
import in.ubee.private_.ResultFuture;
import in.ubee.private_.RouteGraph;
import in.ubee.private_.Endpoint;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entry point of the SDK.
 * <br><br><p>
 * API calls start with an {@link #getInstance instance} of this class.
 * </p>
 *
 */
public final class UbeeSdk {

    //=============================================================================================+
    //  Static fields
    //=============================================================================================+

    private static final String TAG = LogTags.tagFor(UbeeSdk.class);

    /**
     * Created once by the synchronized getInstance overload. Calls after the first one return this
     * object and ignore the context and options they pass.
     */
    private static UbeeSdk instance;
    /**
     * Shared by every request this class submits, except image requests and submitRetailData,
     * which pass their own (null) handlers.
     */
    private final static ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();

    static {
        // Registered once when the class loads, so all three handlers are in place before any
        // instance can submit a request.
        errorHandlers.register(RetailException.ERROR_HANDLER);
        errorHandlers.register(RetailMapException.ERROR_HANDLER);
        errorHandlers.register(AdvertisementException.ERROR_HANDLER);
    }

    //=============================================================================================+
    //  Non-static Fields
    //=============================================================================================+

    private final Context context;
    private MapsManager mapsManager;
    private ListenerLocationSource locationManager;
    private LocationTracker locationTracker;

    //=============================================================================================+
    //  Constructor & Initiating
    //=============================================================================================+

    /**
     * Returns the single instance of {@link in.ubee.api.UbeeSdk}.
     * <p/>
     * The instance is lazily created the first time this method is called. This method is thread safe.
     * <br><br>
     * This method uses the default {@link in.ubee.api.UbeeOptions configuration} options to be built.
     *
     * @param context Android context to be used throughout the SDK.
     * @return single SDK instance.
     */
    public static UbeeSdk getInstance(Context context) {
        return getInstance(context, (UbeeOptions) null);
    }

    /**
     * Returns the single instance of {@link in.ubee.api.UbeeSdk}.
     * <p/>
     * The instance is lazily created with the specified  {@link in.ubee.api.UbeeOptions configuration} the
     * first time this method is called. This method is thread safe.
     *
     * @param context Android context to be used throughout the SDK.
     * @param options custom {@link in.ubee.api.UbeeOptions config} class to be used.
     *                If null is passed, the default one will be used.
     * @return single SDK instance.
     */
    public static synchronized UbeeSdk getInstance(@NonNull Context context, UbeeOptions options) {
        if (instance == null) {
            // The application context is stored, not the caller's, so the singleton does not hold
            // on to an Activity or other short-lived context passed by the first caller.
            instance = new UbeeSdk(context.getApplicationContext(), options);
        }
        return instance;
    }

    private UbeeSdk(Context context, UbeeOptions options) {
        this.context = context;

        // A null options object falls back to the defaults that UbeeOptions builds for this
        // context.
        if (options == null) {
            options = UbeeOptions.getInstance(this.context);
        }

        // This runs before initComponents, so SdkConfig already holds the log flag from the
        // options when the managers below are constructed.
        SdkConfig.setInitialized(options.isLogEnabled());
        // The shared CacheManager is sized from the options of the first getInstance call only,
        // since the constructor never runs again.
        CacheManager.getInstance(context).setMaxSize(options.getCacheSize());

        initComponents(context.getApplicationContext(), options);
    }

    private void initComponents(Context context, UbeeOptions options) {
        mapsManager = new MapsManager(context);
        locationManager = new ListenerLocationSource(context);
        locationTracker = new LocationTracker(context);
    }

    //=============================================================================================+
    //  API methods
    //=============================================================================================+

    /**
     * Requests the registered retails from the server.
     *
     * @param cb Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestRetails(Callback<List<Retail>> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting retails");

        Callback<List<Retail>> callback = cb;
        return Request.get(RequestBuilder.submit(new RequestCallback<List<Retail>>(callback) {

            @Override
            public ApiRequest createRequest() throws Throwable {
                // Access checks and argument checks live inside createRequest, so they run when
                // RequestBuilder builds the request. The public method does not check them before
                // submitting.
                ApiValidator.requireMapsRegistered(context);
                return new ApiRequest(context, RequestFactory.retails(), Services.getSecondaryConfig(context));
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                // Responses are cached in the ads service's response cache, the same cache used by
                // the retail map, store and route graph requests.
                return RequestBuilder.cacheFor(context, Services.getSecondaryConfig(context));
            }

            @Override
            public List<Retail> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // The payload must have a top-level "retails" array. org.json's getJSONArray
                // throws if the key is missing or is not an array, so parsing fails instead of
                // returning an empty list.
                return Retail.parseListFromJSONArray(
                        obj.getJSONArray("retails"));
            }

            @Override
            public Callback<List<Retail>> getCallback() {
                return cb;
            }
        }, errorHandlers));
    }

    /**
     * Requests the image of a retail by its name.
     *
     * @param name     the name of the retail.
     * @param useCache not used by this request.
     * @param cb       the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request requestRetailImage(String name, boolean useCache, Callback<Bitmap> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting retail image");

        String url = RequestFactory.retailImage(name).getUrl();
        // The image URL doubles as the cache key. Passing the ads service as the image cache turns
        // on both the service access check and its response cache.
        return requestBitmapInternal(url, cb, url, Services.getSecondaryConfig(context));
    }

    /**
     * Requests the image of a retail by it's id.
     *
     * @param id       the id of the retail.
     * @param useCache not used by this request.
     * @param cb       the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request requestRetailImageById(String id, boolean useCache, Callback<Bitmap> cb) {
        // The id is checked here, before the URL is built, so an empty id throws from this method
        // itself rather than from createRequest.
        Preconditions.checkNotEmpty(id, "Retail Id");
        String url = RequestFactory.secondaryRetailImage(id).getUrl();
        return requestBitmapInternal(url, cb, url, Services.getSecondaryConfig(context));
    }

    /**
     * Requests the Retail Maps for a registered retail from the server.
     *
     * @param cb       Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @param retailId the id of the retail.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestRetailMaps(String retailId, Callback<List<RetailMap>> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting retail maps");

        return Request.get(RequestBuilder.submit(new RequestCallback<List<RetailMap>>(cb) {

            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireMapsRegistered(context);
                return new ApiRequest(context, RequestFactory.retailMaps(retailId));
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                return RequestBuilder.cacheFor(context, Services.getSecondaryConfig(context));
            }

            @Override
            public List<RetailMap> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // The payload must have a top-level "retail_maps" array.
                return RetailMap.parseListFromJSONArray(
                        obj.getJSONArray("retail_maps"));
            }

            @Override
            public Callback<List<RetailMap>> getCallback() {
                return super.getCallback();
            }
        }, errorHandlers));
    }

    /**
     * Requests the image of a Retail Map of a Retail from the server.
     *
     * @param retailId    the id of the retail.
     * @param retailMapId the id of the retail map.
     * @param useCache    whether to use a cached version of this request, if it exists
     * @param cb          Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestRetailMapImage(final String retailId, final String retailMapId, final boolean useCache, final Callback<BitmapWrapper> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting retail map's image");

        final RequestCallback<BitmapWrapper> callback = new RequestCallback<BitmapWrapper>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                Preconditions.checkNotEmpty(retailMapId, "RetailMap Id");

                final String url = RequestFactory.retailMap(retailId, retailMapId).getUrl();
                final ApiRequest req = new ApiRequest(context, url);
                req.addHeaders(Headers.defaults());
                // With useCache false, FORCE_UPDATE is used under the same URL key, so the server
                // copy is fetched and replaces any cached one instead of being read from the
                // cache.
                req.setCacheControl(useCache ? new CacheControl(url, CacheControl.CacheMode.DEFAULT) : new CacheControl(url, CacheControl.CacheMode.FORCE_UPDATE));

                return req;
            }

            @Override
            public Callback<BitmapWrapper> getCallback() {
                return cb;
            }

            @Override
            public BitmapWrapper parseResponse(byte[] bytes) throws Throwable {
                // The bytes are wrapped as received. Decoding is left to BitmapWrapper's user,
                // unlike requestBitmapInternal, which decodes and rejects bad images here.
                return new BitmapWrapper(bytes);
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                return RequestBuilder.cacheFor(context, Services.getSecondaryConfig(context));
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests the Stores and Areas that are registered with a Retail from the server.
     *
     * @param retailId the identifier of the {@link in.ubee.models.Retail}.
     * @param locale   the locale sent to the server with the request.
     * @param cb       Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestStores(final String retailId, final Locale locale, final Callback<List<Store>> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting stores");

        RequestCallback<List<Store>> callback = new RequestCallback<List<Store>>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "retail id");
                // A null locale is rejected because it is formatted into the "locale" query
                // parameter below.
                Preconditions.checkNotNull(locale, "Locale");
                ApiValidator.requireMapsRegistered(context);

                ApiRequest request = new ApiRequest(context, RequestFactory.stores(retailId));
                request.addParam("locale", LocaleUtils.format(locale));
                return request;
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                return RequestBuilder.cacheFor(context, Services.getSecondaryConfig(context));
            }

            @Override
            public List<Store> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // Stores are read from the "areas" array, not from a "stores" key.
                return Store.parseListFromJSONArray(
                        obj.getJSONArray("areas"));
            }

            @Override
            public Callback<List<Store>> getCallback() {
                return cb;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests the route graph of the selected Retail from the server.
     *
     * @param retailId the identifier of the {@link in.ubee.models.Retail}.
     * @param cb       Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestRouteGraph(final String retailId, final Callback<Graph<RouteGraph>> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting route graph");

        RequestCallback<Graph<RouteGraph>> callback = new RequestCallback<Graph<RouteGraph>>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "retail id");
                ApiValidator.requireMapsRegistered(context);

                final Endpoint nodes = RequestFactory.floorPlan(retailId);
                final ApiRequest req = new ApiRequest(context, nodes);
                // The graph is cached under its own URL with the DEFAULT policy, so repeated calls
                // for the same retail can be answered from the cache.
                req.setCacheControl(new CacheControl(nodes.getUrl(), CacheControl.CacheMode.DEFAULT));
                return req;
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                return RequestBuilder.cacheFor(context, Services.getSecondaryConfig(context));
            }

            @Override
            public Graph<RouteGraph> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // Nodes are linked to each other before being wrapped in a Graph, so the Graph
                // only ever receives nodes that are already connected.
                List<RouteGraph> list = RouteGraph.connectNodes(RouteGraph.parseNodes(obj));
                return new Graph<>(list);
            }

            @Override
            public Callback<Graph<RouteGraph>> getCallback() {
                return cb;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests an advertisement from the server.
     *
     * @param adRequest {@link AdLoadRequest request} object that builds the request body.
     * @param cb        Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestAd(final AdLoadRequest adRequest, Callback<JSONObject> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting ad");

        RequestCallback<JSONObject> callback = new AdRequestCallback<JSONObject>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);

                // The body is built when createRequest runs, so it reflects the state of adRequest
                // at that moment, not when requestAd was called.
                JSONObject o = adRequest.toJson(context);
                if (SdkConfig.adsDebug) DebugLog.logJson(TAG, o);

                final ApiRequest req = new ApiRequest(context, RequestFactory.adUrl());
                req.setJsonBody(o);
                // The app id comes from the maps service, while requestGeofences sends the API key
                // under the same parameter name.
                req.addParam("app_id", Services.getPrimaryConfig(context).getAppId());

                return req;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests an advertisement feed with promotions from the server.
     *
     * @param adRequest {@link AdLoadRequest request} object that builds the request body.
     * @param cb        Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestAdsFeed(final AdLoadRequest adRequest, Callback<JSONObject> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting ads feed.");

        RequestCallback<JSONObject> callback = new AdRequestCallback<JSONObject>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);

                JSONObject o = adRequest.toJson(context);
                if (SdkConfig.adsDebug) DebugLog.logJson(TAG, o);

                final ApiRequest req = new ApiRequest(context, RequestFactory.adsFeedUrl());
                req.setJsonBody(o);
                req.addParam("app_id", Services.getPrimaryConfig(context).getAppId());

                return req;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Sends a request to the given registration url.
     *
     * @param url url to be accessed
     * @param cb  Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request registerUrl(final String url, Callback<Void> cb) {
        RequestCallback<Void> callback = new RequestCallback<Void>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                // The cast picks the Object overload of notNull, so only a null URL is rejected
                // here.
                Preconditions.checkNotNull((Object) url, "Register url");

                ApiRequest r = new ApiRequest(context, url);
                r.addHeaders(Headers.defaults());
                return r;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Sends the time spent in a "back to application" advertisement to the given url.
     *
     * @param url      the postback url
     * @param duration duration user spent in "back to application" advertisement.
     * @param cb       Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request registerBackToApplication(final String url, final long duration, Callback<Void> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Registering back to application");

        RequestCallback<Void> callback = new RequestCallback<Void>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull((Object) url, "Missing back to application url");

                ApiRequest r = new ApiRequest(context, url);
                r.addHeaders(Headers.defaults());
                // The duration is sent as its decimal text. For example, 4500 becomes
                // duration=4500, with no unit conversion in this method.
                r.addParam("duration", String.valueOf(duration));

                return r;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests the advertisements categories from the server, sorted by the category comparator.
     *
     * @param context the standard android context object.
     * @param locale  the locale sent to the server with the request.
     * @param cb      Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestAdCategories(final Context context, final Locale locale, final Callback<List<Category>> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting advertisements categories");

        RequestCallback<List<Category>> callback = new RequestCallback<List<Category>>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                // The access check uses the context passed by the caller, which shadows the field.
                // The request itself is built with the SDK's application context through
                // UbeeSdk.this.
                ApiValidator.requireAdsRegistered(context);
                final ApiRequest req = new ApiRequest(UbeeSdk.this.context, RequestFactory.categoriesUrl());
                req.addParam("locale", LocaleUtils.format(locale));
                req.addParam("app_id", Services.getPrimaryConfig(UbeeSdk.this.context).getAppId());

                return req;
            }

            @Override
            public List<Category> parseResponse(byte[] bytes) throws Throwable {
                JSONObject holder = JsonParser.DECODER.parse(bytes);
                List<Category> list = Category.parseListFromJSONArray(holder.getJSONArray("categories"));
                // The list is sorted in place after parsing. Collections.sort is stable, so
                // categories that compare equal keep the server's order.
                Collections.sort(list, Category.getComparator());

                return list;
            }

            @Override
            public Callback<List<Category>> getCallback() {
                return cb;
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Requests the advertisements for geofencing near the user location from the server.
     *
     * @param geofenceRequestParams request params for filtering the geofences.
     * @param flags                 names of the flags that are sent as true.
     * @param cb                    Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestGeofences(final GeofenceRequestParams geofenceRequestParams, final List<String> flags, Callback<GeofencesServerModel> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting geofences…");

        RequestCallback<GeofencesServerModel> callback = new RequestCallback<GeofencesServerModel>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);
                final JSONObject o = new JSONObject();
                // The advertising id is read here, during request creation, so it is fetched again
                // on every call.
                o.put("mad_id", DeviceProfile.getAdvertisingId(context));
                o.put("location", geofenceRequestParams.parseToJSON());
                // A null flags list throws here. Each flag becomes a top-level key set to true,
                // and because flags are added after "mad_id" and "location", a flag with one of
                // those names replaces that entry.
                for (String flag : flags) {
                    o.put(flag, true);
                }

                // "dev" is written after the flags, so in development mode it is true even if a
                // flag had the same name.
                if (SdkConfig.isDevelopmentMode(context)) {
                    o.put("dev", true);
                }

                final ApiRequest req = new ApiRequest(context, RequestFactory.geofencesUrl());
                req.setJsonBody(o);
                // Unlike the ad requests, app_id here is the API key, not the maps service's app
                // id.
                req.addParam("app_id", Services.getKey(context));
                return req;
            }

            @Override
            public GeofencesServerModel parseResponse(byte[] response) throws Throwable {
                return GeofencesServerModel.fromJson(JsonParser.DECODER.parse(response));
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Returns retails nearby a certain offer
     *
     * @param ad        the Ad which the user is requesting a trajectory to
     * @param latitude  latitude of user position
     * @param longitude longitude of user position
     * @param nearness  the nearness sent with the request
     * @param cb        the {@link in.ubee.private_.Callback} that is executed when the request is finished
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request requestNearestRetailByOffer(final Ad ad, final double latitude, final double longitude, final int nearness, final Callback<List<Retail>> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting nearest retail by offer");

        RequestCallback<List<Retail>> callback = new RequestCallback<List<Retail>>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);

                // Only offer ads carry a nearest-retails URL. Other ad types are rejected before
                // any URL is built.
                if (!ad.isOffer()) {
                    throw new AdvertisementRequestException("Invalid AdType to find retails by offer");
                }

                final Endpoint request = RequestFactory.nearestRetails(ad.getNearestRetailsUrl(), longitude, latitude, nearness);
                final ApiRequest req = new ApiRequest(context, request);
                return req;
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                // This request caches through the maps service, while the other retail requests
                // use the ads service's cache.
                return RequestBuilder.cacheFor(context, Services.getPrimaryConfig(context));
            }

            @Override
            public List<Retail> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                return Retail.parseListFromJSONArray(
                        obj.getJSONArray("retails"));
            }
        };

        return Request.get(RequestBuilder.submit(callback, errorHandlers));
    }

    /**
     * Uploads user data to the server.
     *
     * @param userData the {@link UserData} to be uploaded.
     * @param cb       the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     */
    public void uploadUserData(final UserData userData, Callback<Void> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Uploading User Data");

        RequestCallback<Void> callback = new RequestCallback<Void>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                final ApiRequest req = new ApiRequest(context, RequestFactory.profileUrl());
                // The body is the serialized message bytes of the user data. A null userData fails
                // here, inside request creation.
                req.setBody(userData.toMessage().toByteArray());
                return req;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        // No Request handle is returned, so callers cannot cancel this upload.
        RequestBuilder.submit(callback, errorHandlers);
    }

    /**
     * Method to activate notification ads functionality.
     *
     * @param context Android context that is used internally by the method.
     * @param enabled boolean for enabling/disabling the functionality.
     * @throws PermissionException if the ads access check fails.
     */
    public void enableNotificationAds(Context context, boolean enabled) throws PermissionException {
        // If the ads module is off or notification ads cannot be shown, the call returns without
        // doing anything, even when disabling. Only after that can checkAdsAccess throw.
        if (!SdkState.Product.ADS.canStart() || !PermissionUtils.canShowNotificationAds(context)) {
            return;
        }

        ApiValidator.requireAdsRegistered(context);

        NotificationAdManager.setEnabled(context, enabled);
    }

    /**
     * Sets the parameters for notification-only ad serving to the library.
     * Vibration is turned off when the device does not allow it.
     *
     * @param context Android context that is used internally by the method.
     * @param request the {@link NotificationAdRequest request}
     *                object used to set the parameters.
     */
    public void setNotificationAdParams(Context context, NotificationAdRequest request) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Setting NotificationAdRequest params");

        try {
            // The caller's request object is changed in place, so after this call it reports
            // vibration as disabled when the device does not allow vibrating.
            if (request.isVibrationEnabled() && !ApiValidator.checkVibratePermission(context)) {
                request.setVibrationEnabled(false);
            }

            NotificationAdManager.applySettings(context, request);
        } catch (Throwable th) {
            // Any failure, including a null request, goes to ExceptionMapping, and this method
            // declares no checked exception.
            ExceptionMapping.parseException(th);
        }
    }

    /**
     * Checks if notification ad functionality has been enabled.
     *
     * @param context the Context to check if the functionality was initialized with.
     * @return true if the functionality is enabled.
     */
    public boolean isNotificationAdsEnabled(Context context) {
        return NotificationAdManager.isEnabled(context);
    }

    /**
     * Requests a generic image file.
     *
     * @param url the URL to download the image from.
     * @param cb  the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request requestBitmap(String url, Callback<Bitmap> cb) {
        // Without an image cache there is no service access check and no response cache. The
        // DEFAULT CacheControl keyed by the URL still applies.
        return requestBitmapInternal(url, cb, url, null);
    }

    /**
     * Requests a generic image file.
     *
     * @param url        the URL to access.
     * @param callingUrl not used by this request.
     * @param cb         the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request requestBitmapForUrl(String url, String callingUrl, Callback<Bitmap> cb) {
        // The URL is used both as the address and as the cache key, so two calls with the same URL
        // share a cached entry whatever callingUrl is.
        return requestBitmapInternal(url, cb, url, null);
    }

    private Request requestBitmapInternal(final String url, final Callback<Bitmap> cb, final String cacheKey, final AppCredentials cache) {
        if (SdkConfig.debugLogging) Log.d(TAG, "Requesting bitmap at " + url);

        RequestCallback<Bitmap> callback = new RequestCallback<Bitmap>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(url, "url");
                if (cache != null) {
                    ApiValidator.requireAppCredentials(cache);
                }

                ApiRequest r = new ApiRequest(context, url);
                r.addHeaders(Headers.defaults());
                r.setCacheControl(new CacheControl(cacheKey, CacheControl.CacheMode.DEFAULT));

                return r;
            }

            // Bitmap.getByteCount needs API level 12, which is why the target API annotation is
            // present.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public Bitmap parseResponse(byte[] response) throws Throwable {
                Bitmap bmp = BitmapFactory.decodeByteArray(response, 0, response.length);
                // BitmapFactory returns null for data it cannot decode, including an empty
                // response. Both that and a zero-size bitmap are reported as an error rather than
                // passed to the callback.
                if (bmp == null || bmp.getByteCount() == 0)
                    throw new UbeeAPIException("The bitmap could not be decoded for url " + url);

                return bmp;
            }

            @Override
            public ResponseCache<?> getResponseCache() {
                return cache != null ? RequestBuilder.cacheFor(context, cache) : null;
            }

            @Override
            public Callback<Bitmap> getCallback() {
                return cb;
            }
        };

        // Images are sent through submitImage with no error handlers, so the shared handlers never
        // see image failures.
        return Request.get(RequestBuilder.submitImage(callback, null));
    }

    /**
     * Requests the source code of html page needed.
     *
     * @param url the url of the page.
     * @param cb  the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     * @throws ApiError
     */
    public Request requestHtml(final String url, final Callback<String> cb) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Requesting html at url " + url);

        return Request.get(RequestBuilder.submit(new RequestCallback<String>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(url, "url");

                ApiRequest r = new ApiRequest(context, url);
                // HTML requests send the context-based headers, while the other raw requests send
                // the basic set.
                r.addHeaders(RequestHeaders.forContext(context));
                r.setCacheControl(new CacheControl(url, CacheControl.CacheMode.DEFAULT));
                return r;
            }

            @Override
            public String parseResponse(byte[] bytes) throws Throwable {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return new String(bytes, "UTF-8");
            }

            @Override
            public Callback<String> getCallback() {
                return cb;
            }
        }, errorHandlers));
    }

    /**
     * Requests a {@link ConfigurableModel} from the server and waits for the result.
     *
     * @param model the {@link ConfigurableModel model} to be used in the request.
     * @return the server's JSON response.
     * @throws ApiError if the request failed.
     */
    public JSONObject requestConfigurableModel(final ConfigurableModel model) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Requesting ConfigurableModel named " + model.getUniqueName());

        final ResultFuture<JSONObject> future = new ResultFuture<>();

        // The checks after this call assume execute has finished and set either the result or the
        // error on the future by the time it returns.
        RequestBuilder.execute(new RequestCallback<JSONObject>() {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(model, "Configurable");
                return new ApiRequest(context, model.getRequestUrl());
            }

            @Override
            public void onFailure(ApiError exception) {
                future.setError(exception);
            }

            @Override
            public JSONObject parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                return obj;
            }

            @Override
            public void onResult(JSONObject result) {
                future.setResult(result);
            }

        }, errorHandlers, false);

        // An error takes precedence over any result, and the stored ApiError is rethrown
        // as is.
        if (future.hasError()) throw future.getError();
        return future.get();
    }

    /**
     * Initiates a request for the device location on maps.
     *
     * @param context    Android context that is used internally by the method.
     * @param onLocation listener to be called when location is successfully
     *                   received.
     */
    public void requestLocationOnMaps(Context context, OnLocationListener onLocation) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Request location on maps called");

        // The operation check runs before the null check, so its failure is reported even when the
        // context is also null.
        Preconditions.checkOperation("Request Location");
        Preconditions.checkNotNull(context, "Context");

        ApiValidator.requireMapsRegistered(context);

        // The map location request is made before scheduling, so the listener is in place before
        // LocationBroadcasts.requestLocation runs.
        mapsManager.requestLocation(context, onLocation, true);
        LocationBroadcasts.requestLocation(context, false);
    }


    public void registerLocationCallback(Context context, OnLocationListener onLocation) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Register Location callback called");

        Preconditions.checkOperation("Request Location");
        Preconditions.checkNotNull(context, "Context");
        // Registering checks location access, while unregistering checks maps access, so the two
        // calls can fail for different reasons.
        PermissionUtils.checkLocationAccess(context);

        mapsManager.registerListener(context, onLocation);
    }

    public void unregisterLocationCallback(Context context, OnLocationListener onLocation) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Unregister Location callback called");

        Preconditions.checkOperation("Request Location");
        Preconditions.checkNotNull(context, "Context");

        ApiValidator.requireMapsRegistered(context);

        // Removing a listener uses only the listener. The context here is used only for the checks
        // above.
        mapsManager.unregisterListener(onLocation);
    }


    /**
     * Initiates a request for the device location with the given Context.
     *
     * @param context    Android context that is used internally by the method.
     * @param onLocation listener to be called when location is successfully
     *                   received.
     */
    public void requestLocation(Context context, OnLocationListener onLocation) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "API Request Location called");

        Preconditions.checkOperation("Request Location");
        Preconditions.checkNotNull(context, "Context");
        PermissionUtils.checkLocationAccess(context);

        // This goes through the listener location source, not the maps manager, and does not
        // schedule further location requests.
        locationManager.requestLocation(context, onLocation, true);
    }

    /**
     * Sends the retail data to the server.
     *
     * @param data the {@link RetailData}
     * @param cb   the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     * @return the {@link in.ubee.api.communication.Request} object.
     */
    public Request submitRetailData(final RetailData data, Callback<Void> cb) {
        RequestCallback<Void> callback = new RequestCallback<Void>(cb) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                JSONObject o = new JSONObject();
                JSONObject o2 = data.parseToJSON();
                // The server expects the retail data nested under a "retail" key, not at the top
                // level of the body.
                o.put("retail", o2);

                if (SdkConfig.debugLogging) Log.i(TAG, o2.toString());

                ApiRequest r = new ApiRequest(context, RequestFactory.retailDataUrl());
                r.setJsonBody(o);

                return r;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        // No error handlers are passed, so the shared retail, map and advertisement handlers do
        // not apply to this request.
        return Request.get(RequestBuilder.submit(callback, null));
    }

}
