package in.ubee.private_;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent that the device's WebView sends, sent with ad requests as "ua".
 */
public final class UserAgentUtils {

	private static String userAgent;

	private UserAgentUtils() {
	}

	public static synchronized String getUserAgent(Context context) {
		if (userAgent == null) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Throwable t) {
				userAgent = System.getProperty("http.agent");
			}
		}
		return userAgent;
	}
}
