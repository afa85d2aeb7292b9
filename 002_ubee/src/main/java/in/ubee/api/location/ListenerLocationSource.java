package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.LocationCacheManager;
import in.ubee.private_.LocationType;

import java.util.HashMap;
import java.util.List;

/**
 * Always asks for COARSE location and passes no extras. Each listener carries a one-shot flag.
 */
public class ListenerLocationSource extends ListenerRegistry<OnLocationListener> {
    private final HashMap<OnLocationListener, Boolean> oneShotFlags = new HashMap<>();

    public ListenerLocationSource(Context context) {
        super(context);
    }

    @Override
    public LocationType getLocationType() {
        return LocationType.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    /**
     * Registers a location listener.
     *
     * @param listener listener to be registered
     * @see #removeListener(OnLocationListener)
     */
    @Override
    public void addListener(Context context, OnLocationListener listener) {
        // Listeners added this way are never one-shot.
        requestLocation(context, listener, false);
    }

    /**
     * Delivers the last known location to a one-shot listener when there is one; otherwise registers the listener.
     *
     * @param context  operation context.
     * @param listener listener to receive the location update
     * @param oneShot  whether the listener is unregistered after its first notification
     */
    public void requestLocation(Context context, OnLocationListener listener, boolean oneShot) {
        LocationFix location = LocationCacheManager.getCached(context);
        // When a last location is known (the cache holds an empty fix when none is), a one-shot
        // listener is called right away on the calling thread and is not registered at all.
        if (oneShot && location.hasLocation()) {
            listener.onLocationChanged(new in.ubee.api.models.Location(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), location.getAltitude(), location.getSpeed(), location.getProvider(),
                    location.getTimestamp(), location.getSource()));
        } else {
            registerListener(context, listener, oneShot);
        }
    }

    protected void registerListener(Context context, OnLocationListener listener, boolean oneShot) {
        // The flag is stored before registration because the registry adds the listener later,
        // on a background thread.
        oneShotFlags.put(listener, oneShot);
        super.addListener(context, listener);
    }

    @Override
    public void onLocationReceived(LocationFix location, LocationReport data) {
        // Only indoor or outdoor results become locations. Anything else is reported to every
        // listener as UNAVAILABLE.
        if (location.isIndoor() || location.isOutdoor()) {
            notifyLocation(new in.ubee.api.models.Location(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), location.getAltitude(), location.getSpeed(), location.getProvider(),
                    location.getTimestamp(), location.getSource()));
        } else {
            notifyError(LocationError.UNAVAILABLE);
        }
    }

    protected void notifyError(LocationError error) {
        List<OnLocationListener> l = getListeners();
        if (l != null) {
            for (OnLocationListener onLocationListener : l) {
                onLocationListener.onError(error);
                if (Boolean.TRUE.equals(oneShotFlags.get(onLocationListener))) {
                    // removeListener posts its work to the main thread, so the list is not changed
                    // while this loop is running.
                    removeListener(onLocationListener);
                    oneShotFlags.remove(onLocationListener);
                }
            }
        }
    }

    protected void notifyLocation(Location location) {
        List<OnLocationListener> l = getListeners();
        if (l != null) {
            for (OnLocationListener onLocationListener : l) {
                onLocationListener.onLocationChanged(location);
                if (Boolean.TRUE.equals(oneShotFlags.get(onLocationListener))) {
                    removeListener(onLocationListener);
                    oneShotFlags.remove(onLocationListener);
                }
            }
        }
    }
}
