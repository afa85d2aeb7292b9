/*
 * Ordered list of FixSegments for one retail ID, with optional coordinates held as NaN when
 * absent. CrowdSourcer feeds it scans through addFix and movement samples through addSample while
 * collecting. It then builds filtered copies with addSegment and addFix before writing them as
 * SegmentProto. The open flag decides whether the next fix replaces the last sample-less entry or
 * is appended.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TraceSegment {
    private final LinkedList<FixSegment> segments = new LinkedList<FixSegment>();
    private final String retailId;
    /**
     * True when the next fix should overwrite the last entry's fix instead of adding one.
     */
    private boolean open;
    private float latitude;
    private float longitude;

    public TraceSegment(String retailId) {
        this.retailId = retailId;
        this.open = true;
        latitude = Float.NaN;
        longitude = Float.NaN;
    }

    public TraceSegment(String retailId, float latitude, float longitude) {
        this(retailId);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static TraceSegment fromProto(LocationProto.SegmentProto proto) {
        TraceSegment out = new TraceSegment(proto.getRetailId());
        if (proto.hasLatitude() && proto.hasLongitude()) {
            out.setLatitude(proto.getLatitude());
            out.setLongitude(proto.getLongitude());
        }
        for (LocationProto.FixProto f : proto.getFixesList()) {
            out.addSegment(FixSegment.fromProto(f));
        }
        return out;
    }

    public LocationProto.SegmentProto toProto() {
        List<LocationProto.FixProto> fixList = new ArrayList<LocationProto.FixProto>();
        for (FixSegment fix : this.segments) {
            fixList.add(fix.toProto());
        }
        LocationProto.SegmentProto.Builder builder = LocationProto.SegmentProto.newBuilder()
                .addAllFixes(fixList)
                .setRetailId(retailId);
        // Coordinates are written only when both are present; fromProto reads them back under the
        // same rule.
        if (hasLatitude() && hasLongitude()) {
            builder.setLatitude(latitude).setLongitude(longitude);
        }
        return builder.build();
    }

    public void addSegment(FixSegment segment) {
        // Matches addFix: open only when this makes two sample-less entries in a row.
        open = segment.isEmpty() && !segments.isEmpty() && segments.getLast().isEmpty();
        segments.add(segment);
    }

    public void addSample(MovementEvent sample) {
        // Samples arriving before any fix are dropped.
        if (segments.isEmpty()) {
            return;
        }
        open = false;
        segments.getLast().addSample(sample);
    }

    public LinkedList<FixSegment> getSegments() {
        return segments;
    }

    public String getRetailId() {
        return retailId;
    }

    public boolean hasLatitude() {
        return !Float.isNaN(latitude);
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public boolean hasLongitude() {
        return !Float.isNaN(longitude);
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void addFix(WifiScanBatch fix) {
        // Before the first sample, each new fix replaces the only entry. Trace: fix A then sample
        // s gives [A+s]; fix B appends [A+s, B]; fix C finds B empty, appends and opens, [A+s, B,
        // C]; fix D then replaces C. So after samples, at most two sample-less fixes are kept: the
        // first and the latest.
        if (open) {
            if (segments.isEmpty()) {
                segments.add(new FixSegment(fix));
            } else {
                segments.getLast().setFix(fix);
            }
        } else {
            if (!segments.isEmpty() && segments.getLast().isEmpty()) {
                open = true;
            }
            segments.add(new FixSegment(fix));
        }
    }
}
