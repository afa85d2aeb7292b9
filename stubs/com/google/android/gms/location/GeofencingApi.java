/*
 * Stand-in for Google Play services' GeofencingApi (not the real library): keeps the geofences in
 * memory, keyed by the PendingIntent they were added with, and answers success. It follows the
 * device's location as LocationManager's GPS provider reports it (a test or the example moves the
 * device there, e.g. Robolectric's ShadowLocationManager.simulateLocation) and, as the device would,
 * sends the PendingIntent with the transition and the triggering request ids (read back by
 * GeofencingEvent.fromIntent): the initial trigger for where the device is when they are added or
 * first located, then each enter and exit. Expired geofences are dropped.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

	static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";

	private final Map<PendingIntent, List<CircularGeofence>> geofences = new LinkedHashMap<>();
	private Context context;
	private LocationListener listener;

	GeofencingApi() {
	}

	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
		Location here;
		synchronized (this) {
			context = client.getContext().getApplicationContext();
			for (Geofence added : request.geofences) {
				for (List<CircularGeofence> list : geofences.values()) {
					for (Iterator<CircularGeofence> it = list.iterator(); it.hasNext(); ) {
						if (it.next().requestId.equals(added.getRequestId())) {
							it.remove();
						}
					}
				}
			}
			List<CircularGeofence> list = geofences.get(pendingIntent);
			if (list == null) {
				geofences.put(pendingIntent, list = new ArrayList<>());
			}
			for (Geofence added : request.geofences) {
				CircularGeofence geofence = (CircularGeofence) added;
				geofence.initialTrigger = request.initialTrigger;
				list.add(geofence);
			}
			here = watchLocation();
		}
		if (here != null) {
			onLocation(here);
		}
		return new PendingResult<>(new Status(0));
	}

	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		geofences.remove(pendingIntent);
		return new PendingResult<>(new Status(0));
	}

	/** Starts following the GPS provider once; answers its last known location. */
	private Location watchLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (listener == null) {
				listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						onLocation(location);
					}
				};
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
			}
			return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	private void onLocation(Location location) {
		Map<PendingIntent, Map<Integer, ArrayList<String>>> fired = new LinkedHashMap<>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Map.Entry<PendingIntent, List<CircularGeofence>> entry : geofences.entrySet()) {
				Map<Integer, ArrayList<String>> byTransition = new LinkedHashMap<>();
				for (Iterator<CircularGeofence> it = entry.getValue().iterator(); it.hasNext(); ) {
					CircularGeofence geofence = it.next();
					if (geofence.expiresAt < now) {
						it.remove();
						continue;
					}
					int transition = geofence.update(location);
					if (transition != 0) {
						if (!byTransition.containsKey(transition)) {
							byTransition.put(transition, new ArrayList<String>());
						}
						byTransition.get(transition).add(geofence.requestId);
					}
				}
				fired.put(entry.getKey(), byTransition);
			}
		}
		for (Map.Entry<PendingIntent, Map<Integer, ArrayList<String>>> entry : fired.entrySet()) {
			for (Map.Entry<Integer, ArrayList<String>> transition : entry.getValue().entrySet()) {
				Intent event = new Intent();
				event.putExtra(EXTRA_TRANSITION, transition.getKey().intValue());
				event.putStringArrayListExtra(EXTRA_REQUEST_IDS, transition.getValue());
				try {
					entry.getKey().send(context, 0, event);
				} catch (PendingIntent.CanceledException e) {
					removeGeofences(null, entry.getKey());
				}
			}
		}
	}
}
