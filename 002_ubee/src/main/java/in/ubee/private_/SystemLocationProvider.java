/*
 * Wraps the system LocationManager for the scan thread. Passive updates are requested when fine
 * permission is granted, single GPS or network fixes are requested when permitted and enabled, and
 * the better of the last known GPS and network locations is chosen. Every system callback runs on
 * the worker looper and is passed to a LocationCallback2. Updates that do not come from the
 * passive provider are replaced by the best last-known location. Permissions are checked once, at
 * construction.
 */
package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import in.ubee.api.SdkConfig;

/**
 * This provider acts as a wrapper around the system provided Location Service and delegates
 * requests for locations from particular sources (GPS or Wi-Fi) to the system. If a certain
 * request is disallowed by the OS, it will ignore that particular request.
 */
public class SystemLocationProvider implements LocationListener {
    public static final String TAG = LogTags.tagFor(SystemLocationProvider.class);

    /**
     * Two last-known fixes more than this far apart are compared by age rather than accuracy.
     */
    private static final long maxAge = TimeUnit.MINUTES.toMillis(10);

    private final LocationManager locationManager;
    private LocationCallback2 callback;
    private final boolean coarseGranted;
    private final boolean fineGranted;
    private Context context;
    private final LooperThread worker;

    protected SystemLocationProvider(Context context, LooperThread worker) {
        this.worker = worker;
        this.context = context;

        fineGranted = ApiValidator.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine permission also implies coarse access here.
        coarseGranted = ApiValidator.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) || fineGranted;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts listening for passive location updates.
     */
    public void start(Context context, LocationCallback2 callback) {
        this.callback = callback;
        this.context = context;

        // Passive updates are requested only with fine permission, with no minimum interval and a
        // minimum distance of 100 metres, and are delivered on the worker looper.
        if (fineGranted && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, 0, 100, this, worker.getLooper());
        }
    }

    /**
     * Stops listening for updates.
     */
    public void stop(Context context) {
        try {
            locationManager.removeUpdates(this);
        } catch (IllegalArgumentException e) {
            if (SdkConfig.locationDebug) Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        // With the callback cleared, later system callbacks are ignored in onLocationChanged.
        this.callback = null;
    }

    /**
     * Requests a single location update from the system.
     */
    public void requestSingleFix(boolean allowFineRequest, boolean allowCoarseRequest) {

        boolean requestFine = fineGranted && allowFineRequest
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean requestCoarse = coarseGranted && allowCoarseRequest
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // When neither provider can be asked, the best cached location, possibly null, is reported
        // at once on the calling thread.
        if (!(requestFine || requestCoarse)) {
            Location loc = getBestLastLocation();
            onLocationChanged(loc);

        } else {
            // Both providers may be asked, so the callback can fire twice for one request.
            if (requestFine) locationManager.requestSingleUpdate(
                    LocationManager.GPS_PROVIDER, this, worker.getLooper());
            if (requestCoarse) locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER, this, worker.getLooper());
        }
    }

    /**
     * Gets the best location available cached by the system.
     */
    public Location getLocation(Context context) {
        return getBestLastLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (this) {
            // make sure that the location is set to the best setting available
            if (location == null || !location.getProvider().equals(LocationManager.PASSIVE_PROVIDER)) {
                location = getBestLastLocation();
            }

            if (callback != null) {
                if (location != null) {
                    callback.onLocationUpdate(location, location.getTime());
                } else {
                    // Without any location the callback still fires, with null and time 0, so the
                    // caller can treat the source as answered.
                    callback.onLocationUpdate(null, 0);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private Location getBestLastLocation() {
        Location gpsLoc = null;
        if (fineGranted) gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location netLoc = null;
        if (coarseGranted) netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Only one cached fix available means it is returned as is; with none, the result is null.
        if (gpsLoc != null && netLoc != null) return pickBetter(gpsLoc, netLoc);
        if (gpsLoc != null) return gpsLoc;
        return netLoc;
    }

    private Location pickBetter(Location a, Location b) {
        final long diff = a.getTime() - b.getTime();
        // Example: GPS at 0 ms and network at 660000 ms give diff -660000, which exceeds 600000,
        // so the newer network fix wins. At 120000 ms apart, the smaller accuracy radius wins, and
        // a tie goes to b.
        if (Math.abs(diff) > maxAge && diff != 0) {
            return diff > 0 ? a : b;
        }

        return a.getAccuracy() < b.getAccuracy() ? a : b;
    }

    /**
     * ScanManager creates providers through this factory rather than through the constructor.
     */
    private static Factory factory = new Factory();
    public static Factory getFactory() {
        return factory;
    }

    // IoC
    public static class Factory {
        public SystemLocationProvider create(Context context, LooperThread handler) {
            return new SystemLocationProvider(context, handler);
        }
    }

}
