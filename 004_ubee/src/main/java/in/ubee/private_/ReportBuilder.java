/*
 * Static helpers that copy scan output into a LocationRequest and record one LocationMetadata
 * entry per source in a LocationReport; ScanController calls them in turn to build each scan
 * result.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Pair;

import in.ubee.api.models.LocationMetadata;
import in.ubee.api.models.LocationMetadata.LocationSourceType;
import in.ubee.api.models.LocationReport;
import in.ubee.api.models.LocationRequest;
import in.ubee.api.profile.DeviceProfile;

import java.util.List;

public final class ReportBuilder {

    private static final String TAG = LogTags.tagFor(ReportBuilder.class);

    private ReportBuilder() {}

    public static void addWifiData(LocationReport report,
        LocationRequest request, Pair<List<ScanResult>, Long> wifiData, boolean enabled) {

        LocationMetadata wifiMeta = new LocationMetadata(LocationSourceType.WIFI);
        // Success reflects whether Wi-Fi is enabled, not whether scan results exist.
        wifiMeta.setSuccess(enabled);

        if (wifiData != null) {
            List<ScanResult> results = wifiData.first;
            Long scanTimestamp = wifiData.second;

            // The scan is copied only when it has at least one result and a timestamp.
            if (results != null && !results.isEmpty() && scanTimestamp != null) {
                request.setWifiScan(results, scanTimestamp);
            }
        }

        report.addMetadata(wifiMeta);
    }

    public static void addGpsData(LocationReport report,
        LocationRequest request, Location location) {

        LocationMetadata gpsMeta = new LocationMetadata(LocationSourceType.GPS);

        // Success means a location was available to attach.
        if (location != null) {
            request.setGpsLocation(location);
            gpsMeta.setSuccess(true);
        } else {
            gpsMeta.setSuccess(false);
        }

        report.addMetadata(gpsMeta);
    }

    public static void addProfile(Context context, LocationRequest request) {
        request.setDeviceProfile(DeviceProfile.from(context));
    }

    public static void addEmptyReport(LocationRequest request) {}
}
