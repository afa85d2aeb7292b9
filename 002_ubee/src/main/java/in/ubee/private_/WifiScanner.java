/*
 * Starts Wi-Fi scans and collects their results for ScanManager. A WifiStateReceiver is registered
 * on the worker thread's handler and calls onWifiScan when results arrive or Wi-Fi is disabled.
 * onWifiScan reads the current results, turns the scan time into a wall-clock timestamp, keeps the
 * list only when a timestamp exists, and passes it to the registered ScanResultListener.
 * getScanResults then returns the last kept list.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

import in.ubee.api.SdkConfig;

public final class WifiScanner implements WifiScanListener {

    public static final String TAG = LogHelper.tagFor(WifiScanner.class);

    private Context context;
    private final WifiManager wifiManager;
    private ScanResultListener listener;
    private final WorkerThread handler;

    /**
     * Replaced only by results with a positive timestamp, so an empty read keeps the previous
     * list.
     */
    private List<ScanResult> lastResults;
    private final WifiStateReceiver receiver;

    public WifiScanner(Context context, WorkerThread handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.receiver = new WifiStateReceiver(this);

        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Requests a new scan from the Wifi module and immediately returns.
     * Returns false when Wi-Fi is disabled or the scan could not be started.
     */
    public boolean startScan() {
        // Because of the short-circuit, a scan is not requested while Wi-Fi is disabled.
        return isWifiEnabled() && wifiManager.startScan();
    }

    /**
     * Register {@link in.ubee.private_.ScanResultListener} to receive callback.
     */
    public void registerListener(ScanResultListener listener) {
        // Passing null unregisters instead.
        if (listener == null) {
            unregisterListener();
            return;
        }

        try {
            this.listener = listener;

            // The handler argument makes the receiver's onReceive run on the worker thread.
            context.registerReceiver(receiver, receiver.getFilter(), "", handler.getHandler());
        } catch (IllegalArgumentException e) {
            if (SdkConfig.locationDebug) Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Unregister if {@link in.ubee.private_.ScanResultListener} was registered before.
     */
    public void unregisterListener() {
        try {
            // The listener is cleared first, so no results are forwarded even when unregistering
            // throws because the receiver was never registered.
            listener = null;
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            if (SdkConfig.locationDebug) Log.w(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Reads the current scan results, keeps them when they carry a timestamp
     * and passes them on to the registered listener.
     */
    @Override
    public void onWifiScan() {
        long startTime = System.currentTimeMillis();
        // Also runs when Wi-Fi is switched off, and then the list may be empty or stale.
        List<ScanResult> results = wifiManager.getScanResults();
        long timestamp = resolveTimestamp(results, startTime);
        if (timestamp > 0) {
            lastResults = results;
        }

        if (listener != null) {
            listener.onWifiScanResult(results, timestamp);
        }
    }

    public List<ScanResult> getScanResults() {
        return lastResults;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @SuppressLint("NewApi")
    private long resolveTimestamp(List<ScanResult> results, long fallback) {
        long timestamp = 0;
        // An empty or null list, or a first entry without a scan time, gives 0.
        if (results != null && results.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                long scanMicros = results.get(0).timestamp;
                if (scanMicros > 0) {
                    // ScanResult.timestamp is microseconds since boot. Example: wall clock 1000000
                    // ms, uptime 50000 ms and a scan at 45000000 us give 1000000 - 50000 + 45000 =
                    // 995000 ms, i.e. five seconds earlier. Only the first entry's time is used.
                    timestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanMicros / 1000;
                }
            } else {
                // Older platforms lack a per-result time, so the time read began is used.
                timestamp = fallback;
            }
        }
        return timestamp;
    }
}
