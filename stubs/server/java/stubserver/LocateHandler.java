/*
 * Stand-in for the backend's positioning from a Wi-Fi scan (not the real service): reads the
 * LocationRequestProto posted to /v1/location/locate and answers the fix of the retail in
 * data/location/retails.json that holds the most of the scan's access points (its position on the
 * map is the signal-weighted centre of those access points), or the "unable to locate" error body.
 */
package stubserver;

import in.ubee.private_.LocationRequestProto;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocateHandler implements StubServer.Handler {

	private final File retailsFile;

	LocateHandler(File data) {
		retailsFile = new File(data, "location/retails.json");
	}

	@Override
	public StubServer.Response handle(StubServer server, StubServer.Request request, Matcher groups) throws IOException {
		LocationRequestProto locate = LocationRequestProto.parseFrom(request.body);
		Map<String, Integer> levels = new HashMap<>();
		for (LocationRequestProto.WifiReading reading : locate.getWifiList()) {
			levels.put(reading.getBssid().toLowerCase(), reading.getLevel());
		}
		try {
			JSONArray retails = new JSONObject(new String(Files.readAllBytes(retailsFile.toPath()), StandardCharsets.UTF_8))
					.getJSONArray("retails");
			JSONObject best = null;
			int bestCount = 0;
			for (int i = 0; i < retails.length(); i++) {
				JSONArray aps = retails.getJSONObject(i).getJSONArray("access_points");
				int count = 0;
				for (int j = 0; j < aps.length(); j++) {
					if (levels.containsKey(aps.getJSONObject(j).getString("bssid").toLowerCase())) {
						count++;
					}
				}
				if (count > bestCount) {
					best = retails.getJSONObject(i);
					bestCount = count;
				}
			}
			if (best == null) {
				return StubServer.Response.error(404, "location.unable_to_locate#0");
			}
			return StubServer.Response.json(200, fix(best, levels).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Weights each seen access point by its signal (dBm + 100), and takes the floor of the strongest. */
	private static JSONObject fix(JSONObject retail, Map<String, Integer> levels) throws JSONException {
		JSONArray aps = retail.getJSONArray("access_points");
		double x = 0, y = 0, total = 0;
		int z = 0, strongest = Integer.MIN_VALUE;
		for (int j = 0; j < aps.length(); j++) {
			JSONObject ap = aps.getJSONObject(j);
			Integer level = levels.get(ap.getString("bssid").toLowerCase());
			if (level == null) {
				continue;
			}
			double weight = Math.max(1, level + 100);
			x += ap.getDouble("x") * weight;
			y += ap.getDouble("y") * weight;
			total += weight;
			if (level > strongest) {
				strongest = level;
				z = ap.getInt("z");
			}
		}
		return new JSONObject()
				.put("retail_id", retail.getString("retail_id"))
				.put("map_id", retail.getString("map_id"))
				.put("lat", retail.getDouble("lat"))
				.put("lng", retail.getDouble("lng"))
				.put("x", x / total)
				.put("y", y / total)
				.put("z", z)
				.put("accuracy", 5)
				.put("provider", "ubee")
				.put("source", "wifi")
				.put("crowdsourcing_needed", retail.optBoolean("crowdsourcing_needed"))
				.put("ts", System.currentTimeMillis());
	}
}
