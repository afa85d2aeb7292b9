package in.ubee.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Manages Wi-Fi scanning and delivers scan results to a callback.
 */
public final class WifiScanner implements ScanUpdateListener {

    /**
     * Instances start without a scan callback and without a registered receiver; startListening
     * and stopListening toggle both together.
     */
    public static final String TAG = LogTags.tagFor(WifiScanner.class);

    private static long cacheMaxAgeMillis = TimeUnit.MINUTES.toMillis(60);

    private final LooperThread worker;

    private Context context;

    private WifiScanCallback listener;

    private boolean receiverRegistered;

    private final WifiScanReceiver receiver;

    public final WifiManager wifiManager;

    private boolean scanAllowed;

    private Pair<List<ScanResult>, Long> lastScan;

    /**
     * The application context is kept. Without the Wi-Fi state permission wifiManager stays null,
     * and every public method checks for that instead of failing.
     */
    public WifiScanner(Context context, LooperThread worker) {

        this.context = context.getApplicationContext();
        this.worker = worker;
        receiver = new WifiScanReceiver(this);

        if (ApiValidator.hasWifiStatePermission(context)) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            // Starting a scan also needs the change-Wi-Fi permission. Without it startScan always
            // returns false, but results can still be read.
            scanAllowed = ApiValidator.hasChangeWifiPermission(context);
            // Seed our "last scan" member with the scan result that the OS
            // caches for us (at least on Android 4.2+)
            if (isWifiEnabled() && supportsScanTimestamps()) {
                List<ScanResult> cached = wifiManager.getScanResults();
                long timestamp = getScanTimestamp(cached, 0);
                // Only populate the initial state if the scan is recent enough
                if (timestamp > 0 && cacheMaxAgeMillis > System.currentTimeMillis() - timestamp) {
                    lastScan = new Pair<>(cached, timestamp);
                }
            }
        }
        else {
            wifiManager = null;
        }
    }

    public boolean startScan() {
        // Short-circuit order matters: wifiManager.startScan() is reached only when scanning is
        // allowed and Wi-Fi is on, which also means wifiManager is non-null.
        return scanAllowed && isWifiEnabled() && wifiManager.startScan();
    }

    public void startListening(WifiScanCallback callback) {

        // This does nothing when there is no manager, when a receiver is already registered, or
        // when the callback is null. The first callback stays in place until stopListening.
        if (wifiManager == null || receiverRegistered || callback == null) {
            return;
        }

        try {
            // The listener is set before registering so that the first broadcast already finds it.
            // Because the handler is the worker's, onScanUpdated runs on the worker thread.
            listener = callback;
            // Bind it to the background worker's looper
            context.registerReceiver(receiver, receiver.getFilter(), null, worker.getHandler());
            receiverRegistered = true;
        }
        catch (IllegalArgumentException e) {
            return;
        }
    }

    public void stopListening() {

        if (wifiManager == null || !receiverRegistered) {
            return;
        }

        try {
            listener = null;
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        catch (IllegalArgumentException e) {
            return;
        }
    }

    @Override
    public void onScanUpdated() {

        // Arrival time is the fallback timestamp on releases without per-result timestamps.
        long receivedTime = System.currentTimeMillis();
        List<ScanResult> results = wifiManager != null ? wifiManager.getScanResults() : null;

        long resultsTimestamp = getScanTimestamp(results, receivedTime);
        // lastScan is replaced only by a non-empty result list. The callback below still fires
        // with a null or empty list and a timestamp of 0.
        if (resultsTimestamp > 0) {
            lastScan = new Pair<>(results, resultsTimestamp);
        }
        // callback
        if (listener != null) {
            listener.onWifiScan(results, resultsTimestamp);
        }
    }

    public Pair<List<ScanResult>, Long> getLastScan() {
        return this.lastScan;
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private long getScanTimestamp(List<ScanResult> results, long defaultValue) {
        // Wi-Fi results may have a relative timestamp (since Jellybean Mr1).
        // We use that timestamp so we can filter out values that are too old.
        long scanTimestamp = 0;
        if (results != null && results.size() > 0) {
            if (supportsScanTimestamps()) {
                // The value is microseconds since boot: turned into wall-clock ms, as the
                // fallback and the cache-age check use.
                scanTimestamp = System.currentTimeMillis() - (SystemClock.elapsedRealtime()
                    - TimeUnit.MICROSECONDS.toMillis(results.get(0).timestamp));
            }
            else {
                scanTimestamp = defaultValue;
            }
        }
        return scanTimestamp;
    }

    private boolean supportsScanTimestamps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
