package in.ubee.obfuscated;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A device fix from the system's location providers, for the location sample.
 */
public final class GpsLocator {

    /**
     * The newest last-known fix of the enabled providers, or null.
     */
    public Location getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Asks the chosen providers for one fix and waits up to the timeout; without one, the
     * last-known fix.
     */
    public Location getLocationWithTimeout(Context context, long timeout, boolean useGps, boolean useNetwork)
            throws Exception {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location[] result = new Location[1];
        final CountDownLatch latch = new CountDownLatch(1);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result[0] = location;
                latch.countDown();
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
        };
        boolean requested = false;
        for (String provider : new String[] { useGps ? LocationManager.GPS_PROVIDER : null,
                useNetwork ? LocationManager.NETWORK_PROVIDER : null }) {
            if (provider != null && manager.isProviderEnabled(provider)) {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                requested = true;
            }
        }
        try {
            if (requested) {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            }
        } finally {
            manager.removeUpdates(listener);
        }
        return result[0] != null ? result[0] : getLocation(context);
    }
}
