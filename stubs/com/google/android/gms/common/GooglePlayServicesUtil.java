/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not the real library): the services are
 * always available (0 = SUCCESS).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
