package in.ubee.api.ads.geofencing;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import in.ubee.api.models.LocationFix;
import in.ubee.private_.LogTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofence static helper utils
 */
public final class GeofenceUtils {

	private static String TAG = LogTags.tagFor(GeofenceUtils.class);

	private GeofenceUtils() {
	}

	/**
	 * Type 2 marks the macro geofence whose exit triggers a full update.
	 */
	public static boolean containsTypeTwo(List<SimpleGeofence> geofences) {
		return containsType(geofences, 2);
	}

	private static boolean containsType(List<SimpleGeofence> geofences, int type) {
		for (SimpleGeofence simpleGeofence : geofences) {
			if (simpleGeofence.type == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null list gives an empty result.
	 */
	public static ArrayList<SimpleGeofence> filterNearby(List<SimpleGeofence> geofences, LatLng nearLatLng) {
		ArrayList<SimpleGeofence> geofenceList = new ArrayList<>();
		if (geofences != null) {
			for (SimpleGeofence geofence : geofences) {
				if (isInside(geofence, nearLatLng)) {
					geofenceList.add(geofence);
				}
			}
		}
		return geofenceList;
	}

	public static ArrayList<SimpleGeofence> filterByFlag(List<SimpleGeofence> geofences, int flag) {
		ArrayList<SimpleGeofence> simpleGeofences = new ArrayList<>();
		for (SimpleGeofence g : geofences) {
			// Keeps only type-1 geofences.
			if (g.type == 1 && hasFlag(g.transitionTypes, flag)) {
				simpleGeofences.add(g);
			}
		}
		return simpleGeofences;
	}

	public static ArrayList<SimpleGeofence> filterType1(List<SimpleGeofence> geofences) {
		ArrayList<SimpleGeofence> simpleGeofences = new ArrayList<>();
		for (SimpleGeofence g : geofences) {
			if (g.type == 1) {
				simpleGeofences.add(g);
			}
		}
		return simpleGeofences;
	}

	/**
	 * True only when every bit of flag is set. For example, value 3 (enter and exit) has flag 2
	 * (exit). A flag of 0 always matches.
	 */
	public static boolean hasFlag(int value, int flag) {
		return (value & flag) == flag;
	}

	/**
	 * Ids missing from the store, for example after a wipe, are skipped.
	 */
	public static ArrayList<SimpleGeofence> toSimpleGeofences(List<Geofence> geofences, GeofenceDbHelper geofenceStore) {
		ArrayList<SimpleGeofence> geofenceList = new ArrayList<>();
		for (Geofence g : geofences) {
			SimpleGeofence simpleGeofence = geofenceStore.getGeofence(g.getRequestId());
			if (simpleGeofence != null) {
				geofenceList.add(simpleGeofence);
			}
		}
		return geofenceList;
	}

	/**
	 * Returns the smallest polling delay, or 0 when nothing needs polling. A geofence counts as
	 * tagged when the fix is visit-tracked and the geofence monitors every retail id (empty list)
	 * or this one. Example: tagged with out 60000 and in 30000 gives 30000. An untagged one with
	 * out 120000 leaves the result at 30000.
	 */
	public static long computeMinDelay(List<SimpleGeofence> geofences, LocationFix location) {
		long minDelay = 0;
		boolean visitTracked = location.isVisitTracked();
		for (SimpleGeofence geofence : geofences) {
			boolean tagMe = visitTracked && (geofence.monitoredRetailIds.isEmpty() || geofence.monitoredRetailIds.contains(location.getRetailId()));
			if ((tagMe || geofence.outPollRate != 0) && (!tagMe || geofence.inPollRate != 0 || geofence.outPollRate != 0)) {
				long delay = !tagMe || geofence.inPollRate == 0 ? geofence.outPollRate
						: geofence.outPollRate == 0 ? geofence.inPollRate : Math.min(geofence.outPollRate, geofence.inPollRate);
				minDelay = minDelay == 0 ? delay : Math.min(delay, minDelay);
			}
		}
		return minDelay;
	}

	public static boolean isInside(SimpleGeofence geofence, LatLng latLng) {
		float[] results = new float[1];
		// Location.distanceBetween gives metres. A point exactly on the radius counts as inside.
		Location.distanceBetween(geofence.latitude, geofence.longitude, latLng.latitude, latLng.longitude, results);
		return geofence.radius >= results[0];
	}

	public static ArrayList<SimpleGeofence> nearbyGeofences(@NonNull LocationFix locationFix, @NonNull GeofenceDbHelper geofenceStore) {
		List<SimpleGeofence> geofences = geofenceStore.getAllGeofences();
		return GeofenceUtils.filterNearby(geofences, new LatLng(locationFix.getLatitude(), locationFix.getLongitude()));
	}

	public static List<String> getVisitIds(List<SimpleGeofence> geofences) {
		List<String> ids = new ArrayList<>(geofences.size());
		for(SimpleGeofence geofence : geofences) {
			if (geofence.type == 1 && geofence.trackTransition) {
				ids.add(geofence.id);
			}
		}
		return ids;
	}
}
