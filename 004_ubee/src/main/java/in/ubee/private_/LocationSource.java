/*
 * Wraps the platform LocationManager for scanning. Permission flags are read once at construction.
 * Passive updates and single fixes are requested on the LooperThread's looper, so their
 * onLocationChanged calls run there. Each callback is turned into the best last known GPS or
 * network location and handed to the TimedLocationListener set by startPassiveUpdates; stopUpdates
 * clears that listener, and callbacks after it are dropped. Instances come from the static
 * Factory.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class LocationSource
    implements LocationListener
{
    public static final String TAG = LogTags.tagFor(LocationSource.class);

    /**
     * Two last known fixes further apart than this (10 minutes) are chosen by age instead of
     * accuracy.
     */
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(10);
    /**
     * Minimum time between passive updates; the minimum distance passed with it is 100 metres.
     */
    private static final long MIN_UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    private final LooperThread handler;
    private Context context;
    private final boolean hasFineAccess;
    private final boolean hasCoarseAccess;
    private final LocationManager locationManager;
    private TimedLocationListener listener;
    private static Factory FACTORY = new Factory();

    protected LocationSource(Context context, LooperThread handler) {
        this.handler = handler;
        this.context = context;
        hasFineAccess = ApiValidator.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
        // Fine permission implies coarse access.
        hasCoarseAccess = ApiValidator.hasPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") ||
            hasFineAccess;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startPassiveUpdates(Context context, TimedLocationListener listener) {
        this.listener = listener;
        this.context = context;

        // Passive updates need fine permission and an enabled passive provider; otherwise nothing
        // is requested, and the listener only hears from single fixes.
        if (hasFineAccess && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_UPDATE_INTERVAL, 100, this, handler.getLooper());
        }
    }

    public void stopUpdates(Context context) {
        try {
            // removeUpdates may throw IllegalArgumentException; it is ignored, and the listener is
            // cleared either way.
            locationManager.removeUpdates(this);
        } catch (IllegalArgumentException e) {
        }

        listener = null;
    }

    /**
     * If neither provider can be used, answers at once on the calling thread from the last known
     * location; when both start, the listener can be called twice.
     */
    public void requestSingleFix(boolean useGps, boolean useNetwork) {
        boolean startGps = hasFineAccess && useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean startNetwork = hasCoarseAccess && useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!(startGps || startNetwork)) {
            onLocationChanged(this.findLastKnownLocation());
        } else {
            if (startGps) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, handler.getLooper());
            }

            if (startNetwork) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, handler.getLooper());
            }
        }
    }

    public Location getLastLocation(Context context) {
        return findLastKnownLocation();
    }

    public void onLocationChanged(Location location) {
        synchronized (this) {
            // A fix that is not from the passive provider, or a missing fix, is replaced by
            // findLastKnownLocation, so the listener gets the best cached GPS or network fix
            // rather than the raw one.
            if (location == null || !location.getProvider().equals(LocationManager.PASSIVE_PROVIDER)) {
                location = findLastKnownLocation();
            }

            if (listener != null) {
                if (location != null) {
                    listener.onLocation(location, location.getTime());
                } else {
                    // When no location is known anywhere, the listener gets null with time zero.
                    listener.onLocation(null, 0);
                }
            }
        }
    }

    public void onProviderDisabled(String p) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Each provider is read only with its permission. With both fixes, pickBetter chooses;
     * otherwise the result is whichever exists, or null.
     */
    private Location findLastKnownLocation() {
        Location lastGps = null;
        Location lastNetwork = null;

        if (hasFineAccess) {
            lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (hasCoarseAccess) {
            lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        Location lastLocation;

        if (lastGps != null && lastNetwork != null) {
            lastLocation = this.pickBetter(lastGps, lastNetwork);
        } else if (lastGps != null) {
            lastLocation = lastGps;
        } else {
            lastLocation = lastNetwork;
        }

        return lastLocation;
    }

    /**
     * Example: one at time 0 and two 15 minutes later differ by more than MAX_AGE_MS, so the newer
     * two wins. If they are 5 minutes apart with accuracies 20 and 50 m, the smaller radius wins,
     * so one. Equal accuracy goes to two.
     */
    private Location pickBetter(Location one, Location two) {
        long timeDiff = one.getTime() - two.getTime();

        if ((Math.abs(timeDiff) > MAX_AGE_MS) && (timeDiff != 0)) {
            return (timeDiff > 0) ? one : two;
        } else {
            float relativeAccuracy = one.getAccuracy() - two.getAccuracy();

            return relativeAccuracy < 0 ? one : two;
        }
    }

    public static Factory getFactory() {
        return FACTORY;
    }

    public static class Factory {
        public LocationSource create(Context context, LooperThread handler) {
            return new LocationSource(context, handler);
        }
    }
}
