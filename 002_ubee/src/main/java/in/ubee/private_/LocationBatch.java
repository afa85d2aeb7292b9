/*
 * One log record: trace segments and access-point records, converted to and from
 * LocationBatchProto. LogStore appends one record per write to the same file. Appended protobuf
 * messages parse back as one message with their repeated lists joined, which lets a whole file be
 * read as a single batch.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

public class LocationBatch {
    private final List<TraceSegment> segments = new ArrayList<TraceSegment>();
    private final List<ApRecord> wifiInfos = new ArrayList<ApRecord>();

    public static LocationBatch fromProto(LocationProto.LocationBatchProto proto) {
        LocationBatch out = new LocationBatch();
        for (LocationProto.SegmentProto inSeg : proto.getSegmentsList()) {
            out.addSegment(TraceSegment.fromProto(inSeg));
        }
        for (RecordProtos.RecordProto wifiProto : proto.getWifiInfosList()) {
            out.addWifiInfo(ApRecord.fromProto(wifiProto));
        }
        return out;
    }

    public LocationProto.LocationBatchProto toProto() {
        List<LocationProto.SegmentProto> segmentList = new ArrayList<LocationProto.SegmentProto>();
        for (TraceSegment segment : segments) {
            segmentList.add(segment.toProto());
        }

        List<RecordProtos.RecordProto> wifiList = new ArrayList<RecordProtos.RecordProto>();
        for (ApRecord wifiInfo : wifiInfos) {
            wifiList.add(wifiInfo.toProto());
        }

        return LocationProto.LocationBatchProto.newBuilder()
                .addAllSegments(segmentList)
                .addAllWifiInfos(wifiList)
                .build();
    }

    public void addSegment(TraceSegment segment) {
        segments.add(segment);
    }

    public void addWifiInfo(ApRecord wifiInfo) {
        wifiInfos.add(wifiInfo);
    }

    /**
     * Returns the live list; LogStore checks it for emptiness before writing.
     */
    public List<ApRecord> getWifiInfos() {
        return wifiInfos;
    }
}
