package in.ubee.api.communication;

import android.content.Context;
import android.net.Uri;

import java.net.InetSocketAddress;

import in.ubee.obfuscated.AppMetadata;
import in.ubee.private_.AppContext;
import in.ubee.private_.Endpoint;

/**
 * One factory per server endpoint of the newer family. The meta-data {@code in.ubee.api.SERVER_URL}
 * of the host app's manifest replaces the hosts below for every endpoint.
 */
public final class RequestFactory {

	public static final String SERVER_URL_KEY = "in.ubee.api.SERVER_URL";

	private static final String MAPS_HOST = "http://maps.service.example:80";
	private static final String ADS_HOST = "http://ads.service.example:80";
	private static final String LOCATION_HOST = "https://location.example:443";
	private static final String CONFIG_HOST = "http://s3.amazonaws.com:80";
	private static final String CONFIG_PATH = "/mobile-api-scan/config/v0.1.3/";

	public static final Endpoint MAPS_ENDPOINT = new Endpoint(MAPS_HOST, "/api/v1");
	public static final Endpoint userTagsUrl = new Endpoint(ADS_HOST, "/api/v1/user_tags");

	private static volatile String serverUrl;

	private RequestFactory() {
	}

	/**
	 * The configured server URL (without a trailing slash), or null to keep the code's own hosts. Kept
	 * once found; looked up again while the app has none.
	 */
	public static String getServerUrl() {
		if (serverUrl == null) {
			Context context = AppContext.get();
			if (context == null) {
				return null;
			}
			serverUrl = readServerUrl(context);
		}
		return serverUrl;
	}

	private static String readServerUrl(Context context) {
		String url = AppMetadata.getMetaData(context, SERVER_URL_KEY);
		if (url == null || url.trim().isEmpty()) {
			return null;
		}
		url = url.trim();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** The syslog (UDP) address: the configured server's host and port, else the given ones. */
	public static InetSocketAddress syslogAddress(String host, int port) {
		String server = getServerUrl();
		if (server != null) {
			Uri uri = Uri.parse(server);
			return new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? port : uri.getPort());
		}
		return new InetSocketAddress(host, port);
	}

	private static Endpoint maps(String path) {
		return new Endpoint(MAPS_HOST, "/api/v1" + path);
	}

	private static Endpoint ads(String path) {
		return new Endpoint(ADS_HOST, "/api/v1" + path);
	}

	private static String encode(String segment) {
		return Uri.encode(segment);
	}

	public static Endpoint retails() {
		return maps("/retails");
	}

	public static Endpoint retailEndpoint(String retailId) {
		return maps("/retails/" + encode(retailId));
	}

	public static Endpoint retailImage(String retailId) {
		return maps("/retails/" + encode(retailId) + "/image");
	}

	public static Endpoint secondaryRetailImage(String retailId) {
		return maps("/retails/" + encode(retailId) + "/image/thumb");
	}

	public static Endpoint retailMaps(String retailId) {
		return maps("/retails/" + encode(retailId) + "/retail_maps");
	}

	public static Endpoint retailMap(String retailId, String retailMapId) {
		return maps("/retails/" + encode(retailId) + "/retail_maps/" + encode(retailMapId) + "/image/svg");
	}

	public static Endpoint stores(String retailId) {
		return maps("/retails/" + encode(retailId) + "/areas");
	}

	/** Where a retail's data is uploaded (POST {"retail":{...}}). */
	public static Endpoint retailDataUrl() {
		return maps("/retails");
	}

	public static Endpoint floorPlan(String retailId) {
		return maps("/location/retails/" + encode(retailId) + "/graph");
	}

	public static Endpoint categoriesUrl() {
		return ads("/categories");
	}

	public static Endpoint geofencesUrl() {
		return ads("/geofences");
	}

	public static Endpoint sdkConfigUrl() {
		return ads("/sdk_config");
	}

	public static Endpoint settingsUrl() {
		return ads("/settings");
	}

	public static Endpoint profileUrl() {
		return ads("/profile");
	}

	public static Endpoint adUrl() {
		return ads("/ad_for");
	}

	public static Endpoint adsFeedUrl() {
		return ads("/ads_feed");
	}

	/** The nearest-retails URL carried by an offer, with the position and the number of retails. */
	public static Endpoint nearestRetails(String url, double longitude, double latitude, int count) {
		String query = "lat=" + latitude + "&lon=" + longitude + "&limit=" + count;
		return new Endpoint(null, url + (url.contains("?") ? "&" : "?") + query);
	}

	public static Endpoint locationEndpoint() {
		return new Endpoint(LOCATION_HOST, "/v1/location/locate");
	}

	public static Endpoint getCrowdConfigEndpoint() {
		return getConfigEndpoint("crowdsourcing.conf");
	}

	/** A remote configuration file (RemoteConfig.getUpdateSource). */
	public static Endpoint getConfigEndpoint(String file) {
		return new Endpoint(CONFIG_HOST, CONFIG_PATH + file);
	}
}
