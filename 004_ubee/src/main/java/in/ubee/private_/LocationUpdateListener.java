package in.ubee.private_;

/**
 * Told of each movement that SensorMonitor finds.
 */
public interface LocationUpdateListener {
    void onPositionUpdate(MovementEvent event);
}
