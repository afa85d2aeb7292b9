package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * One location fix, with the samples gathered while it was current and their running centroid.
 */
public class FixSegment {
    private LocationFix fix;
    private GeoPoint centroid;
    private List<LocationSample> samples;

    public FixSegment(LocationFix fix) {
        setFix(fix);
    }

    /**
     * Replacing the fix also drops its samples and centroid.
     */
    public void setFix(LocationFix fix) {
        this.fix = fix;
        this.centroid = null;
        this.samples = new ArrayList<LocationSample>();
    }

    public FixSegment(LocationFix fix, Iterable<LocationSample> samples) {
        this(fix);
        for (LocationSample sample : samples) {
            addSample(sample);
        }
    }

    public static FixSegment fromProto(LocationProto.FixProto proto) {
        List<LocationSample> samples = new ArrayList<LocationSample>();
        for (LocationProto.SampleProto inSample : proto.getSamplesList()) {
            samples.add(LocationSample.fromProto(inSample));
        }
        return new FixSegment(LocationFix.fromProto(proto.getFix()), samples);
    }

    public LocationProto.FixProto toProto() {
        List<LocationProto.SampleProto> sampleList = new ArrayList<LocationProto.SampleProto>();
        for (LocationSample sample : samples) {
            sampleList.add(sample.toProto());
        }

        return LocationProto.FixProto.newBuilder()
                .setCentroid(getCentroid().toProto())
                .setFix(fix.toProto())
                .addAllSamples(sampleList)
                .build();
    }

    public void addSample(LocationSample sample) {
        GeoPoint sampleLoc = sample.getPosition();
        // The first sample's point becomes the centroid as is. Each later merge releases both the
        // previous centroid and the new sample's point, so the first point is released at the
        // second sample.
        if (centroid == null) {
            centroid = sampleLoc;
        } else {
            GeoPoint lastMean = centroid;
            centroid = centroid.merge(sampleLoc);
            lastMean.release();
            sampleLoc.release();
        }

        samples.add(sample);
    }

    public List<LocationSample> getSamples() {
        return samples;
    }

    public GeoPoint getCentroid() {
        // With no samples, (0, 0) is cached as the centroid, so toProto has one even for an empty
        // fix.
        if (centroid == null) {
            centroid = GeoPoint.of(0, 0);
        }
        return centroid;
    }

    public boolean isEmpty() {
        return samples.size() == 0;
    }

    public LocationFix getFix() {
        return fix;
    }
}
