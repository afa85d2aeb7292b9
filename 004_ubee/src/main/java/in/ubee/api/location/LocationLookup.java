/*
 * Runs one-off lookups: reverse geocoding with a shared proximity cache, and requests to the
 * location, retail and retail map endpoints. Each request method initialises AppContext from the
 * caller's context, then passes an anonymous request object to RequestBuilder.build, which calls
 * createRequest to build the ApiRequest and parseResponse to turn the response bytes into the
 * returned object. All requests share one registry of error handlers, and the two map methods
 * first check that the session's base URL is the maps endpoint.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import in.ubee.api.Services;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.models.GeocodedAddress;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationRequest;
import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.private_.ApiError;
import in.ubee.private_.ApiRequest;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.AddressResolver;
import in.ubee.private_.AppContext;
import in.ubee.private_.AuthorizationException;
import in.ubee.private_.BaseRequest;
import in.ubee.private_.CacheControl;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.GeneralErrorHandler;
import in.ubee.private_.Headers;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocationCache;
import in.ubee.private_.LocationRequestProto;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RequestBuilder;
import in.ubee.private_.RequestContext;
import in.ubee.private_.SimpleApiRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Performs address lookups and requests to the location, retail and retail map APIs.
 */
public final class LocationLookup {

  /**
   * Shared by every request built here; the static block registers the general, retail and retail
   * map handlers once at class load.
   */
  private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();
  static {
    errorHandlers.register(GeneralErrorHandler.ERROR_HANDLER);
    errorHandlers.register(RetailException.ERROR_HANDLER);
    errorHandlers.register(RetailMapException.ERROR_HANDLER);
  }

  private static final String logTag = LogTags.tagFor(LocationLookup.class);
  /**
   * Created lazily on the first address lookup; volatile so the double-checked creation below
   * publishes a fully built cache to other threads.
   */
  private static volatile LocationCache cache;

  private LocationLookup() {
  }

  @Nullable
  public static GeocodedAddress lookupAddress(Context context, double latitude, double longitude) {
    AppContext.init(context);

    if (cache == null) {
      synchronized (LocationLookup.class){
        if (cache == null) {
          cache = new LocationCache();
        }
      }
    }
    // A cached address near these coordinates is returned without geocoding; what counts as near
    // is decided by LocationCache.
    GeocodedAddress address = cache.getIfNear(latitude, longitude);
    boolean cacheHit = address != null;
    if (address == null) {
      // On a miss the platform resolver is queried; when it returns null the method returns null
      // and nothing is cached.
      Address nativeAddress =
          AddressResolver.reverseGeocode(AppContext.get(), latitude, longitude);
      if (nativeAddress != null) {
        address = new GeocodedAddress(nativeAddress);
      }
    }
    // Only fresh results are stored, so a cache hit is not written back; the address is keyed by
    // the requested coordinates.
    if (!cacheHit && address != null && cache != null) {
      cache.store(address,latitude, longitude);
    }
    return address;
  }


  /**
   * Fetch location and optional surrounding place data for the given parameters
   * @param request The location request
   * @return The location resolved for the request
   */
  public static LocationFix fetchLocationData(Context context, final LocationRequest request)
      throws ApiError {

    AppContext.init(context);

    return (LocationFix) RequestBuilder.build(new BaseRequest(errorHandlers) {
      @Override
      public ApiRequest createRequest() throws Throwable {
        Preconditions.checkNotNull(request, "LocationData");
        // Credentials are checked before the session is read for its token.
        ApiValidator.requireAppCredentials(Services.getSession(AppContext.get()));

        // Writes the session token into the caller's request object before serialising it to the
        // protobuf body, so the same request instance carries the token afterwards.
        request.setToken(Services.getSession(AppContext.get()).getToken());
        LocationRequestProto.Builder serializedRequest = request.toProto();
        ApiRequest apiRequest = new ApiRequest(AppContext.get(), RequestFactory.locationEndpoint());
        apiRequest.setBody(serializedRequest.build().toByteArray());
        return apiRequest;
      }

      @Override
      public Object parseResponse(byte[] response) throws Throwable {
        // The response body is parsed as JSON even though the request body is protobuf.
        JSONObject jsonObject = (JsonParser.DECODER.parse(response));
        return new LocationFix(jsonObject);
      }
    });
  }

