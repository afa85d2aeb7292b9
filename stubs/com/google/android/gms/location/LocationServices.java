/*
 * Stand-in for Google Play services' LocationServices (not the real library): the location API and
 * its in-memory geofencing.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();

	private LocationServices() {
	}
}
