package in.ubee.obfuscated;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import java.net.InetAddress;

/**
 * What the SDK reads about the host app and the device: manifest meta-data, the Wi-Fi MAC,
 * host and app names and a device description for log lines.
 */
public final class AppMetadata {

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && metaData.get(key) != null ? String.valueOf(metaData.get(key)) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getUserMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }

    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    public static String getAppName() {
        AppState state = AppState.getInstance();
        return state != null ? state.getContext().getPackageName() : "";
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT;
    }
}
