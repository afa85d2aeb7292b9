/*
 * Stand-in for Google Play services' GeofencingEvent (not the real library): reads back the
 * transition and the triggering geofences' request ids that GeofencingApi put into the intent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

	private final int transition;
	private final List<Geofence> triggeringGeofences;

	private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
		this.transition = transition;
		this.triggeringGeofences = triggeringGeofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		List<Geofence> geofences = new ArrayList<>();
		ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingApi.EXTRA_REQUEST_IDS);
		if (ids != null) {
			for (String id : ids) {
				geofences.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return new GeofencingEvent(intent.getIntExtra(GeofencingApi.EXTRA_TRANSITION, -1), geofences);
	}

	public boolean hasError() {
		return transition == -1;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggeringGeofences;
	}
}
