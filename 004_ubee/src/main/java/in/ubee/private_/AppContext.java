package in.ubee.private_;

import android.content.Context;

/**
 * The application context, kept for code that runs later without one.
 */
public final class AppContext {

	private static volatile Context context;

	private AppContext() {
	}

	public static void set(Context ctx) {
		if (ctx != null) {
			Context app = ctx.getApplicationContext();
			context = app != null ? app : ctx;
		}
	}

	/** Sets the context only if none is set yet. */
	public static void init(Context ctx) {
		if (context == null) {
			set(ctx);
		}
	}

	public static Context get() {
		return context;
	}
}
