/*
 * Builds the ad SDK's network calls. Each static method first stores the given Context in
 * AppContext, then hands RequestBuilder an anonymous request object: its createRequest assembles
 * the URL, body, headers and parameters, and its parseResponse turns the response bytes into the
 * callback's type. Seven methods wrap the built result in Request.get and return that handle.
 * fetchGeofences instead returns the parsed GeofenceServerModel and declares ApiError, and
 * uploadProfile returns nothing. Since createRequest reads AppContext.get(), AppContext.set has to
 * come before the build step, which is why it is the first line of every method.
 */
package in.ubee.api.ads.core;

import android.content.Context;

import in.ubee.api.Services;
import in.ubee.api.SdkState;
import in.ubee.api.ads.geofencing.GeofenceServerModel;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.LocationFix;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.ProfileData;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.AppContext;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.BaseRequest;
import in.ubee.private_.Callback;
import in.ubee.private_.Endpoint;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.ApiError;
import in.ubee.private_.Headers;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.MadGeofenceRequest;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.SimpleApiRequest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequests {

    private static final String LOG_TAG = LogTags.tagFor(AdRequests.class);

    /**
     * One registry is shared by every request built in this class; the static block registers
     * AdvertisementException's handler once, at class load, before any method here can run.
     */
    private static final ErrorHandlerRegistry ERROR_HANDLER;
    static {
        ERROR_HANDLER = new ErrorHandlerRegistry();
        ERROR_HANDLER.register(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Uses the SimpleApiRequest base, which defines no parseResponse here, and passes the timeout
     * and time unit from params to the builder. The body is the JSON that params builds from the
     * caller's context.
     */
    public static Request getSdkConfig(final Context context, final AdRequestParam params, Callback<JSONObject> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new SimpleApiRequest(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(AppContext.get());
                final JSONObject body = params.buildJson(context);
                ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.sdkConfigUrl());
                request.setBody(body);
                // app_id is read from the primary config each time a request is built, not cached
                // in this class.
                request.addParam("app_id", Services.getPrimaryConfig(AppContext.get()).getAppId());
                return request;
            }
        }, callback, params.getTimeout(), params.getTimeUnit()));
    }
    /**
     * Same shape as getSdkConfig but aimed at the settings URL; the body is built from
     * AppContext.get(), which is the context stored on the line above.
     */
    public static Request getSettings(final Context context, final AdRequestParam params, Callback<JSONObject> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new SimpleApiRequest(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(AppContext.get());
                final JSONObject body = params.buildJson(AppContext.get());
                ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.settingsUrl());
                request.setBody(body);
                request.addParam("app_id", Services.getPrimaryConfig(AppContext.get()).getAppId());
                return request;
            }
        }, callback, params.getTimeout(), params.getTimeUnit()));
    }

    /**
     * Sends a request to the caller's URL exactly as given, with no added parameters. A null url
     * trips Preconditions.checkNotNull while the request is being built.
     */
    public static Request registerAd(Context context, final String url, Callback<Void> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new BaseRequest<Void>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Register url");
                return new ApiRequest(AppContext.get(), url);
            }

            @Override
            public Void parseResponse(byte[] responseData) throws Throwable {
                // The response body is ignored; because the callback type is Void, null is the
                // only value it can receive.
                return null;
            }
        }, callback));
    }

    /**
     * Besides the default headers, the only parameter is duration, written as a decimal string: a
     * duration of 1500 is sent as "1500".
     */
    public static Request reportBackToApp(Context context, final String url, final long duration, Callback<Void> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new BaseRequest<Void>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Missing back to application url");
                final ApiRequest request = new ApiRequest(AppContext.get(), url);
                request.addHeaders(Headers.defaults());
                request.addParam("duration", String.valueOf(duration));
                return request;
            }

            @Override
            public Void parseResponse(byte[] responseData) throws Throwable {
                return null;
            }
        }, callback));
    }

    /**
     * The locale is formatted by LocaleUtils and sent together with the app_id from the primary
     * config.
     */
    public static Request fetchCategories(Context context, final Locale locale, Callback<List<Category>> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new BaseRequest<List<Category>>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(AppContext.get());
                final ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.categoriesUrl());
                request.addParam("locale", LocaleUtils.format(locale));
                request.addParam("app_id", Services.getPrimaryConfig(AppContext.get()).getAppId());
                return request;
            }

            @Override
            public List<Category> parseResponse(byte[] responseData) throws Throwable {
                // org.json's getJSONArray throws JSONException when "categories" is missing or is
                // not an array, so such a response yields no list.
                final JSONArray jsonArray = JsonParser.DECODER.parse(responseData).getJSONArray("categories");
                final List<Category> categories = Category.parseListFromJSONArray(jsonArray);
                // The list is sorted in place with Category's comparator before it is returned, so
                // the callback always sees it ordered.
                Collections.sort(categories, Category.getComparator());
                return categories;
            }

        }, callback));
    }

    /**
     * Unlike the other builders, this one returns the parsed model directly instead of a Request
     * handle, and there is no callback; failures reach the caller as ApiError.
     */
    public static GeofenceServerModel fetchGeofences(final Context context, final LocationFix location, final List<String>
            audiences) throws ApiError{
        AppContext.set(context);
        return RequestBuilder.build(new BaseRequest<GeofenceServerModel>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(AppContext.get());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mad_id", DeviceProfile.getAdvertisingId(context));
                jsonObject.put("location", location.parseToJSON());
                // Each audience becomes its own key set to true. For example, ["a","b"] gives
                // {"mad_id":…, "location":…, "a":true, "b":true}. Duplicate names collapse into
                // one key, and a name equal to "mad_id" or "location" overwrites that value,
                // because put replaces. An empty list adds nothing, and a null list throws
                // NullPointerException.
                for(String audience : audiences) {
                    jsonObject.put(audience, true);
                }
                // The dev flag is added only while SdkState reports development; otherwise the key
                // is absent rather than false.
                if(SdkState.isDevelopment(context)) {
                    jsonObject.put("dev", true);
                }
                ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.geofencesUrl());
                request.setBody(jsonObject);
                // Here app_id comes from Services.getKey rather than from the primary config's app
                // id.
                request.addParam("app_id", Services.getKey(AppContext.get()));
                return request;
            }

            @Override
            public GeofenceServerModel parseResponse(byte[] responseData) throws Throwable {
                JSONObject jsonObject = JsonParser.DECODER.parse(responseData);
                return GeofenceServerModel.fromJson(jsonObject);
            }
        });
    }

    public static Request sendUserTags(final Context context, final List<String> user_tags, Callback<Void> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new BaseRequest<Void>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                // The check here is requireRegistered, not the requireAdsRegistered used by the ad
                // calls.
                ApiValidator.requireRegistered(AppContext.get());
                final ApiRequest request = new ApiRequest(context, RequestFactory.userTagsUrl);
                // The body pairs the device's advertising id with the given tags, serialized
                // through MadGeofenceRequest.parseToJSON.
                MadGeofenceRequest request_model = new MadGeofenceRequest(DeviceProfile.getAdvertisingId(AppContext.get()), user_tags);
                request.setBody(request_model.parseToJSON());
                request.addParam("app_id", Services.getKey(AppContext.get()));
                return request;
            }

            @Override
            public Void parseResponse(byte[] responseData) throws Throwable {
                return null;
            }

        }, callback));
    }

    public static Request findNearestRetails(Context context, final Ad ad, final double longitude, final double latitude,
                                             final int count, Callback<List<Retail>> callback) {
        AppContext.set(context);
        return Request.get(RequestBuilder.build(new BaseRequest<List<Retail>>(ERROR_HANDLER) {
            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiValidator.requireAdsRegistered(AppContext.get());
                // A non-offer ad is rejected with AdvertisementRequestException before any
                // endpoint is built.
                if(!ad.isOffer()) {
                    throw new AdvertisementRequestException("Invalid AdType to find retails by offer");
                }
                // The endpoint is derived from the ad's own nearest-retails URL plus longitude,
                // latitude (in that order) and count, so no app_id parameter is added.
                Endpoint endpoint = RequestFactory.nearestRetails(ad.getNearestRetailsUrl(), longitude,
                        latitude, count);
                ApiRequest request = new ApiRequest(AppContext.get(), endpoint);
                return request;
            }

            @Override
            public List<Retail> parseResponse(byte[] responseData) throws Throwable {
                final JSONArray jsonArray = JsonParser.DECODER.parse(responseData).getJSONArray("retails");
                // The "retails" array is returned in response order; unlike categories, it is not
                // sorted.
                return Retail.parseListFromJSONArray(jsonArray);
            }
        }, callback));
    }

    public static void uploadProfile(Context context, final ProfileData profileData, Callback<Void> callback) {
        AppContext.set(context);
        // The builder's result is discarded, so the caller gets no handle and learns the outcome
        // only through the callback.
        RequestBuilder.build(new BaseRequest<Void>(ERROR_HANDLER) {

            @Override
            public ApiRequest createRequest() throws Throwable {
                ApiRequest request = new ApiRequest(AppContext.get(), RequestFactory.profileUrl());
                // The body is the profile message's raw bytes from toByteArray, not JSON.
                request.setBody(profileData.getMessage().toByteArray());
                return request;
            }

            @Override
            public Void parseResponse(byte[] responseData) throws Throwable {
                return null;
            }
        }, callback);
    }
}
