package in.ubee.private_;

import android.util.Log;

public final class LogTags {

	public static String prefixTag(String suffix) {
		return "InLocoMedia" + ':' + suffix;
	}

	public static String tagFor(Class<?> clazz) {
		return prefixTag(clazz.getSimpleName());
	}

	/**
	 * Logs the error as critical, using the given string as the log tag.
	 */
	public static void logCritical(String message, Throwable error) {
		// As the javadoc states, the message argument becomes the log tag and the logged text is
		// fixed.
		Log.e(message, "InLocoMedia critical error", error);
	}

	public static void debug(String tag, String message) {
		if (DebugFlags.isDebugEnabled()) {
			Log.d(tag, message);
		}
	}

}
