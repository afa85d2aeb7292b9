package in.ubee.obfuscated;

/**
 * Told by ScanResultsReceiver that the Wi-Fi scan results are available.
 */
public interface ScanResultsListener {
    void onScanResultsAvailable();
}
