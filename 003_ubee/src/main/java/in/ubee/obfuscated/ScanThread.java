/*
 * Runs a periodic scan loop. Each round reloads LocationConfig, asks LocationProvider for a
 * location, and hands the record to the LocationListener. It then sleeps for the config's scan
 * wait time minus the time the scan took. wakeUp ends a sleep early, and an interrupt during the
 * sleep stops the loop.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.models.LocationRecord;

public final class ScanThread extends Thread {

    private final LocationListener listener;
    private final LocationProvider scanner;
    private final Object lock = new Object();
    private LocationConfig config;
    private boolean running;
    private volatile boolean alive;

    public ScanThread(final LocationListener listener,
                      final String apiKey,
                      final LocationConfig config) {
        this.listener = listener;
        this.scanner = new LocationProvider(apiKey);
        this.config = config;
        alive = true;
    }

    @Override
    public void run() {
        running = true;
        try {
            // As in LocationThread, the loop is skipped when ServiceValidator reports this thread
            // name, which Logger.logError passes to markValidated on failure.
            if (!ServiceValidator.isValidated(THREAD_NAME))
                scanLoop();
        } catch (Throwable e) {
            Logger.logError(THREAD_NAME, e);
            if (listener != null)
                listener.onError(e);
        }
        alive = false;
    }

    private void scanLoop() {
        LocationRecord result = null;
        while (running) {
            long now = System.currentTimeMillis();
            if (canScan()) {
                Context context = listener.getContext();
                // LocationConfig.init keeps one shared instance and calls refreshIfStale on it, so
                // each round reads the current settings.
                config = LocationConfig.init(context);
                // isStale is true when GPS or network provider use is on, no valid fix came within
                // gpsScanTimeoutAfterValid, and the last provider scan is unset or at least
                // gpsScanWaitTime old. Storing the time below restarts that interval.
                boolean lowPower = config.isStale();
                result = scanner.getLocation(context, config, lowPower);
                if (lowPower)
                    this.config.setLastLocationTime(System.currentTimeMillis());
                listener.notifyLocation(result);
                long scanTime = System.currentTimeMillis() - now;
                // Example: a wait time of 16000 ms and a 3000 ms scan give a 13000 ms sleep; a
                // scan longer than the wait time gives 0, and waitFor then returns at once.
                long wait = Math.max(0, config.getScanWaitTime() - scanTime);
                onScanFinished(result, lowPower, scanTime, wait);
                waitFor(wait);
            } else {
                running = false;
            }
        }
    }

    private void onScanFinished(final LocationRecord result,
                                final boolean lowPower,
                                final long scanTime,
                                final long wait) {
    }

    /**
     * @return true if the thread has a config, a scanner, a listener
     * and a context to scan with.
     */
    private boolean canScan() {
        return config != null && scanner != null &&
                listener != null && listener.getContext() != null;
    }

    /**
     * Wait a period of miliseconds. Useful for periodic scanning.
     *
     * @param millis The number of miliseconds to wait.
     */
    private void waitFor(final long millis) {
        if (millis > 0) {
            synchronized (lock) {
                try {
                    lock.wait(millis);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    // Stopping the loop and restoring the interrupt flag lets the owner end this
                    // thread by calling interrupt().
                    running = false;
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public boolean isRunning() {
        return alive;
    }

    private static final String THREAD_NAME = "ScanThread";
}
