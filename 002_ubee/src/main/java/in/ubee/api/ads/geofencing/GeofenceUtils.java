package in.ubee.api.ads.geofencing;

import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.private_.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Useful static methods for working with SimpleGeofences.
 */
public final class GeofenceUtils {
    private static String logTag = LogHelper.tagFor(GeofenceUtils.class);

    private GeofenceUtils() {}

    /**
     * Checks if a list of geofences has any with <i>Exit</i> transitions at first place
     * @param geofences List of geofences to check
     * @return <code>true</code> if there is at least one geofence with <i>Exit</i> as main transition
     */
    public static boolean hasExitTransition(List<SimpleGeofence> geofences) {
        // Checks the main type of each geofence, not its transitionTypes bits.
        return hasTransition(geofences, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    /**
     * Check if there is at least one planned geofence with the given transition
     * @param geofences List of geofences
     * @param transitionType One of the <i>Geofence.GEOFENCE_TRANSITION_*</i> flags
     * @return <code>true</code> if at least one geofence has the given transition and <code>false</code> otherwise.
     */
    private static boolean hasTransition(List<SimpleGeofence> geofences, int transitionType) {
        for(SimpleGeofence geofence : geofences) {
            // This is an exact comparison, unlike hasFlag(). A type that carries several bits
            // never matches.
            if(geofence.type == transitionType)
                return true;
        }

        return false;
    }

    /**
     * Filters a list of geofences, retrieving only those which are within radius of the provided location.
     * @param geofences     List of geofences to be filtered
     * @param location      User's location
     * @return a List of the filtered SimpleGeofences
     */
    public static ArrayList<SimpleGeofence> filterWithinRadius(List<SimpleGeofence> geofences, LatLng location) {
        ArrayList<SimpleGeofence> workingGeofences = new ArrayList<>();
        // A null list yields an empty list.
        if(geofences != null) {
            for(SimpleGeofence geofence : geofences) {
                if(isWithinRadius(geofence, location))
                    workingGeofences.add(geofence);
            }
        }

        return workingGeofences;
    }

    /**
     * Filters a list of geofences, retrieving only the <i>Enter</i> geofences which have the given transition flags.
     * @param geofences     List of geofences to be filtered
     * @param transitionFlags List of the type of transitions to check.
     *                        All of the flags <i>must</i> be included to get the geofences validated.
     * @return a List of the filtered SimpleGeofences
     */
    public static ArrayList<SimpleGeofence> filterByTransitionFlags(List<SimpleGeofence> geofences, int transitionFlags) {
        ArrayList<SimpleGeofence> workingGeofences = new ArrayList<>();
        // Unlike filterWithinRadius(), a null list is not allowed here.
        for(SimpleGeofence geofence : geofences) {
            // For example, transitionTypes ENTER|EXIT (1|2 = 3) with flags ENTER (1) passes,
            // because 3 & 1 == 1.
            if(geofence.type == Geofence.GEOFENCE_TRANSITION_ENTER &&
                    hasFlag(geofence.transitionTypes, transitionFlags)) {
                workingGeofences.add(geofence);
            }
        }

        return workingGeofences;
    }

    /**
     * Filters a list of geofences, retrieving only those which have <i>Enter</i> as transition type
     * @param geofences List of geofences
     * @return the filtered list
     */
    public static ArrayList<SimpleGeofence> filterEnterGeofences(List<SimpleGeofence> geofences) {
        ArrayList<SimpleGeofence> workingGeofences = new ArrayList<>();
        for(SimpleGeofence geofence : geofences) {
            if(geofence.type == Geofence.GEOFENCE_TRANSITION_ENTER)
                workingGeofences.add(geofence);
        }

        return workingGeofences;
    }

    /**
     * Returns a transition (<i>Geofence.GEOFENCE_TRANSITION_*</i>) to their String representation.
     *
     * @param transitionType
     *     <i>Geofence.GEOFENCE_TRANSITION_*</i> flags
     * @return the transition's representation in a String
     */
    public static String transitionToString(int transitionType) {
        // Names are joined in the order Enter, Dwell, Exit. For example, 3 gives "Enter|Exit" and
        // 0 gives an empty string.
        StringBuilder transition = new StringBuilder();

        if(hasFlag(transitionType, Geofence.GEOFENCE_TRANSITION_ENTER))
            transition.append("Enter");

        if(hasFlag(transitionType, Geofence.GEOFENCE_TRANSITION_DWELL)) {
            if(transition.length() > 0)
                transition.append("|");

            transition.append("Dwell");
        }

        if(hasFlag(transitionType, Geofence.GEOFENCE_TRANSITION_EXIT)) {
            if(transition.length() > 0)
                transition.append("|");

            transition.append("Exit");
        }

        return transition.toString();
    }

    /**
     * Evaluates if a flags number has inside the given flag
     *
     * @param flags
     *     Bitwise number
     * @param flag
     *     Flag (number) to check if it was activated in <code>flags</code>
     * @return <code>true</code> if <code>flag</code> was activated in <code>flags</code>. Otherwise, <code>false</code>
     */
    public static boolean hasFlag(int flags, int flag) {
        // Every bit of flag must be set. For example, hasFlag(3, 2) is true and hasFlag(1, 3) is
        // false. A flag of 0 always passes.
        return ((flags & flag) == flag);
    }

    /**
     * Resolves the microgeofences passed by its IDs retrieving the data from the internal store.
     * @param geofenceIds
     *     Ids of triggered geofences
     * @param geofences
     *     Internal store to retrieve the data from
     *
     * @return the geofences found in the store
     */
    public static ArrayList<SimpleGeofence> resolveGeofences(List<Geofence> geofenceIds, GeofenceDatabase geofences) {
        ArrayList<SimpleGeofence> resolved = new ArrayList<>();

        // Query matching geofences from the local DB
        SimpleGeofence storedGeofence;
        // Input order is preserved. IDs not found in the store are left out.
        for(Geofence geofence : geofenceIds) {
            storedGeofence = geofences.getGeofenceById(geofence.getRequestId());
            if(storedGeofence != null) {
                // Found the geofence with that id
                resolved.add(storedGeofence);
            } else if(SdkConfig.adsDebug) {
                Log.w(logTag, "requestLocationForGeofencingTransition failure: no corresponding SimpleGeofence was found for the triggering Geofence.");
            }
        }

        return resolved;
    }

    /**
     * Calculates the minimum delay between polling checks among the given geofences.
     * If <code>exitGeofence</code> is equal to <code>true</code>, the <i>Exit</i> polling rate
     * will be checked. Otherwise, the smaller of its non-zero polling rates.
     * The geofences without the checked polling rates will be discarded.
     *
     * @param geofences
     *     List of geofences
     * @param exitGeofence
     *     Type of geofence to check. <code>true</code> for <i>Exit</i> geofences.
     *
     * @return the minimum delay found. 0ms if none is nearby.
     */
    public static long getMinDelay(List<SimpleGeofence> geofences, boolean exitGeofence) {
        // 0 is both the starting value and the result when no geofence has a usable rate.
        long minDelay = 0;
        for(SimpleGeofence geo : geofences) {
            // && binds tighter than ||. 'Exit' skips geofences with outPollRate 0. 'Enter' skips
            // only those with both rates 0.
            if(exitGeofence && geo.outPollRate == 0 ||
               !exitGeofence && geo.inPollRate == 0 && geo.outPollRate == 0)
                continue;

            // For example, with rates (in 30000, out 60000) and (in 45000, out 50000), 'Enter'
            // gives 30000 and 'Exit' gives 50000.
            long rate = exitGeofence? geo.outPollRate :
                    geo.inPollRate == 0 ? geo.outPollRate :
                    geo.outPollRate == 0 ? geo.inPollRate : Math.min(geo.outPollRate, geo.inPollRate);
            if(minDelay == 0)
                minDelay = rate;
            else
                minDelay = Math.min(rate, minDelay);
        }

        return minDelay;
    }

    /**
     * Evaluates if the current user's is within radius of the provided geofence.
     *
     * @param geofence  SimpleGeofence to be evaluated
     * @param userPos   The user current Location
     *
     * @return <code>true</code> if the user is within proximity radius of the given geofence and <code>false</code> otherwise
     */
    public static boolean isWithinRadius(SimpleGeofence geofence, LatLng userPos) {
        float[] distance = new float[1];
        // distanceBetween() writes the distance in meters to distance[0].
        Location.distanceBetween(geofence.latitude, geofence.longitude, userPos.latitude, userPos.longitude, distance);
        // A point exactly on the boundary counts as inside. The radius is compared in meters.
        return geofence.radius >= distance[0];
    }

    /**
     * Returns a list of the microgeofences that currently should be taken into account
     * for an polling procedure.
     *
     * @param params   Location-aware GeofenceRequestParams of the microgeofences to look for
     * @param database Internal store to retrieve the microgeofences from
     * @return the matching microgeofences
     */
    public static ArrayList<SimpleGeofence> getNearbyGeofences(@NonNull GeofenceRequestParams params, @NonNull GeofenceDatabase database) {
        // Only microgeofences from the store are considered.
        ArrayList<SimpleGeofence> microgeofences = database.getMicroGeofences();
        return filterWithinRadius(microgeofences, new LatLng(params.getLatitude(), params.getLongitude()));
    }
}
