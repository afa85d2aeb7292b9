/*
 * Holds one wifi fix with the movement samples recorded after it and a running centroid of their
 * positions, and converts to and from FixProto for the logs.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

public class FixSegment {
    private WifiScanBatch fix;
    private Displacement centroid;
    private List<MovementEvent> samples;

    public FixSegment(WifiScanBatch fix) {
        setFix(fix);
    }

    /**
     * Replacing the fix also discards the samples and centroid; TraceSegment uses this to swap the
     * fix of a sample-less last segment.
     */
    public void setFix(WifiScanBatch fix) {
        this.fix = fix;
        this.centroid = null;
        this.samples = new ArrayList<MovementEvent>();
    }

    public FixSegment(WifiScanBatch fix, Iterable<MovementEvent> samples) {
        this(fix);
        for (MovementEvent sample : samples) {
            addSample(sample);
        }
    }

    /**
     * The stored centroid is not read back; re-adding each sample rebuilds it.
     */
    public static FixSegment fromProto(LocationProto.FixProto proto) {
        List<MovementEvent> samples = new ArrayList<MovementEvent>();
        for (LocationProto.SampleProto inSample : proto.getSamplesList()) {
            samples.add(MovementEvent.fromProto(inSample));
        }
        return new FixSegment(WifiScanBatch.fromProto(proto.getFix()), samples);
    }

    public LocationProto.FixProto toProto() {
        List<LocationProto.SampleProto> sampleList = new ArrayList<LocationProto.SampleProto>();
        for (MovementEvent sample : samples) {
            sampleList.add(sample.toProto());
        }

        return LocationProto.FixProto.newBuilder()
                .setCentroid(getCentroid().toProto())
                .setFix(fix.toProto())
                .addAllSamples(sampleList)
                .build();
    }

    public void addSample(MovementEvent sample) {
        Displacement sampleLoc = sample.getPosition();
        // The first sample's position becomes the centroid itself. After that, each position is
        // merged in, and both the old centroid and the merged position are released.
        if (centroid == null) {
            centroid = sampleLoc;
        } else {
            Displacement lastMean = centroid;
            centroid = centroid.merge(sampleLoc);
            lastMean.release();
            sampleLoc.release();
        }

        samples.add(sample);
    }

    public List<MovementEvent> getSamples() {
        return samples;
    }

    public Displacement getCentroid() {
        // With no samples, (0, 0) is returned as the centroid without being kept, so toProto has
        // one even for an empty fix.
        if (centroid == null) {
            return Displacement.of(0, 0);
        }
        return centroid;
    }

    /**
     * Counts samples only; the fix is not considered.
     */
    public boolean isEmpty() {
        return samples.size() == 0;
    }

    public WifiScanBatch getFix() {
        return fix;
    }
}
