/*
 * Receives the results of a finished Wi-Fi scan together with the scan's timestamp.
 */
package in.ubee.private_;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiScanCallback {
    void onWifiScan(List<ScanResult> results, long timestamp);
}
