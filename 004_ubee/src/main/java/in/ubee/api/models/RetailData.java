package in.ubee.api.models;

import android.location.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A retail that the host app uploads: its name and its address, with the address's position when
 * it has one.
 */
public class RetailData {

	private final String name;
	private final Address address;

	public RetailData(String name, Address address) {
		this.name = name;
		this.address = address;
	}

	public JSONObject parseToJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		if (address != null) {
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
			}
			json.put("address", lines.toString());
			if (address.hasLatitude() && address.hasLongitude()) {
				json.put("lat", address.getLatitude());
				json.put("lng", address.getLongitude());
			}
		}
		return json;
	}
}
