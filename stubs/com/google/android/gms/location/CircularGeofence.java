/*
 * Part of the Google Play services stand-in (not the real library): the Geofence that
 * Geofence.Builder builds, with the state GeofencingApi keeps for it (inside or not, once known).
 */
package com.google.android.gms.location;

import android.location.Location;

final class CircularGeofence implements Geofence {

	final String requestId;
	final int transitionTypes;
	final double latitude;
	final double longitude;
	final float radius;
	final long expiresAt;
	int initialTrigger;
	Boolean inside;

	CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expiresAt) {
		this.requestId = requestId;
		this.transitionTypes = transitionTypes;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiresAt = expiresAt;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	/** The transition that moving to this location makes (0 for none), the initial trigger the first time. */
	int update(Location location) {
		float[] distance = new float[1];
		Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
		boolean now = distance[0] <= radius;
		Boolean was = inside;
		inside = now;
		int transition;
		if (was == null) {
			transition = now ? initialTrigger & GEOFENCE_TRANSITION_ENTER : initialTrigger & GEOFENCE_TRANSITION_EXIT;
		} else {
			transition = was == now ? 0 : now ? GEOFENCE_TRANSITION_ENTER : GEOFENCE_TRANSITION_EXIT;
		}
		return transition & transitionTypes;
	}
}
