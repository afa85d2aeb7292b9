package in.ubee.private_;

/**
 * Told by WifiScanReceiver that new scan results (or Wi-Fi switched off) are there to read.
 */
public interface ScanUpdateListener {
    void onScanUpdated();
}
