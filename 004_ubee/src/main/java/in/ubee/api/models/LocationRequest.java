package in.ubee.api.models;

import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.api.profile.DeviceProfile;
import in.ubee.private_.LocationRequestProto;
import in.ubee.private_.WifiScanEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What one scan gathered (Wi-Fi access points, the device's location, its profile and address),
 * sent to the location endpoint as a LocationRequestProto.
 */
public class LocationRequest {

    private final long timestamp = System.currentTimeMillis();
    private List<ScanResult> scanResults = new ArrayList<ScanResult>();
    private long scanTimestamp;
    private Location location;
    private DeviceProfile deviceProfile;
    private GeocodedAddress address;
    private String token;

    public void setWifiScan(List<ScanResult> results, long scanTimestamp) {
        this.scanResults = new ArrayList<ScanResult>(results);
        this.scanTimestamp = scanTimestamp;
    }

    public void setGpsLocation(Location location) {
        this.location = location;
    }

    public void setDeviceProfile(DeviceProfile deviceProfile) {
        this.deviceProfile = deviceProfile;
    }

    public void setAddress(GeocodedAddress address) {
        this.address = address;
    }

    public GeocodedAddress getAddress() {
        return address;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** When the request was made (wall-clock ms). */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasScanResults() {
        return !scanResults.isEmpty();
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    /** The Wi-Fi results as crowdsourcing reads them. */
    public List<WifiScanEntry> getReadings() {
        List<WifiScanEntry> readings = new ArrayList<WifiScanEntry>(scanResults.size());
        for (ScanResult result : scanResults) {
            readings.add(new WifiScanEntry(result));
        }
        return readings;
    }

    /** When the Wi-Fi results were scanned. */
    public long getWifiScan() {
        return scanTimestamp;
    }

    /** A request with Wi-Fi results. */
    public boolean isValid() {
        return hasScanResults();
    }

    /** Only the server can locate a scan or a device location. */
    public boolean requiresServer() {
        return hasScanResults() || hasLocation();
    }

    public LocationRequestProto.Builder toProto() {
        LocationRequestProto.Builder builder = LocationRequestProto.newBuilder()
            .setTimestamp(timestamp)
            .setScanTimestamp(scanTimestamp);
        if (token != null) {
            builder.setToken(token);
        }
        for (ScanResult result : scanResults) {
            LocationRequestProto.WifiReading.Builder reading = LocationRequestProto.WifiReading.newBuilder()
                .setLevel(result.level)
                .setFrequency(result.frequency);
            if (result.BSSID != null) {
                reading.setBssid(result.BSSID);
            }
            if (result.SSID != null) {
                reading.setSsid(result.SSID);
            }
            builder.addWifi(reading);
        }
        if (location != null) {
            LocationRequestProto.GpsFix.Builder gps = LocationRequestProto.GpsFix.newBuilder()
                .setLatitude(location.getLatitude())
                .setLongitude(location.getLongitude())
                .setAccuracy(location.getAccuracy())
                .setAltitude(location.getAltitude())
                .setSpeed(location.getSpeed())
                .setTime(location.getTime());
            if (location.getProvider() != null) {
                gps.setProvider(location.getProvider());
            }
            builder.setGps(gps);
        }
        if (deviceProfile != null) {
            builder.setDevice(deviceProfile.toMessage());
        }
        if (address != null) {
            LocationRequestProto.Address.Builder proto = LocationRequestProto.Address.newBuilder();
            if (address.getCountry() != null) {
                proto.setCountry(address.getCountry());
            }
            if (address.getState() != null) {
                proto.setState(address.getState());
            }
            if (address.getCity() != null) {
                proto.setCity(address.getCity());
            }
            if (address.getStreet() != null) {
                proto.setStreet(address.getStreet());
            }
            builder.setAddress(proto);
        }
        return builder;
    }

    /** The same scan and the same device location. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LocationRequest)) {
            return false;
        }
        LocationRequest that = (LocationRequest) other;
        return scanTimestamp == that.scanTimestamp && scanResults.size() == that.scanResults.size()
            && (location == null ? that.location == null
                : that.location != null && location.getTime() == that.location.getTime()
                    && location.getLatitude() == that.location.getLatitude()
                    && location.getLongitude() == that.location.getLongitude());
    }

    @Override
    public int hashCode() {
        return (int) (scanTimestamp ^ (scanTimestamp >>> 32)) * 31 + scanResults.size();
    }
}