  /**
   * Fetch a JSON object containing the Retail Metadata for a given RetailId
   * @param retailId The RetailId to request fetch Retail Metadata for
   * @return A JSONObject containing the retail metadata
   */
  public static JSONObject fetchRetail(Context context, final String retailId) throws ApiError {
    AppContext.init(context);

    // SimpleApiRequest supplies the response parsing here, and the cast relies on it producing a
    // JSONObject.
    return (JSONObject) RequestBuilder.build(new SimpleApiRequest(errorHandlers) {
      @Override
      public ApiRequest createRequest() throws Throwable {
        Preconditions.checkNotEmpty(retailId, "RetailId");
        ApiValidator.requireAppCredentials(Services.getSession(AppContext.get()));

        return new ApiRequest(AppContext.get(), RequestFactory.retailEndpoint(retailId));
      }
    });
  }

  public static MapSvgObject fetchRetailMap(Context context, final String retailId,
                                            final String retailMapId, final boolean useCache)
      throws ApiError {

    AppContext.init(context);
    // Runs before the request is built, so a missing or non-maps session throws
    // AuthorizationException straight to the caller.
    checkMapsAuthorization(AppContext.get());

    return (MapSvgObject) RequestBuilder.build(new BaseRequest(errorHandlers) {
      @Override
      public ApiRequest createRequest() throws Throwable {
        Preconditions.checkNotEmpty(retailId, "Retail Id");
        Preconditions.checkNotEmpty(retailMapId, "RetailMap Id");

        String fullPath = RequestFactory.retailMap(retailId, retailMapId).getUrl();
        ApiRequest apiRequest = new ApiRequest(AppContext.get(), fullPath);
        apiRequest.addHeaders(Headers.defaults());
        // useCache true keeps the default cache mode; false forces a fresh download for this URL.
        apiRequest.setCacheControl(useCache ? new CacheControl(fullPath, CacheControl.CacheMode.DEFAULT) :
            new CacheControl(fullPath, CacheControl.CacheMode.FORCE_UPDATE));
        return apiRequest;
      }

      @Override
      public Object parseResponse(byte[] response)
          throws Throwable {
        // The raw bytes become the SVG map object with no JSON parsing.
        return new MapSvgObject(response);
      }

      @Override
      public RequestContext<?> createContext() {
        // Both map requests build their context from the current session; the location and retail
        // requests here don't override this.
        return RequestBuilder.createContext(AppContext.get(),
            Services.getSession(AppContext.get()));
      }
    });
  }

  public static List<RetailMap> fetchRetailMaps(Context context, final String retailId)
      throws ApiError {
    AppContext.init(context);
    checkMapsAuthorization(AppContext.get());

    return (List<RetailMap>) RequestBuilder.build(
        new BaseRequest(errorHandlers) {
          @Override
          public ApiRequest createRequest() throws Throwable {
            Preconditions.checkNotEmpty(retailId, "Retail Id");
            return new ApiRequest(AppContext.get(), RequestFactory.retailMaps(retailId));
          }

          @Override
          public RequestContext<?> createContext() {
            return RequestBuilder.createContext(AppContext.get(),
                    Services.getSession(AppContext.get()));
          }

          @Override
          public Object parseResponse(byte[] response)
              throws Throwable {
            JSONObject json = JsonParser.DECODER.parse(response);
            // getJSONArray throws JSONException when the response has no retail_maps array.
            return RetailMap.parseListFromJSONArray(json.getJSONArray("retail_maps"));
          }
        });
  }

  private static void checkMapsAuthorization(Context appContext)
      throws AuthorizationException {
    // A null session, or one whose base URL differs from the maps endpoint URL, fails; the
    // comparison is exact string equality.
    if (Services.getSession(appContext) == null || !Services.getSession(
        appContext).getBaseUrl()
            .equals(RequestFactory.MAPS_ENDPOINT.getUrl())) {
      throw new AuthorizationException(
          "You do not have maps authorization to request this feature");
    }
  }
}
