/*
 * Callback for Wi-Fi scan results with a wall-clock timestamp in milliseconds, 0 when none could
 * be derived.
 */
package in.ubee.private_;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanResultListener {
    void onWifiScanResult(List<ScanResult> results, long timestamp);
}
