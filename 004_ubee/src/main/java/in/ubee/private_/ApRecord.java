/*
 * Holds one access-point sighting (BSSID, SSID, capabilities, signal level and timestamp) as a
 * mutable record that can be refilled in place and converted to and from RecordProtos.RecordProto.
 * The BSSID is kept as a long and only turned into text when it is written out.
 */
package in.ubee.private_;

public class ApRecord {

    /**
     * The BSSID encoded as a long.
     */
    private long bssid;

    private String ssid;

    private String capabilities;

    private int level;

    private long timestamp;

    public ApRecord(long bssid, String ssid, String capabilities, int level, long timestamp) {
        assign(bssid, ssid, capabilities, level, timestamp);
    }

    public ApRecord(WifiScanEntry scanResultWrapper, long timestamp) {
        assignFrom(scanResultWrapper, timestamp);
    }

    public static ApRecord fromProto(RecordProtos.RecordProto proto) {
        // The proto carries the BSSID as text; parseMac packs it into a long and yields 0 for a
        // string shorter than six characters.
        long bssid = AccessPoint.MacAddress.parseMac(proto.getBssid());
        return new ApRecord(bssid, proto.getSsid(), proto.getCapabilities(), proto.getLevel(), proto.getTimestamp());
    }

    public RecordProtos.RecordProto toProto() {
        // Formatting back always gives uppercase colon-separated pairs, so a BSSID read as
        // "aa:bb:cc:dd:ee:ff" is written as "AA:BB:CC:DD:EE:FF".
        return RecordProtos.RecordProto.newBuilder()
            .setBssid(getBssidString())
            .setSsid(this.ssid)
            .setCapabilities(this.capabilities)
            .setLevel(this.level)
            .setTimestamp(this.timestamp)
            .build();
    }

    public void assign(long bssid, String ssid, String capabilities, int level, long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.capabilities = capabilities;
        this.level = level;
        this.timestamp = timestamp;
    }

    /**
     * Overwrites every field, so a record reused for a new scan entry keeps nothing from before.
     */
    public void assignFrom(WifiScanEntry entry, long timestamp) {
        assign(AccessPoint.MacAddress.parseMac(entry.getBssid()), entry.getSsid(), entry.getCapabilities(),
            entry.getLevel(), timestamp);
    }

    public String getBssidString() {
        return AccessPoint.MacAddress.formatMac(this.bssid);
    }

    public long getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return getBssidString() + ": " + getSsid();
    }
}
