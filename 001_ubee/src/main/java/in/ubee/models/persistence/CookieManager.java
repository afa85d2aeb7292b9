/*
 * Saves HTTP cookies in a private SharedPreferences file and rebuilds a CookieStore from that
 * file. Each cookie is stored as a JSON string with its value and domain, under the cookie's name
 * as the key, so path, expiry and other attributes are not kept. init must run before any other
 * method, because every method uses the preferences field that it sets.
 */
package in.ubee.models.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public final class CookieManager {

	private static final String COOKIES_FILE = "cookiesFile";

	private static SharedPreferences preferences;

	private CookieManager() {
	}

	public static void init(Context context) {
		preferences = context.getSharedPreferences(COOKIES_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Writes one entry per cookie and leaves entries for names that are not in the store. If two
	 * cookies share a name, for example on different domains, the one iterated last overwrites the
	 * other. A cookie whose JSON cannot be built is skipped, and the rest are still committed.
	 */
	public static synchronized void saveCookieStore(CookieStore cookieStore) {
		SharedPreferences.Editor edit = preferences.edit();
		for (Cookie cookie : cookieStore.getCookies()) {
			try {
				JSONObject cookieJson = new JSONObject();
				cookieJson.put("value", cookie.getValue());
				cookieJson.put("domain", cookie.getDomain());
				edit.putString(cookie.getName(), cookieJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		edit.commit();
	}

	public static synchronized CookieStore getCookieStore() {
		BasicCookieStore cookieStore = new BasicCookieStore();

		CookieStore cs;
		cs = new BasicCookieStore();
		Map<String, ?> keyValues = preferences.getAll();
		for (String key : keyValues.keySet()) {
			// The cast assumes that every value in this file is a String written by
			// saveCookieStore.
			String json = (String) keyValues.get(key);
			try {
				JSONObject cookieJSON = new JSONObject(json);
				BasicClientCookie c = new BasicClientCookie(key, cookieJSON.getString("value"));
				c.setDomain(cookieJSON.getString("domain"));
				cs.addCookie(c);
			} catch (JSONException e) {
				// A stored entry that fails to parse is skipped, so the returned store holds only
				// the entries that parse.
				e.printStackTrace();
			}
		}

		return cs;
	}

	public static synchronized void clearCookieStore() {
		preferences.edit().clear().commit();
	}

	/**
	 * Rebuilds the whole store just to count it. The result is true when at least one stored entry
	 * parses into a cookie.
	 */
	public static synchronized boolean hasCookies() {
		CookieStore cs = getCookieStore();
		return cs != null && cs.getCookies().size() > 0;
	}

}
