/*
 * Stand-in for the ad server (ad serving is not rebuilt): POST /api/v1/ad_for answers the ad of the
 * requested "type" from data/ads/<type>.json, with "{{server}}" replaced by this server's URL so that
 * the impression, click and back-to-app URLs come back here (routes.txt answers them; the server
 * records them); an older-family ad_for (with access_token) passes on to OlderRoutes.
 * POST /api/v1/ads_feed answers the page data/ads/feed/<type>.json, or
 * <type>_<feed_token>.json for the page that token names. A type without a file gets the no-fill
 * error body.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AdRoutes {

	private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([a-z_]+)\"");
	private static final Pattern FEED_TOKEN = Pattern.compile("\"feed_token\"\\s*:\\s*\"(\\w+)\"");

	private AdRoutes() {
	}

	static void register(StubServer server) {
		server.route("POST", "/api/v1/ad_for", (s, request, groups) -> ad(s, request, false));
		server.route("POST", "/api/v1/ads_feed", (s, request, groups) -> ad(s, request, true));
	}

	private static StubServer.Response ad(StubServer server, StubServer.Request request, boolean feed) throws IOException {
		if (request.param("access_token") != null) {
			return null;
		}
		String body = request.bodyText();
		Matcher type = TYPE.matcher(body);
		Matcher token = FEED_TOKEN.matcher(body);
		String name = !type.find() ? null : !feed ? type.group(1)
				: "feed/" + type.group(1) + (token.find() ? "_" + token.group(1) : "");
		StubServer.Response file = name != null ? server.file(200, "ads/" + name + ".json") : null;
		if (file == null || file.status != 200) {
			return server.file(404, "errors/no_ad_available.json");
		}
		String json = new String(file.body, StandardCharsets.UTF_8).replace("{{server}}", server.getUrl());
		return StubServer.Response.json(200, json);
	}
}
