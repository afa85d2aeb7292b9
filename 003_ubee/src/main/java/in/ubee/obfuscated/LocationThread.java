/*
 * Runs a worker thread that waits for location records handed in through setCurrentLocation and,
 * when a record differs from the last fetched position, asks LocationFetcher for a new
 * IndoorPosition. Each round ends with an onError or onResult call to the ResultCallback. The
 * thread then sleeps on its own monitor until setCurrentLocation stores another record and
 * notifies it.
 */
package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;
import in.ubee.models.IndoorPosition;
import in.ubee.models.LocationRecord;
import in.ubee.resources.exception.UbeeException;

public final class LocationThread extends Thread {
    private final ResultCallback listener;
    private final LocationFetcher history = new LocationFetcher();
    private final LocationConfig config;

    private boolean running;
    private volatile boolean alive;
    private LocationRecord location;

    public LocationThread(final ResultCallback listener,
                          final LocationConfig config) {
        this.listener = listener;
        this.config = config;
        alive = true;
    }

    @Override
    public void run() {
        running = true;
        try {
            // The loop is skipped when ServiceValidator already reports this thread name;
            // Logger.logError, called in the catch below, passes the same name to
            // ServiceValidator.markValidated.
            if (!ServiceValidator.isValidated(THREAD_NAME))
                locationLoop();
        } catch (Throwable e) {
            Logger.logError(THREAD_NAME, e);
            if (listener != null)
                listener.onError(e);
        }
        // alive is true from construction until run returns, so isRunning also reports true before
        // start is called.
        alive = false;
    }

    private void locationLoop() {
        while (running) {
            if (canLocate()) {
                IndoorPosition location = null;
                LocationRecord scanResult = this.location;
                Exception throwable = null;
                // When no update is due, location stays null and onResult still receives null
                // together with the record.
                boolean shouldUpdate = shouldUpdate(scanResult);
                long start = System.currentTimeMillis();
                if (shouldUpdate) {
                    try {
                        location = history.fetch(scanResult, 3);
                    } catch (NetworkException e) {
                        Logger.logException(e);
                        throwable = e;
                    } catch (UbeeException e) {
                        Logger.logException(e);
                        throwable = e;
                    }
                }
                if (throwable != null) {
                    listener.onError(throwable);
                } else {
                    onLocationResult(location);
                    listener.onResult(location, scanResult);
                }
                // unless a new scan result has already arrived, sleeps until one wakes the thread up
                synchronized (this) {
                    // The comparison is made under the lock so that it catches a record stored
                    // while the fetch ran; without it, that record's notifyAll would already have
                    // passed and the thread would sleep until the next record arrived.
                    if (this.location == scanResult)
                        waitFor(Integer.MAX_VALUE);
                }
            } else {
                running = false;
            }
        }
    }

    private boolean canLocate() {
        return config != null && history != null && listener != null;
    }

    /**
     * && binds tighter than ||, so this is true when the record's timestamp differs from the last
     * position's, or when there is no last position yet. Example: timestamps 1000 and 1000 give
     * false, 1000 and 2000 give true, and a null record always gives false.
     */
    private boolean shouldUpdate(final LocationRecord scanResult) {
        IndoorPosition currentLocation = history.getLastLocation();
        return currentLocation != null && scanResult != null &&
                currentLocation.getTimestamp() != scanResult.getTimestamp() ||
                (currentLocation == null && scanResult != null);
    }

    private void onLocationResult(final IndoorPosition result) {

    }

    private void waitFor(final long time) {
        if (time != 0) {
            synchronized (this) {
                try {
                    wait(time);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    public boolean isRunning() {
        return alive;
    }

    /**
     * Stores the record and wakes the loop; this is the same monitor that locationLoop checks and
     * waitFor waits on.
     */
    public void setCurrentLocation(final LocationRecord scanResult) {
        synchronized (this) {
            location = scanResult;
            notifyAll();
        }
    }

    private static final String THREAD_NAME = "LocationThread";
}
