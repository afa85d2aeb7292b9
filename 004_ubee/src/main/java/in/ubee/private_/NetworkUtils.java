package in.ubee.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Returns null when no network is active, so callers must handle null.
    return conn.getActiveNetworkInfo();
  }

  /**
   * True when a network is connected (or connecting).
   */
  public static boolean isConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.isConnectedOrConnecting();
  }

  /**
   * True when the active network is Wi-Fi and connected.
   */
  public static boolean isWifiConnected(Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
  }
}
