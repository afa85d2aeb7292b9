package in.ubee.private_;

/**
 * A movement of the device found by SensorMonitor: its offset in meters (x east, y north), the
 * position it reached since the sensors started and when it ended. Crowdsourcing logs it as a
 * sample of the walk.
 */
public class MovementEvent {

    private final Displacement offset;
    private final Displacement position;
    private final long timestamp;

    public MovementEvent(Displacement offset, Displacement position, long timestamp) {
        this.offset = offset;
        this.position = position;
        this.timestamp = timestamp;
    }

    public static MovementEvent fromProto(LocationProto.SampleProto proto) {
        return new MovementEvent(Displacement.fromProto(proto.getOffset()), Displacement.fromProto(proto.getPosition()),
            proto.getTimestamp());
    }

    public LocationProto.SampleProto toProto() {
        return LocationProto.SampleProto.newBuilder().setOffset(offset.toProto()).setPosition(position.toProto())
            .setTimestamp(timestamp).build();
    }

    public Displacement getOffset() {
        return offset;
    }

    /** A pooled copy of the position reached, for the caller to release. */
    public Displacement getPosition() {
        return Displacement.of(position.getX(), position.getY());
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** When the movement ended, in seconds. */
    public double getEndTime() {
        return timestamp / 1000.0;
    }

    public boolean isValid() {
        return !Double.isNaN(offset.getMagnitude()) && !Double.isInfinite(offset.getMagnitude());
    }
}
