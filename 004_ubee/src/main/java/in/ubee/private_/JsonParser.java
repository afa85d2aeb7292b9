package in.ubee.private_;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes a UTF-8 response body into a JSON object.
 */
public final class JsonParser {

	public static final JsonParser DECODER = new JsonParser();

	private JsonParser() {
	}

	public JSONObject parse(byte[] body) throws JSONException {
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}
}
