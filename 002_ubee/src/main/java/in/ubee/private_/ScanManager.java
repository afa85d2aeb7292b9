/*
 * Runs periodic scans on one worker thread and hands combined Wi-Fi, system location and device
 * profile data to a ScanListener. start registers the Wi-Fi receiver and the passive location
 * listener, then posts a loop that requests a scan every configured interval while the listener
 * reports ready. The first scan publishes only when both Wi-Fi and location have answered or the
 * first-scan timer has fired. Later Wi-Fi results publish at once, and later location fixes
 * trigger a new Wi-Fi scan. stop or any uncaught error ends in shutdown, which quits the worker,
 * detaches both sources and notifies the listener.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;
import in.ubee.api.models.SourceStatus;

public class ScanManager implements LocationCallback2, ScanResultListener, Thread.UncaughtExceptionHandler {

    private static final String tag = LogHelper.tagFor(ScanManager.class);

    private final Context context;
    private final WifiScanner wifiScanner;
    private final SystemLocationProvider gpsProvider;
    /**
     * The Wi-Fi receiver, the location callbacks and all posted work run on this thread, and the
     * state fields are used without locks on the strength of that.
     */
    private final WorkerThread handler;

    private boolean running;
    /**
     * INACTIVE until the first scan, RUNNING while the first scan is incomplete, and FINISHED
     * afterwards.
     */
    private ScanState state;
    private ScanListener listener;

    /**
     * These flags are never cleared and are only checked while the first scan is RUNNING.
     */
    private boolean wifiDone;
    private boolean gpsDone;
    private boolean timerFired;

    public ScanManager(Context context) {
        this.context = context;
        this.state = ScanState.INACTIVE;
        // This object is the worker's uncaught exception handler, so failures in posted work reach
        // uncaughtException.
        this.handler = new WorkerThread("ScanThread", this);
        this.wifiScanner = new WifiScanner(context, handler);
        this.gpsProvider = SystemLocationProvider.getFactory().create(context, handler);
    }

    /**
     * Starts the scanner and its listeners.
     */
    public void start(final ScanListener listener) {
        handler.start();
        handler.submit(new Runnable() {
            public void run() {
                try {
                    // initialize system components
                    running = true;
                    ScanManager.this.listener = listener;
                    wifiScanner.registerListener(ScanManager.this);
                    gpsProvider.start(context, ScanManager.this);

                    // Next thing to run will be queued at its tail so this will actually run
                    // after any other listeners added by us added on previous lines.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the listener is not ready the scan is skipped, but the loop
                            // still reschedules itself until the worker quits.
                            if (ScanManager.this.listener.isReady()) {
                                requestScan(ScanListeners.shouldRequestGps(context));
                            }

                            // Schedule again after the configured interval.
                            handler.postDelayed(this, ConfigProvider.getInstance(context).getScanInterval(),
                                    TimeUnit.MILLISECONDS);
                        }
                    });
                } catch (final Throwable throwable) {
                    // A setup failure is passed on the worker thread to uncaughtException, which
                    // informs the listener and shuts down.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uncaughtException(Thread.currentThread(), throwable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the scanner and releases its resources.
     */
    public void stop() {
        handler.execute(new Runnable() {
            public void run() {
                shutdown();
            }
        });
    }

    /**
     * The order is: quit the worker, detach the Wi-Fi receiver and location updates, then notify
     * the listener. The listener is cleared last, so later publishes and errors reach no one.
     */
    private void shutdown() {
        handler.quit();
        wifiScanner.unregisterListener();
        gpsProvider.stop(context);

        if (SdkConfig.locationDebug) Log.i(tag, "ScanManager has stopped");

        running = false;
        if (listener != null) {
            listener.onStopped();
        }

        listener = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The listener must be told before shutdown, because shutdown sets it to null.
        if (listener != null) {
            listener.uncaughtException(thread, ex);
        }

        shutdown();
    }

    /**
     * Requests a new scan using the WIFI scanner.
     * Optionally requests a GPS location update.
     *
     * @param requestGps If a GPS fix should be requested
     */
    public void requestScan(final boolean requestGps) {
        handler.post(new Runnable() {
            public void run() {
                // Checks if an initial scan has been sent
                if (state != ScanState.RUNNING) {

                    // Set this scan request as the first scan if there
                    // is no previous running scan.
                    if (state == ScanState.INACTIVE) {
                        state = ScanState.RUNNING;
                    }

                    if (SdkConfig.locationDebug) {

                        // Inside this branch the state is RUNNING only when this request has just
                        // turned INACTIVE into RUNNING, that is, for the first scan.
                        if (state == ScanState.RUNNING) {
                            Log.i(tag, "Scan Requested... (First)");
                        } else {
                            Log.i(tag, "Scan Requested...");
                        }
                    }

                    // if this is the first request, schedule a timer to load a fix with the available data
                    if (state == ScanState.RUNNING) {

                        // If Wi-Fi or location never answers, the first results are still
                        // published after the first-scan timeout using whatever data is cached.
                        handler.postDelayed(new Runnable() {

                            public void run() {
                                // If both sources already finished the first scan, the timer does
                                // nothing.
                                if (state == ScanState.RUNNING) {
                                    if (SdkConfig.locationDebug) Log.i(tag, "The timer was triggered");

                                    // notify time constraints are reached
                                    timerFired = true;

                                    publishResults();
                                }
                            }
                        },
                                ConfigProvider.getInstance(context).getFirstScanTimeout(), TimeUnit.MILLISECONDS
                        );
                    }

                    // Optionally request a GPS fix
                    if (requestGps) {
                        if (SdkConfig.locationDebug) Log.i(tag, "GPS location updated was requested");

                        gpsProvider.requestSingleFix(ConfigProvider.getInstance(context).isFineLocationAllowed(),
                                ConfigProvider.getInstance(context).isCoarseLocationAllowed());
                    }

                    // A disabled Wi-Fi or a refused scan counts as Wi-Fi done, so the first scan
                    // then waits only for location or the timer.
                    if (!wifiScanner.startScan()) {
                        if (SdkConfig.locationDebug) Log.i(tag, "Wifi scan is unavailable");

                        wifiDone = true;
                        publishResults();
                    }
                }
            }
        });
    }

    @Override
    public void onWifiScanResult(List<ScanResult> results, long timestamp) {
        if (SdkConfig.locationDebug) {
            if (results != null && results.size() > 0) {
                Log.i(tag, "A new WIFI scan has been received");
            } else {
                Log.i(tag, "The WIFI callback has been called without scan results");
            }
        }

        // An empty or null result also counts as done; publishResults reads the cached results
        // instead of this list.
        wifiDone = true;
        publishResults();
    }

    @Override
    public void onLocationUpdate(Location location, long locationTime) {
        if (SdkConfig.locationDebug && location != null) {
            Log.i(tag, "A new GPS callback has been received");
        }

        gpsDone = true;
        // During the first scan a location answer may complete it. Otherwise a non-null fix
        // requests a Wi-Fi scan without GPS, and the publish comes from that scan's result. For
        // example, a passive fix arriving while INACTIVE starts the first scan.
        if (state == ScanState.RUNNING) {
            publishResults();
        } else if (location != null) {
            requestScan(false);
        }
    }

    private void publishResults() {
        final LocationUpdate lu = new LocationUpdate();
        final SourceStatus lsf = new SourceStatus(SourceStatus.Type.UBEE_SERVICE);
        lsf.setActive(true);
        lu.addStatus(lsf);

        final LocationData ld = new LocationData();

        // Example: with wifiDone true, gpsDone false and no timer, the call returns and nothing is
        // sent. Once the state is FINISHED, every call publishes.
        if (state == ScanState.RUNNING) {
            // Wait until both listeners have received an update
            if (wifiDone && gpsDone || timerFired) {
                if (SdkConfig.locationDebug) Log.i(tag, "The ScanManager first scan was finished.");

                state = ScanState.FINISHED;
            } else {
                return;
            }
        }

        // modify state
        LocationDataBuilder.addWifiData(lu, ld, wifiScanner.getScanResults(), wifiScanner.isWifiEnabled());

        // The data comes from cached sources: WifiScanner's last timestamped results and the
        // system's best last-known location, not the values passed to the callbacks.
        LocationDataBuilder.addGpsData(lu, ld, gpsProvider.getLocation(context));
        LocationDataBuilder.addProfileData(context, ld);
        LocationDataBuilder.logData(ld);

        // The listener is null after shutdown, so a late publish is dropped.
        if (listener != null) {
            listener.onDataReady(ld, lu);
        }
    }

    // Getters/Booleans

    public boolean isRunning() {
        return this.running;
    }
}
