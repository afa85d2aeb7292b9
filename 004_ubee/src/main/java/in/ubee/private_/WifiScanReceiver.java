/*
 * Listens for Wi-Fi scan-result and Wi-Fi state broadcasts, and tells a ScanUpdateListener when
 * scan results may be read, including when Wi-Fi is turned off.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiScanReceiver extends BroadcastReceiver {

    private final IntentFilter filter;
    private final ScanUpdateListener scanListener;

    public WifiScanReceiver(ScanUpdateListener listener) {
        scanListener = listener;
        filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    public IntentFilter getFilter() {
        return this.filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle all the intent broadcast actions.
        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
            // Reached for the state-change broadcast, which carries EXTRA_WIFI_STATE; only the
            // disabled state triggers a callback, and other transitions are ignored.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                scanListener.onScanUpdated();
            }
        }
        else {
            // Any broadcast without that extra, such as scan results being available, always
            // notifies.
            scanListener.onScanUpdated();
        }
    }
}
