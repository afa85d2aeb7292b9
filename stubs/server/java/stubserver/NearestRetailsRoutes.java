/*
 * Stand-in for the ad server's nearest retails of an offer (not the real service): GET
 * /api/v1/ads/<id>/nearest_retails answers, as {"retails":[...]}, the retails of
 * data/api/v1/retails.json whose data/api/v1/retails/<id>.json gives a position ("lat", "lng"),
 * nearest first to the request's "lat" and "lon", at most "limit" of them; any retail serves any offer.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NearestRetailsRoutes {

	private NearestRetailsRoutes() {
	}

	static void register(StubServer server) {
		server.route("GET", "/api/v1/ads/[^/]+/nearest_retails", (s, request, groups) -> nearest(s, request));
	}

	private static StubServer.Response nearest(StubServer server, StubServer.Request request) throws IOException {
		try {
			JSONObject from = new JSONObject().put("lat", Double.parseDouble(request.param("lat")))
					.put("lng", Double.parseDouble(request.param("lon")));
			JSONArray retails = read(server, "api/v1/retails.json").getJSONArray("retails");
			Map<JSONObject, Double> distances = new HashMap<>();
			for (int i = 0; i < retails.length(); i++) {
				JSONObject position = read(server, "api/v1/retails/" + retails.getJSONObject(i).getString("id") + ".json");
				if (position.has("lat") && position.has("lng")) {
					distances.put(retails.getJSONObject(i), GeofenceRoutes.distance(from, position));
				}
			}
			List<JSONObject> nearest = new ArrayList<>(distances.keySet());
			nearest.sort(Comparator.comparing(distances::get));
			int limit = Integer.parseInt(request.param("limit"));
			return StubServer.Response.json(200, new JSONObject()
					.put("retails", new JSONArray(nearest.subList(0, Math.min(limit, nearest.size())))).toString());
		} catch (JSONException | RuntimeException e) {
			return StubServer.Response.error(400, "request.invalid#0");
		}
	}

	private static JSONObject read(StubServer server, String path) throws IOException, JSONException {
		return new JSONObject(new String(server.file(200, path).body, StandardCharsets.UTF_8));
	}
}
