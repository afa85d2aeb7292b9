/*
 * Stand-in for the ad server's geofences (not the real service): POST /api/v1/geofences answers
 * data/api/v1/geofences.json's sleep time, a macro geofence centred on the request's "location" (its
 * radius and ttl from the file) and the file's micro geofences of the requested categories (the
 * body's "<category>":true flags) that lie inside that macro. The visit report (POST
 * /api/v1/user_tags, routes.txt) is recorded like every request (lastRequest).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeofenceRoutes {

	private GeofenceRoutes() {
	}

	static void register(StubServer server, File data) {
		File file = new File(data, "api/v1/geofences.json");
		server.route("POST", "/api/v1/geofences", (s, request, groups) -> geofences(file, request));
	}

	private static StubServer.Response geofences(File file, StubServer.Request request) throws IOException {
		try {
			JSONObject body = new JSONObject(request.bodyText());
			JSONObject location = body.getJSONObject("location");
			JSONObject reply = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONObject macro = reply.getJSONObject("macro");
			macro.put("lat", location.getDouble("lat")).put("lng", location.getDouble("lng"));
			JSONArray micros = reply.getJSONArray("micro");
			JSONArray served = new JSONArray();
			for (int i = 0; i < micros.length(); i++) {
				JSONObject micro = micros.getJSONObject(i);
				if (body.optBoolean(micro.getString("category"))
						&& distance(macro, micro) <= macro.getDouble("radius")) {
					served.put(micro);
				}
			}
			return StubServer.Response.json(200, reply.put("micro", served).toString());
		} catch (JSONException e) {
			return StubServer.Response.error(400, "request.invalid#0");
		}
	}

	/** Metres between two {"lat","lng"} points (haversine). */
	static double distance(JSONObject a, JSONObject b) throws JSONException {
		double lat1 = Math.toRadians(a.getDouble("lat")), lat2 = Math.toRadians(b.getDouble("lat"));
		double dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
