package in.ubee.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP headers sent with requests.
 */
public final class Headers {

	private Headers() {
	}

	public static Map<String, String> defaults() {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept-Charset", "UTF-8");
		headers.put("User-Agent", "Ubee Android SDK");
		return headers;
	}
}
