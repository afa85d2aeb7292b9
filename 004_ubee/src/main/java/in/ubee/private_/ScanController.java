/*
 * Runs scan cycles on its own LooperThread. Each cycle waits for a Wi-Fi scan and a location fix,
 * or for a timeout, then builds a LocationRequest and LocationReport with ReportBuilder and passes
 * them to the ScanListener. Scheduling and scan requests run as runnables posted to that thread,
 * and the controller serves as its uncaught-exception handler, Wi-Fi callback and location
 * listener. start must run before scheduling, because the periodic cycle calls the listener's
 * canScan. stop and crashes release the scanners, call onFinished and quit the thread.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanController
    implements TimedLocationListener, WifiScanCallback, Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.tagFor(ScanController.class);

    private final LooperThread scanThread;
    private final WifiScanner wifiScanner;
    private final LocationSource locationSource;

    private boolean wifiReceived;
    private boolean locationReceived;
    private boolean timedOut;
    private ScanListener scanListener;
    /**
     * INACTIVE until the first requestScan, RUNNING while a cycle waits, and FINISHED once a
     * running cycle has reported.
     */
    private TaskState state;
    private boolean active;
    private final Context context;
    private boolean started;

    public ScanController(Context context) {
        this.context = context;
        state = TaskState.INACTIVE;
        scanThread = new LooperThread("ScanThread", this);

        wifiScanner = new WifiScanner(context, scanThread);

        locationSource = LocationSource.getFactory().create(context, scanThread);
    }

    public void start(final ScanListener listener) {
        scanThread.ensureStarted();
        // postAndWait ensures the listener and scanners are set up before start returns.
        scanThread.postAndWait(new Runnable() {
            @Override
            public void run() {
                started = true;
                scanListener = listener;
                wifiScanner.startListening(ScanController.this);
                locationSource.startPassiveUpdates(context, ScanController.this);
            }
        });
    }

    public void stop() {
        // Posted at the front so the release runs before queued scans.
        scanThread.postAtFront(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
    }

    private void releaseResources() {
        scanThread.quit();
        wifiScanner.stopListening();
        locationSource.stopUpdates(context);
        active = false;
        started = false;

        if (scanListener != null) {
            scanListener.onFinished();
        }

        scanListener = null;
    }

    /**
     * The listener hears of the failure before resources are released and it is told onFinished.
     */
    public void uncaughtException(Thread thread, Throwable t) {
        if (scanListener != null) {
            scanListener.uncaughtException(thread, t);
        }

        releaseResources();
    }

    public void scheduleScan() {
        // Read on the caller's thread before posting; the cycle below starts only if the
        // controller was inactive at that moment and is active when the runnable runs.
        final boolean wasActive = active;
        scanThread.post(new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    active = true;
                }
            }
        });
        scanThread.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself every scan interval. Because the captured wasActive
                // stays false, the cycle continues while active and ends at the first run after
                // pauseScan.
                if (!wasActive && active) { // activated, start cycle
                    if (scanListener.canScan()) {
                        // ScanScheduler decides whether this cycle also asks for a location fix.
                        requestScan(ScanScheduler.shouldScan(context));
                    }

                    scanThread.postDelayed(this, ConfigManager.getSecurityConfig(context).getScanInterval(), TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    public void pauseScan() {
        scanThread.post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    active = false;
                }
            }
        });
    }

    public void requestScan(final boolean withLocation) {
        scanThread.post(new Runnable() {
            @Override
            public void run() {
                // A running cycle absorbs further requests.
                if (state == TaskState.RUNNING) {
                    return;
                }

                if (state == TaskState.INACTIVE) {
                    state = TaskState.RUNNING;
                }

                // Once FINISHED, the state stays FINISHED, so later requests set no timeout and
                // reportResults reports on each callback without waiting.
                if (state == TaskState.RUNNING) {
                    // Timeout comes from the security config; if it fires while the cycle is still
                    // running, results are reported with whatever has arrived.
                    scanThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state == TaskState.RUNNING) {
                                timedOut = true;
                                reportResults();
                            }
                        }
                    }, ConfigManager.getSecurityConfig(context).getScanTimeout(), TimeUnit.MILLISECONDS);
                }

                if (withLocation) {
                    locationSource.requestSingleFix(
                        ConfigManager.getSecurityConfig(context).isGpsEnabled(),
                        ConfigManager.getSecurityConfig(context).isNetworkEnabled()
                    );
                }

                // A scan that fails to start counts as received, so the cycle waits only for the
                // location or the timeout.
                if (!wifiScanner.startScan()) {
                    wifiReceived = true;
                    reportResults();
                }
            }
        });
    }

    public void onWifiScan(List<ScanResult> results, long scanTimestamp) {
        wifiReceived = true;
        reportResults();
    }

    /**
     * Outside a running cycle, a real fix triggers a Wi-Fi-only scan request.
     */
    public void onLocation(Location location, long timestamp) {
        locationReceived = true;

        if (state == TaskState.RUNNING) {
            reportResults();
        } else {
            if (location != null) {
                requestScan(false);
            }
        }
    }

    /**
     * Example: a running cycle that has Wi-Fi but no location returns early until the location
     * arrives or the timeout sets timedOut. The report reads the scanner's last scan and the best
     * last known location, not the values passed to the callbacks.
     */
    private void reportResults() {
        LocationReport report = new LocationReport();
        LocationRequest request = new LocationRequest();

        if (state == TaskState.RUNNING) {
            if ((!wifiReceived || !locationReceived) && !timedOut) {
                return;
            }

            state = TaskState.FINISHED;
        }

        ReportBuilder.addWifiData(report, request, wifiScanner.getLastScan(), wifiScanner.isWifiEnabled());
        ReportBuilder.addGpsData(report, request, locationSource.getLastLocation(context));
        ReportBuilder.addProfile(context, request);
        ReportBuilder.addEmptyReport(request);

        if (scanListener != null) {
            scanListener.onScanResult(request, report);
        }
    }

    public boolean isStarted() {
        return started;
    }
}
