/*
 * Static wrappers around android.util.Log that write under one fixed tag and print nothing while
 * SdkState.isEnabled() is false; debug also needs DebugFlags.isDebugEnabled().
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.SdkState;

public final class SdkLog {

	public static void info(String msg) {
		if (SdkState.isEnabled()) {
			Log.i("InLocoMedia", msg);
		}
	}

	public static void warn(String msg) {
		if (SdkState.isEnabled()) {
			Log.w("InLocoMedia", msg);
		}
	}

	public static void warnWithCause(String message, Throwable error) {
		if (SdkState.isEnabled()) {
			// ApiError formats the cause, and it is joined to the message after a period and a
			// space.
			Log.w("InLocoMedia", message + ". " + ApiError.getFormattedMessage(error));
		}
	}

	public static void error(String msg) {
		if (SdkState.isEnabled()) {
			Log.e("InLocoMedia", msg);
		}
	}

	public static void debug(String msg) {
		if (SdkState.isEnabled() && DebugFlags.isDebugEnabled()) {
			Log.d("InLocoMedia", msg);
		}
	}

}
