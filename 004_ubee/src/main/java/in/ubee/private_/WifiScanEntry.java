package in.ubee.private_;

import android.net.wifi.ScanResult;

/**
 * One access point of a Wi-Fi scan.
 */
public class WifiScanEntry {

    private final ScanResult result;

    public WifiScanEntry(ScanResult result) {
        this.result = result;
    }

    public String getBssid() {
        return result.BSSID;
    }

    public String getSsid() {
        return result.SSID;
    }

    public String getCapabilities() {
        return result.capabilities;
    }

    public int getLevel() {
        return result.level;
    }
}
