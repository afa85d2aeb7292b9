package in.ubee.obfuscated;

import android.net.wifi.ScanResult;

/**
 * One access point of a Wi-Fi scan, as sent to the locate endpoint.
 */
public class WifiMeasure extends JsonModel {

    private static final long serialVersionUID = 1L;

    @ConfigKey(value = "bssid")
    private String bssid;

    @ConfigKey(value = "ssid")
    private String ssid;

    @ConfigKey(value = "level")
    private int level;

    @ConfigKey(value = "frequency")
    private int frequency;

    public WifiMeasure() {
    }

    public WifiMeasure(ScanResult result) {
        bssid = result.BSSID;
        ssid = result.SSID;
        level = result.level;
        frequency = result.frequency;
    }
}
