package in.ubee.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The intent that opens a URL (web page, deeplink or app link) in the app that handles it.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
