/*
 * Keeps a smoothed indoor position and republishes it from a worker thread. update feeds each
 * Wi-Fi fix: it snaps the position when the fix is stale or signals motion. Otherwise it hands the
 * fix to the PositionTracker or, when not ready, sets a reference that the position drifts toward.
 * The worker loop steps toward that reference every 700 ms, drops the location once it is more
 * than three minutes old, and publishes the position on each pass.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.GeofenceRequestParams;

import java.util.concurrent.TimeUnit;

// Tracks the real-time indoor location and moves the published position towards it on a worker thread
public class RealTimeLocator implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogHelper.tagFor(RealTimeLocator.class);

    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(3);

    private final CrowdsourcingCallback listener;

    private final PositionTracker wifiScanner;

    private MapPropertiesLoader mapProperties;

    private GeoPoint offset;

    private double maxOffset;

    /**
     * Volatile so the running loop sees a replacement worker written by start from another thread.
     */
    private volatile Thread worker;

    private long lastTick;

    private final IndoorPosition position;

    private String lastId;

    private int stableCount;

    private boolean started;

    private boolean scanEnabled;

    private boolean stopRequested;

    private LocationMode mode;

    private GeofenceRequestParams lastLocation;

    public RealTimeLocator(Context context, MapPropertiesLoader mapProperties, CrowdsourcingCallback listener) {
        this.mapProperties = mapProperties;
        this.wifiScanner = new PositionTracker(mapProperties, context, this);

        this.position = new IndoorPosition(0.0F, 0.0F, 0);

        this.offset = new GeoPoint(0.0, 0.0);
        this.stableCount = 0;
        this.started = false;
        this.scanEnabled = false;
        this.stopRequested = false;
        this.listener = listener;
        mode = LocationMode.COARSE;
    }

    public void start() {
        // A running worker with no pending stop is kept; otherwise a new worker is created, and
        // any old one ends its loop because worker no longer equals it.
        if (started && !stopRequested) {
            return;
        }
        started = true;
        stopRequested = false;
        wifiScanner.start();

        worker = new Thread("RTIndoorLocation") {

            private static final long INTERVAL = 700;

            public void run() {
                lastTick = 0;
                while (!stopRequested && worker == this) {
                    final long now = SystemClock.elapsedRealtime();

                    // Offset steps are spaced at least INTERVAL ms apart on the monotonic clock,
                    // however long the sleep below lasted.
                    if (((now - lastTick) >= INTERVAL)) {
                        applyOffset();
                        lastTick = now;
                    }

                    // Expiry fires once per location: lastLocation is cleared, so later passes
                    // skip this until update supplies a new fix.
                    if (isStale() && (lastLocation != null)) {
                        disableScan();
                        listener.onLocationExpired();
                        lastLocation = null;
                    }

                    publish();

                    try {
                        // Sleeps 100 ms in FINE mode and 60 s otherwise; interrupts from stop,
                        // setMode or update cut the sleep short, and the loop condition is checked
                        // again.
                        sleep(getSleepInterval());
                    } catch (final InterruptedException e) {
                    }
                }
                // started is reset only when the loop exits, and only by the current worker. A
                // start() made between stop() and this point creates a new worker that replaces it.
                if (worker == this) {
                    started = false;
                }
                listener.onStopped();
            }
        };

        worker.setUncaughtExceptionHandler(this);
        worker.start();
    }

    private long getSleepInterval() {
        if (mode == null) {
            return 60 * 1000;
        } else {
            switch (mode) {
                case FINE:
                    return 100;
                default:
                    return 60 * 1000;
            }
        }
    }

    public void stop() {
        stopRequested = true;

        if ((worker != null) && worker.isAlive()) {
            worker.interrupt();
        }
        wifiScanner.stop();
    }

    public boolean isReady() {
        return started && scanEnabled && mapProperties.isLoaded();
    }

    public void enableScan() {
        scanEnabled = true;
    }

    public void disableScan() {
        scanEnabled = false;
    }

    private void publish() {
        if (lastLocation != null) {
            lastLocation.setPosition(position.getX(), position.getY(), position.getFloor());
            listener.onLocationUpdated(lastLocation, mapProperties);
        }
    }

    // Update indoor location with new wi-fi scan result and recalculate the location
    public void update(GeofenceRequestParams location, MapPropertiesLoader mapProperties) {
        if (SdkConfig.locationDebug) {
            Log.i(TAG, "Updating RealTimeLocation with wifi");
        }
        // A new properties object or a not-ready state rechecks scanning: the scan is enabled and
        // the tracker gets the properties only when they are loaded.
        if ((this.mapProperties != mapProperties)
                || !isReady()) {
            if (mapProperties.isLoaded()) {
                enableScan();
                wifiScanner.setMapProperties(mapProperties);
            } else {
                disableScan();
            }
            this.mapProperties = mapProperties;
        }

        final boolean motion = hasMoved(location);
        // Error bound passed to the tracker, accuracy × √3 / 9; for example, an accuracy of 9
        // gives about 1.73.
        final double maxError = (location.getAccuracy() * Math.sqrt(3)) / 9;
        // Stale or moved fixes replace the position outright, and a fix on the same floor refines
        // it; a fix on another floor that does not count as motion changes only the stored
        // location.
        if (isStale() || motion) {
            position.setX(location.getX());
            position.setY(location.getY());
            position.setFloor(location.getFloor());

            if (isReady()) {
                wifiScanner.resetPosition(new IndoorPosition(location.getX(), location.getY(), location.getFloor()),
                        maxError, location.getRetailId(), motion);
            }

        } else if (location.getFloor() == position.getFloor()) {
            if (isReady()) {
                wifiScanner.updatePosition(new IndoorPosition(location.getX(), location.getY(), location.getFloor()));
            } else {
                setReferencePosition(new IndoorPosition(location.getX(), location.getY(), location.getFloor()));
            }
        }

        lastLocation = location;
        lastId = location.getRetailId();

        // Outside FINE mode the worker sleeps for a minute, so it is interrupted to publish the
        // new fix at once.
        if (worker != null && worker.isAlive() && mode != LocationMode.FINE) {
            worker.interrupt();
        }
    }

    /**
     * Moves the position by the remaining offset, capped at maxOffset; synchronized with
     * setReferencePosition, which runs on the caller's thread. Example: an offset of (16, 0) with
     * no map loaded gives a maxOffset of 2, so the position arrives after 8 ticks.
     */
    private synchronized void applyOffset() {
        GeoPoint jumpGP = offset.copy();
        final double length = jumpGP.length();
        if (length > maxOffset) {
            jumpGP.divide(length).multiply(maxOffset);
        }
        offset = offset.subtract(jumpGP);
        position.translate(jumpGP);
    }

    // Apply a sample's displacement, transformed into map space
    public void onSensorUpdate(LocationSample sample) {
        if (isReady()) {
            final GeoPoint coord = sample.getDelta();
            // transformPoint returns a new object, so the sample's delta can be recycled right
            // after.
            wifiScanner.applyDisplacement(mapProperties.transformPoint(coord));
            coord.recycle();
        }
    }

    private boolean hasMoved(GeofenceRequestParams location) {
        // Only a fix with confidence above 50 on another floor counts, and one such fix already
        // returns true. A missing last id or a changed retail id also means motion.
        if ((location.getConfidence() > 50) && (position.getFloor() != location.getFloor())) {
            stableCount++;
        } else {
            stableCount = 0;
        }
        return (stableCount > 0) || (lastId == null) || !(location.getRetailId().equals(lastId));
    }

    // Set the reference position to the given point and recalculate the offset towards it
    public synchronized void setReferencePosition(IndoorPosition reference) {
        // maxOffset is an eighth of the gap, raised to at least 2 map-scaled units when the map is
        // loaded, so reaching the reference takes eight ticks or fewer.
        offset = new GeoPoint(reference.getX() - position.getX(), reference.getY() - position.getY());
        maxOffset = offset.length() / 8;

        if (mapProperties.isLoaded()) {
            maxOffset = Math.max(maxOffset, mapProperties.scaleDistance(2));
        }
    }

    private boolean isStale() {
        // With no location the time reads 0, so the locator counts as stale until a fix arrives.
        return (System.currentTimeMillis() - getLocationTime()) > MAX_AGE_MS;
    }

    private long getLocationTime() {
        if (lastLocation != null) {
            return lastLocation.getTimestamp();
        }
        return 0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        listener.uncaughtException(thread, ex);
    }

    public void setMode(LocationMode mode) {
        this.mode = mode;
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
    }

    public boolean isRunning() {
        return started;
    }
}
