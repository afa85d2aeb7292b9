package in.ubee.private_;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

/**
 * The Wi-Fi scans of indoor tracking: while the device walks, a scan every few steps (and no more
 * often than the minimum interval), whose results reach ScanController's receiver and so the
 * locate requests that correct the tracked position.
 */
public class TrackingScanner implements LocationUpdateListener {

    private static final int STEPS_PER_SCAN = 5;
    private static final long MIN_INTERVAL_MS = 4000;

    private final WifiManager wifiManager;
    private final SensorMonitor sensors;
    private final LocationTracker tracker;
    private int steps;
    private long lastScanTime;

    public TrackingScanner(Context context, SensorMonitor sensors, LocationTracker tracker) {
        this.sensors = sensors;
        this.tracker = tracker;
        wifiManager = ApiValidator.hasChangeWifiPermission(context)
            ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
    }

    public void start() {
        steps = 0;
        sensors.addListener(this);
    }

    public void stop() {
        sensors.removeListener(this);
    }

    @Override
    public void onPositionUpdate(MovementEvent event) {
        if (++steps >= STEPS_PER_SCAN && TimeUtils.isIntervalElapsed(lastScanTime, MIN_INTERVAL_MS)) {
            steps = 0;
            lastScanTime = SystemClock.elapsedRealtime();
            try {
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    wifiManager.startScan();
                }
            } catch (RuntimeException e) {
                tracker.uncaughtException(Thread.currentThread(), e);
            }
        }
    }
}
