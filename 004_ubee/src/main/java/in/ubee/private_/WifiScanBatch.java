/*
 * Stores one Wi-Fi scan as a timestamp and an array of AccessPoint entries, built from scan
 * results or from a BatchProtos.ScanBatchProto and written back to that proto in array order.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiScanBatch {

    private final long timestamp;

    private final AccessPoint[] accessPoints;

    public WifiScanBatch(long timestamp, AccessPoint[] accessPoints) {
        this.timestamp = timestamp;
        // The array is stored as given, so the caller's later changes to it show in this batch.
        this.accessPoints = accessPoints;
    }

    public static WifiScanBatch fromScanResults(List<WifiScanEntry> scanResults, long timestamp) {
        AccessPoint[] accessPoints = new AccessPoint[scanResults.size()];
        int i = 0;
        for (WifiScanEntry result : scanResults) {
            accessPoints[i++] = AccessPoint.fromScanResult(result);
        }
        // AccessPoint.compareTo orders by MAC value, so batches built from scan results are sorted
        // by ascending BSSID; an empty list gives an empty array.
        Arrays.sort(accessPoints);
        return new WifiScanBatch(timestamp, accessPoints);
    }

    public static WifiScanBatch fromProto(BatchProtos.ScanBatchProto proto) {
        // Proto order is kept; no sort is applied here.
        AccessPoint[] accessPoints = new AccessPoint[proto.getApCount()];
        for (int i = 0; i < accessPoints.length; i++) {
            accessPoints[i] = AccessPoint.fromProto(proto.getAp(i));
        }
        return new WifiScanBatch(proto.getTimestamp(), accessPoints);
    }

    public BatchProtos.ScanBatchProto toProto() {
        List<BatchProtos.ApEntryProto> protos = new ArrayList<>(accessPoints.length);
        for (AccessPoint point : accessPoints) {
            protos.add(point.toProto());
        }
        return BatchProtos.ScanBatchProto.newBuilder()
            .setTimestamp(this.timestamp)
            .addAllAp(protos)
            .build();
    }

    @Override
    public String toString() {
        // Each access point follows on its own line as its MAC and level.
        StringBuilder builder = new StringBuilder("WifiScan with " + accessPoints.length + " apps in " + timestamp + " ms:\n");
        for (AccessPoint ap : accessPoints) {
            builder.append(ap.toString());
            builder.append('\n');
        }
        return builder.toString();
    }

}
