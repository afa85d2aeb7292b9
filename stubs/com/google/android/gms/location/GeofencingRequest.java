/*
 * Stand-in for Google Play services' GeofencingRequest (not the real library): geofences to add and
 * the transition to report at once for where the device already is.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

	public static final int INITIAL_TRIGGER_ENTER = 1;
	public static final int INITIAL_TRIGGER_EXIT = 2;

	final List<Geofence> geofences;
	final int initialTrigger;

	private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = geofences;
		this.initialTrigger = initialTrigger;
	}

	public static final class Builder {
		private final List<Geofence> geofences = new ArrayList<>();
		private int initialTrigger = INITIAL_TRIGGER_ENTER;

		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		public GeofencingRequest build() {
			return new GeofencingRequest(geofences, initialTrigger);
		}
	}
}
