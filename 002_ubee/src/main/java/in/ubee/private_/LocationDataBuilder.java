package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import in.ubee.api.SdkConfig;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationUpdate;
import in.ubee.api.models.SourceStatus;
import in.ubee.api.profile.DeviceProfile;

public final class LocationDataBuilder {

    private static final String tag = LogHelper.tagFor(LocationDataBuilder.class);

    private LocationDataBuilder() { }

    /**
     * Add the collected Wifi information to the location data instance.
     */
    public static void addWifiData(LocationUpdate lu, LocationData ld, List<ScanResult> scanResults, boolean enabled) {
        // add state for the WIFI source
        final SourceStatus ls2 = new SourceStatus(SourceStatus.Type.WIFI);
        if (enabled && scanResults != null && scanResults.size() > 0) {
            ls2.setActive(true);

            // Add the WIFI scan result to the location data instance
            ld.setScanResults(scanResults, System.currentTimeMillis());
        } else {
            ls2.setActive(false);
        }

        lu.addStatus(ls2);
    }

    /**
     * Add the collected location information to the location data instance.
     */
    public static void addGpsData(LocationUpdate lu, LocationData ld, Location lastLocation) {
        // add the location to the Location Data
        final SourceStatus ls = new SourceStatus(SourceStatus.Type.GPS);
        if (lastLocation != null) {
            ld.setLocation(lastLocation);
            ls.setActive(true);
        } else {
            ls.setActive(false);
        }

        // add GPS state
        lu.addStatus(ls);
    }

    /**
     * Add the collected profile information to the location data instance.
     */
    public static void addProfileData(Context context, LocationData ld) {
        // set Current Device Profile
        ld.setProfile(DeviceProfile.fromContext(context));
    }

    /**
     * Logs the state of the data being sent.
     */
    public static void logData(LocationData locationData) {
        if (SdkConfig.locationDebug) {
            String wifiCont = "false";
            if (locationData.hasScanResults()) {
                wifiCont = locationData.getScanResults().size() + "";
            }

            String gpsCont = locationData.hasLocation() + "";
            String msg = String.format(Locale.US, "New LocationData received with GPS(%s) and WIFI(%s) ", gpsCont, wifiCont);
            Log.i(tag, msg);
        }
    }
}
