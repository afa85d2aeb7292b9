/*
 * Forwards Wi-Fi broadcasts to a WifiScanListener: every scan-results broadcast, and state changes
 * only when Wi-Fi has become disabled.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiStateReceiver extends BroadcastReceiver {

    private final WifiScanListener listener;
    private final IntentFilter filter;

    public WifiStateReceiver(WifiScanListener listener) {
        this.listener = listener;
        this.filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    public IntentFilter getFilter() {
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only state-change intents carry EXTRA_WIFI_STATE; scan-results intents lack it and take
        // the else branch. Enabling, enabled and disabling states are ignored.
        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
            final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiScan();
            }
        } else {
            listener.onWifiScan();
        }
    }
}
