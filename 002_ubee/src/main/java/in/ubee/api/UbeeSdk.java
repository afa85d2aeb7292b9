package in.ubee.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import in.ubee.api.ads.geofencing.GeofenceServerModel;
import in.ubee.api.ads.notification.NotificationController;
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
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.maps.MapsManager;
import in.ubee.api.models.Ad;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.RetailData;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.ProfileData;
import in.ubee.models.Category;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.CacheControl;
import in.ubee.private_.CacheManager;
import in.ubee.private_.Callback;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RemoteConfig;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.Graph;
import in.ubee.private_.Node;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.AppCredentials;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.RequestContext;
import in.ubee.private_.BaseRequest;
import in.ubee.private_.SimpleApiRequest;
import in.ubee.private_.ApiError;
import in.ubee.private_.Headers;
import in.ubee.private_.ResultFuture;
import in.ubee.private_.NodeData;
import in.ubee.private_.AdRequestParam;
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
        return Request.get(RequestBuilder.build(new BaseRequest<List<Retail>>(errorHandlers) {

            @Override
            public ApiRequest createRequest() throws Throwable {
                // Access checks and argument checks live inside createRequest, so they run when
                // RequestBuilder builds the request. The public method does not check them before
                // submitting.
                ApiValidator.requireMapsRegistered(context);
                return new ApiRequest(context, RequestFactory.retails());
            }

            @Override
            public RequestContext<?> createContext() {
                // Responses are cached in the ads service's response cache, the same cache used by
                // the retail map, store and route graph requests.
                return RequestBuilder.createContext(context, Services.getSecondaryConfig(context));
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

        }, cb));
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

        return Request.get(RequestBuilder.build(new BaseRequest<List<RetailMap>>(errorHandlers) {

            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireMapsRegistered(context);
                return new ApiRequest(context, RequestFactory.retailMaps(retailId));
            }

            @Override
            public RequestContext<?> createContext() {
                return RequestBuilder.createContext(context, Services.getSecondaryConfig(context));
            }

            @Override
            public List<RetailMap> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // The payload must have a top-level "retail_maps" array.
                return RetailMap.parseListFromJSONArray(
                        obj.getJSONArray("retail_maps"));
            }

        }, cb));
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
    public Request requestRetailMapImage(final String retailId, final String retailMapId, final boolean useCache, final Callback<MapSvgObject> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting retail map's image");

        final BaseRequest<MapSvgObject> callback = new BaseRequest<MapSvgObject>(errorHandlers) {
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
            public MapSvgObject parseResponse(byte[] bytes) throws Throwable {
                // The bytes are parsed into the floor's plan, which rejects a plan without its
                // floor attributes.
                return new MapSvgObject(bytes);
            }

            @Override
            public RequestContext<?> createContext() {
                return RequestBuilder.createContext(context, Services.getSecondaryConfig(context));
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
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

        BaseRequest<List<Store>> callback = new BaseRequest<List<Store>>(errorHandlers) {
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
            public RequestContext<?> createContext() {
                return RequestBuilder.createContext(context, Services.getSecondaryConfig(context));
            }

            @Override
            public List<Store> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // Stores are read from the "areas" array, not from a "stores" key.
                return Store.parseListFromJSONArray(
                        obj.getJSONArray("areas"));
            }

        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Requests the route graph of the selected Retail from the server.
     *
     * @param retailId the identifier of the {@link in.ubee.models.Retail}.
     * @param cb       Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestRouteGraph(final String retailId, final Callback<Graph<NodeData>> cb) {
        if (SdkConfig.mapsDebug) Log.i(TAG, "Requesting route graph");

        BaseRequest<Graph<NodeData>> callback = new BaseRequest<Graph<NodeData>>(errorHandlers) {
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
            public RequestContext<?> createContext() {
                return RequestBuilder.createContext(context, Services.getSecondaryConfig(context));
            }

            @Override
            public Graph<NodeData> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                // Nodes are linked to each other before being wrapped in a Graph, so the Graph
                // only ever receives nodes that are already connected.
                List<Node<NodeData>> list = NodeData.buildGraph(NodeData.parseNodes(obj));
                return new Graph<>(list);
            }

        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Requests an advertisement from the server.
     *
     * @param adRequest {@link AdRequestParam request} object that builds the request body.
     * @param cb        Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestAd(final AdRequestParam adRequest, Callback<JSONObject> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting ad");

        BaseRequest<JSONObject> callback = new SimpleApiRequest(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);

                // The body is built when createRequest runs, so it reflects the state of adRequest
                // at that moment, not when requestAd was called.
                JSONObject o = adRequest.buildJson(context);
                if (SdkConfig.adsDebug) LogTags.debug(TAG, o.toString());

                final ApiRequest req = new ApiRequest(context, RequestFactory.adUrl());
                req.setBody(o);
                // The app id comes from the maps service, while requestGeofences sends the API key
                // under the same parameter name.
                req.addParam("app_id", Services.getPrimaryConfig(context).getAppId());

                return req;
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Requests an advertisement feed with promotions from the server.
     *
     * @param adRequest {@link AdRequestParam request} object that builds the request body.
     * @param cb        Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestAdsFeed(final AdRequestParam adRequest, Callback<JSONObject> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting ads feed.");

        BaseRequest<JSONObject> callback = new SimpleApiRequest(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(context);

                JSONObject o = adRequest.buildJson(context);
                if (SdkConfig.adsDebug) LogTags.debug(TAG, o.toString());

                final ApiRequest req = new ApiRequest(context, RequestFactory.adsFeedUrl());
                req.setBody(o);
                req.addParam("app_id", Services.getPrimaryConfig(context).getAppId());

                return req;
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Sends a request to the given registration url.
     *
     * @param url url to be accessed
     * @param cb  Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request registerUrl(final String url, Callback<Void> cb) {
        BaseRequest<Void> callback = new BaseRequest<Void>(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Register url");

                ApiRequest r = new ApiRequest(context, url);
                r.addHeaders(Headers.defaults());
                return r;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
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

        BaseRequest<Void> callback = new BaseRequest<Void>(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Missing back to application url");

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

        return Request.get(RequestBuilder.build(callback, cb));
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

        BaseRequest<List<Category>> callback = new BaseRequest<List<Category>>(errorHandlers) {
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

        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Requests the advertisements for geofencing near the user location from the server.
     *
     * @param geofenceRequestParams request params for filtering the geofences.
     * @param flags                 names of the flags that are sent as true.
     * @param cb                    Callback {@link in.ubee.private_.Callback handler} that executes when the result is received.
     * @return request {@link Request host} that can be used to cancel the request.
     */
    public Request requestGeofences(final LocationFix geofenceRequestParams, final List<String> flags, Callback<GeofenceServerModel> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Requesting geofences…");

        BaseRequest<GeofenceServerModel> callback = new BaseRequest<GeofenceServerModel>(errorHandlers) {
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
                if (SdkConfig.isDevelopment(context)) {
                    o.put("dev", true);
                }

                final ApiRequest req = new ApiRequest(context, RequestFactory.geofencesUrl());
                req.setBody(o);
                // Unlike the ad requests, app_id here is the API key, not the maps service's app
                // id.
                req.addParam("app_id", Services.getKey(context));
                return req;
            }

            @Override
            public GeofenceServerModel parseResponse(byte[] response) throws Throwable {
                return GeofenceServerModel.fromJson(JsonParser.DECODER.parse(response));
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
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

        BaseRequest<List<Retail>> callback = new BaseRequest<List<Retail>>(errorHandlers) {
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
            public RequestContext<?> createContext() {
                // This request caches through the maps service, while the other retail requests
                // use the ads service's cache.
                return RequestBuilder.createContext(context, Services.getPrimaryConfig(context));
            }

            @Override
            public List<Retail> parseResponse(byte[] response) throws Throwable {
                JSONObject obj = JsonParser.DECODER.parse(response);
                return Retail.parseListFromJSONArray(
                        obj.getJSONArray("retails"));
            }
        };

        return Request.get(RequestBuilder.build(callback, cb));
    }

    /**
     * Uploads user data to the server.
     *
     * @param userData the {@link UserData} to be uploaded.
     * @param cb       the {@link in.ubee.private_.Callback} that is executed when the request is finished.
     */
    public void uploadUserData(final ProfileData userData, Callback<Void> cb) {
        if (SdkConfig.adsDebug) Log.i(TAG, "Uploading User Data");

        BaseRequest<Void> callback = new BaseRequest<Void>(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                final ApiRequest req = new ApiRequest(context, RequestFactory.profileUrl());
                // The body is the serialized message bytes of the user data. A null userData fails
                // here, inside request creation.
                req.setBody(userData.getMessage().toByteArray());
                return req;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        // No Request handle is returned, so callers cannot cancel this upload.
        RequestBuilder.build(callback, cb);
    }

    /**
     * Method to activate notification ads functionality.
     *
     * @param context Android context that is used internally by the method.
     * @param enabled boolean for enabling/disabling the functionality.
     * @throws UbeeAPIException if the ads access check fails.
     */
    public void enableNotificationAds(Context context, boolean enabled) throws UbeeAPIException {
        // If the ads module is off or notification ads cannot be shown, the call returns without
        // doing anything, even when disabling. Only after that can checkAdsAccess throw.
        if (!SdkState.Product.ADS.canStart() || !ApiValidator.checkAdReceiver(context)) {
            return;
        }

        ApiValidator.requireAdsRegistered(context);

        NotificationController.setEnabled(context, enabled);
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

            NotificationController.applyRequest(context, request);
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
        return NotificationController.isEnabled(context);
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

        BaseRequest<Bitmap> callback = new BaseRequest<Bitmap>(null) {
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
            public RequestContext<?> createContext() {
                return cache != null ? RequestBuilder.createContext(context, cache) : null;
            }

        };

        // Images are built with no error handlers, so the shared handlers never
        // see image failures.
        return Request.get(RequestBuilder.build(callback, cb));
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

        return Request.get(RequestBuilder.build(new BaseRequest<String>(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(url, "url");

                ApiRequest r = new ApiRequest(context, url);
                // HTML requests send the context-based headers, while the other raw requests send
                // the basic set.
                r.addHeaders(Headers.defaults());
                r.setCacheControl(new CacheControl(url, CacheControl.CacheMode.DEFAULT));
                return r;
            }

            @Override
            public String parseResponse(byte[] bytes) throws Throwable {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return new String(bytes, "UTF-8");
            }

        }, cb));
    }

    /**
     * Requests a {@link RemoteConfig} from the server and waits for the result.
     *
     * @param model the {@link RemoteConfig model} to be used in the request.
     * @return the server's JSON response.
     * @throws ApiError if the request failed.
     */
    public JSONObject requestRemoteConfig(final RemoteConfig model) throws ApiError {
        if (SdkConfig.debugLogging) Log.i(TAG, "Requesting RemoteConfig named " + model.getUniqueName());

        return RequestBuilder.build(new SimpleApiRequest(errorHandlers) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(model, "Configurable");
                return new ApiRequest(context, model.getUpdateSource());
            }
        });
    }

    /**
     * Initiates a request for the device location on maps.
     *
     * @param context    Android context that is used internally by the method.
     * @param onLocation listener to be called when location is successfully
     *                   received.
     */
    public void requestLocationOnMaps(Context context, OnLocationListener onLocation) throws UbeeAPIException {
        if (SdkConfig.debugLogging) Log.i(TAG, "Request location on maps called");

        // The operation check runs before the null check, so its failure is reported even when the
        // context is also null.
        Preconditions.checkOnUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");

        ApiValidator.requireMapsRegistered(context);

        // The map location request is made before scheduling, so the listener is in place before
        // LocationBroadcasts.requestLocation runs.
        mapsManager.requestLocation(context, onLocation, true);
        LocationBroadcasts.requestLocation(context, false);
    }


    public void registerLocationCallback(Context context, OnLocationListener onLocation) throws UbeeAPIException {
        if (SdkConfig.debugLogging) Log.i(TAG, "Register Location callback called");

        Preconditions.checkOnUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
        // Registering checks location access, while unregistering checks maps access, so the two
        // calls can fail for different reasons.
        ApiValidator.requireRegistered(context);

        mapsManager.addListener(context, onLocation);
    }

    public void unregisterLocationCallback(Context context, OnLocationListener onLocation) throws UbeeAPIException {
        if (SdkConfig.debugLogging) Log.i(TAG, "Unregister Location callback called");

        Preconditions.checkOnUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");

        ApiValidator.requireMapsRegistered(context);

        // Removing a listener uses only the listener. The context here is used only for the checks
        // above.
        mapsManager.removeListener(onLocation);
    }


    /**
     * Initiates a request for the device location with the given Context.
     *
     * @param context    Android context that is used internally by the method.
     * @param onLocation listener to be called when location is successfully
     *                   received.
     */
    public void requestLocation(Context context, OnLocationListener onLocation) throws UbeeAPIException {
        if (SdkConfig.debugLogging) Log.i(TAG, "API Request Location called");

        Preconditions.checkOnUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
        ApiValidator.requireRegistered(context);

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
        BaseRequest<Void> callback = new BaseRequest<Void>(null) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                JSONObject o = new JSONObject();
                JSONObject o2 = data.parseToJSON();
                // The server expects the retail data nested under a "retail" key, not at the top
                // level of the body.
                o.put("retail", o2);

                if (SdkConfig.debugLogging) Log.i(TAG, o2.toString());

                ApiRequest r = new ApiRequest(context, RequestFactory.retailDataUrl());
                r.setBody(o);

                return r;
            }

            @Override
            public Void parseResponse(byte[] bytes) throws Throwable {
                return null;
            }
        };

        // No error handlers are passed, so the shared retail, map and advertisement handlers do
        // not apply to this request.
        return Request.get(RequestBuilder.build(callback, cb));
    }

}
