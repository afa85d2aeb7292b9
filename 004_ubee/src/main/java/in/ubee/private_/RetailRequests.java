/*
 * Issues the retail, map, store and floor plan calls and the retail image loads. Each non-image
 * method stores the context in AppContext and builds an anonymous BaseRequest with three hooks.
 * createRequest validates input and builds the ApiRequest, createContext supplies the secondary
 * config, and parseResponse turns the response bytes into models. RequestBuilder.build joins this
 * with the callback, and Request.get wraps the result. Image loads skip BaseRequest and go through
 * AdLoader with the endpoint URL.
 */
package in.ubee.private_;

import android.content.Context;
import android.graphics.Bitmap;

import in.ubee.api.Services;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.RequestFactory;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailRequests {

	private static final String TAG = LogTags.tagFor(RetailRequests.class);
	/**
	 * Holds the retail, retail map and advertisement handlers, registered once when the class
	 * loads and shared by every request built here.
	 */
	private static final ErrorHandlerRegistry ERROR_HANDLERS = new ErrorHandlerRegistry();

	static {
		ERROR_HANDLERS.register(RetailException.ERROR_HANDLER);
		ERROR_HANDLERS.register(RetailMapException.ERROR_HANDLER);
		ERROR_HANDLERS.register(AdvertisementException.ERROR_HANDLER);
	}

	public static Request fetchRetails(Context context, Callback<List<Retail>> finisher) {
		// The hooks read the context through AppContext.get() rather than the parameter, so init
		// must run before the request is built.
		AppContext.init(context);
		BaseRequest<List<Retail>> base = new BaseRequest<List<Retail>>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				// These checks run when the hook is invoked, not when fetchRetails is called, so a
				// failure surfaces inside the request rather than as an exception from this
				// method.
				ApiValidator.requireMapsRegistered(AppContext.get());

				return new ApiRequest(AppContext.get(), RequestFactory.retails());
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public List<Retail> parseResponse(byte[] bytes) throws Throwable {
				JSONObject json = JsonParser.DECODER.parse(bytes);
				// Retails are read from the retails key. A missing key makes getJSONArray throw,
				// and parseResponse passes that on.
				JSONArray jsonRetails = json.getJSONArray("retails");
				return Retail.parseListFromJSONArray(jsonRetails);
			}
		};
		return Request.get(RequestBuilder.build(base, finisher));
	}

	public static Request fetchRetailImage(Context context, String retailId, boolean resizeable,
										   Callback<Bitmap> finisher) {
		// Here the id is passed to the endpoint as given; fetchRetailImageValidated rejects an
		// empty id first.
		Endpoint endpoint = RequestFactory.retailImage(retailId);
		String url = endpoint.getUrl();
		return AdLoader.loadImage(context, url, finisher, url, Services.getSecondaryConfig(context));
	}

	public static Request fetchRetailImageValidated(Context context, String retailId, boolean resizeable,
													Callback<Bitmap> finisher) {
		Preconditions.checkNotEmpty(retailId, "Retail Id");
		// Uses the secondary image endpoint rather than the one in fetchRetailImage.
		Endpoint endpoint = RequestFactory.secondaryRetailImage(retailId);
		String url = endpoint.getUrl();
		return AdLoader.loadImage(context, url, finisher, url, Services.getSecondaryConfig(context));
	}

	public static Request fetchRetailMaps(Context context, final String retailId, Callback<List<RetailMap>> finisher) {
		AppContext.init(context);
		BaseRequest<List<RetailMap>> base = new BaseRequest<List<RetailMap>>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				ApiValidator.requireMapsRegistered(AppContext.get());

				return new ApiRequest(AppContext.get(), RequestFactory.retailMaps(retailId));
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public List<RetailMap> parseResponse(byte[] bytes) throws Throwable {
				JSONObject json = JsonParser.DECODER.parse(bytes);
				// Maps are read from the retail_maps key.
				JSONArray jsonRetails = json.getJSONArray("retail_maps");
				return RetailMap.parseListFromJSONArray(jsonRetails);
			}
		};
		return Request.get(RequestBuilder.build(base, finisher));
	}

	public static Request fetchRetailMapDetail(Context context, final String retailId, final String retailMapId,
											   final boolean useCache, Callback<MapSvgObject> finisher) {
		AppContext.init(context);
		BaseRequest<MapSvgObject> base = new BaseRequest<MapSvgObject>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				Preconditions.checkNotEmpty(retailId, "Retail Id");
				Preconditions.checkNotEmpty(retailMapId, "RetailMap Id");

				Endpoint endpoint = RequestFactory.retailMap(retailId, retailMapId);
				String endpointUrl = endpoint.getUrl();

				ApiRequest request = new ApiRequest(AppContext.get(), endpointUrl);
				// Adds the default headers to the request built from the URL.
				request.addHeaders(Headers.defaults());
				// Infer the CacheMode from request params
				CacheControl.CacheMode mode = useCache ?
						CacheControl.CacheMode.DEFAULT : CacheControl.CacheMode.FORCE_UPDATE;
				// The cache entry is keyed by the endpoint URL. useCache true gives DEFAULT and
				// false gives FORCE_UPDATE.
				request.setCacheControl(new CacheControl(endpointUrl, mode));

				return request;
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public MapSvgObject parseResponse(byte[] bytes) throws Throwable {
				// The body is not parsed as JSON; the raw bytes go straight to MapSvgObject.
				return new MapSvgObject(bytes);
			}
		};
		return Request.get(RequestBuilder.build(base, finisher));
	}

	public static Request fetchStores(Context context, final String withRetail, final Locale withLocale,
									  Callback<List<Store>> finisher) {
		AppContext.init(context);
		BaseRequest<List<Store>> base = new BaseRequest<List<Store>>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				Preconditions.checkNotEmpty(withRetail, "retail id");
				Preconditions.checkNotNull(withLocale, "Locale");
				ApiValidator.requireMapsRegistered(AppContext.get());

				ApiRequest req = new ApiRequest(AppContext.get(), RequestFactory.stores(withRetail));
				// The locale goes as a query parameter in the form LocaleUtils produces.
				req.addParam("locale", LocaleUtils.format(withLocale));
				return req;
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public List<Store> parseResponse(byte[] response) throws Throwable {
				JSONObject json = JsonParser.DECODER.parse(response);
				// Stores come back under the areas key.
				JSONArray jsonStores = json.getJSONArray("areas");
				return Store.parseListFromJSONArray(jsonStores);
			}
		};
		return Request.get(RequestBuilder.build(base, finisher));
	}

	public static Request fetchFloorPlan(Context context, final String retailId,
										 Callback<Graph<NodeData>> finisher) {
		AppContext.init(context);
		BaseRequest<Graph<NodeData>> base = new BaseRequest<Graph<NodeData>>(ERROR_HANDLERS) {

			@Override
			public ApiRequest createRequest() throws Throwable {
				Preconditions.checkNotEmpty(retailId, "retail id");
				ApiValidator.requireMapsRegistered(AppContext.get());

				Endpoint endpoint = RequestFactory.floorPlan(retailId);
				ApiRequest req = new ApiRequest(AppContext.get(), endpoint);
				// Floor plans always use the DEFAULT cache mode, keyed by the endpoint URL.
				req.setCacheControl(new CacheControl(endpoint.getUrl(), CacheControl.CacheMode.DEFAULT));
				return req;
			}

			@Override
			public RequestContext<?> createContext() {
				return RequestBuilder.createContext(AppContext.get(), Services.getSecondaryConfig(AppContext.get()));
			}

			@Override
			public Graph<NodeData> parseResponse(byte[] response) throws Throwable {
				JSONObject json = JsonParser.DECODER.parse(response);
				// parseNodes reads the nodes array. buildGraph then turns each edge's node index
				// into a reference to the wrapped Node, so an index outside the array makes the
				// list lookup throw.
				List<NodeData> nodes = NodeData.parseNodes(json);
				List<Node<NodeData>> graph = NodeData.buildGraph(nodes);
				// The node list is wrapped as it is, so the Graph and the callback share it.
				return new Graph<>(graph);
			}
		};
		return Request.get(RequestBuilder.build(base, finisher));
	}

}
