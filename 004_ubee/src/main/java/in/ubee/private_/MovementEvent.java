package in.ubee.private_;

/**
 * A movement of the device found by SensorMonitor: its offset in meters (x east, y north) and
 * when it ended.
 */
public class MovementEvent {

    private final Displacement offset;
    private final long timestamp;

    public MovementEvent(Displacement offset, long timestamp) {
        this.offset = offset;
        this.timestamp = timestamp;
    }

    public Displacement getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
