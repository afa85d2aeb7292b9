package in.ubee.models.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsable to persist and load cookies used in API's
 */
public final class CookieManager {

	//--------------------------------------------------------------------------------
	// GLOBAL 
	//--------------------------------------------------------------------------------
	/**
	 * The cookies file 
	 */
	private static final String COOKIES_FILE = "cookiesFile";
	
	/**
	 * The preferences
	 */
	private static SharedPreferences preferences;
	
	
	//--------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------
	/**
	 * Private constructor, this class only has static methods
	 */
	private CookieManager() {
	}
	
	
	/**
	 * This method initiate the cookie manager
	 * @param context The context used to open the preferences
	 */
	public static void init(Context context) {
		// Must run before any other method; until then preferences is null and every call throws
		// NullPointerException. MODE_PRIVATE restricts the file to this app.
		CookieManager.preferences = context.getSharedPreferences(COOKIES_FILE, Context.MODE_PRIVATE);
	}

	//--------------------------------------------------------------------------------
	// BODY 
	//--------------------------------------------------------------------------------
	/**
	 * Save the cookies in a {@link CookieStore} persisted
	 * 
	 * @param storeInput The cookie store
	 */
	public static synchronized void saveCookieStore(CookieStore storeInput) {
		// Entries are keyed by cookie name only, so same-named cookies from different domains
		// overwrite each other and the last one wins. Only value and domain are stored. Entries
		// for cookies absent from the store are left in place.
		Editor prefsPrivateEditor = preferences.edit();
		for (Cookie cookie : storeInput.getCookies()) {
			try {
				JSONObject jsonCookie = new JSONObject();
				jsonCookie.put("value", cookie.getValue());
				jsonCookie.put("domain", cookie.getDomain());
				prefsPrivateEditor.putString(cookie.getName(), jsonCookie.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// commit writes synchronously, so the data is saved before the method returns.
		prefsPrivateEditor.commit();
	}
	

	/**
	 * Returns the persisted {@link CookieStore}
	 * @return The persisted {@link CookieStore}
	 */
	public static synchronized CookieStore getCookieStore() {

		BasicCookieStore bcs = new BasicCookieStore();
		{
			bcs = new BasicCookieStore();
			// Every entry in the file is read back as a cookie; malformed JSON skips only that
			// entry.
			Map<String, ?> prefsMap = preferences.getAll();
			for (String key : prefsMap.keySet()) {
				String str = (String) prefsMap.get(key);
				try {
					JSONObject jsonCookie;
					jsonCookie = new JSONObject(str);
					BasicClientCookie bcc = new BasicClientCookie(key, jsonCookie.getString("value"));
					bcc.setDomain(jsonCookie.getString("domain"));
					bcs.addCookie(bcc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return bcs;
		
	}
	
	/**
	 * Clean all cookies in the {@link CookieStore}
	 */
	public static synchronized void clearCookieStore() {
		// Empties the whole preferences file, which holds only cookies.
		preferences.edit().clear().commit();
	}
}
