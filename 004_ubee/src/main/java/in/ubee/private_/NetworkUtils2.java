package in.ubee.private_;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for ad requests and ad views.
 */
public final class NetworkUtils2 {

	private NetworkUtils2() {
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static ScreenSize getScreenSizePx(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
	}

	public static ScreenSize getScreenSizeDp(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ScreenSize(Math.round(metrics.widthPixels / metrics.density),
				Math.round(metrics.heightPixels / metrics.density));
	}

	/** The size, in dp, of a unit that fills the screen (full-screen and notification ads). */
	public static ScreenSize getAdUnitSize(Context context) {
		return getScreenSizeDp(context);
	}
}
