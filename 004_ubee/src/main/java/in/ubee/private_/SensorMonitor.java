package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import in.ubee.api.models.LocationFix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the device's movement from its sensors (through SensorCollector): the heading from the
 * accelerometer's gravity and the magnetometer, and a step from each peak of the acceleration.
 * Each step is told to the listeners as a MovementEvent of one step length along the heading.
 */
public class SensorMonitor implements SensorReadingListener {

    private static final double STEP_LENGTH_M = 0.7;
    private static final double STEP_PEAK = 11.0;
    private static final double STEP_RESET = 9.5;
    private static final double MIN_STEP_INTERVAL_S = 0.3;

    private final SensorCollector collector;
    private final List<LocationUpdateListener> listeners = new CopyOnWriteArrayList<LocationUpdateListener>();
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private boolean inStep;
    private double lastStepTime = -MIN_STEP_INTERVAL_S;
    private volatile double heading;
    private Displacement position = new Displacement(0, 0);
    private volatile boolean running;

    public SensorMonitor(LocationTracker tracker, Context context) {
        collector = new SensorCollector(context, this, tracker);
    }

    public synchronized void start(LocationFix fix) {
        if (!running) {
            running = true;
            collector.start();
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            collector.stop();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void addListener(LocationUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationUpdateListener listener) {
        listeners.remove(listener);
    }

    /** The device's heading in radians, clockwise from north. */
    public double getHeading() {
        return heading;
    }

    @Override
    public void onSensorReading(SensorReading reading) {
        try {
            if (reading.getSensorType() == Sensor.TYPE_ACCELEROMETER) {
                // Gravity is the accelerometer's low-passed part.
                gravity[0] = hasGravity ? 0.8f * gravity[0] + 0.2f * reading.getValueX() : reading.getValueX();
                gravity[1] = hasGravity ? 0.8f * gravity[1] + 0.2f * reading.getValueY() : reading.getValueY();
                gravity[2] = hasGravity ? 0.8f * gravity[2] + 0.2f * reading.getValueZ() : reading.getValueZ();
                hasGravity = true;
                onAcceleration(reading);
            } else if (reading.getSensorType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = reading.getValueX();
                geomagnetic[1] = reading.getValueY();
                geomagnetic[2] = reading.getValueZ();
                hasGeomagnetic = true;
            } else {
                // Other sensors leave gravity and the magnetic field, and so the heading, as they are.
                return;
            }
            if (hasGravity && hasGeomagnetic) {
                if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                    heading = SensorManager.getOrientation(rotation, orientation)[0];
                }
            }
        } finally {
            reading.recycle();
        }
    }

    private void onAcceleration(SensorReading reading) {
        double magnitude = Math.sqrt(reading.getValueX() * reading.getValueX()
            + reading.getValueY() * reading.getValueY() + reading.getValueZ() * reading.getValueZ());
        if (!inStep && magnitude > STEP_PEAK && reading.getTimestamp() - lastStepTime >= MIN_STEP_INTERVAL_S) {
            inStep = true;
            lastStepTime = reading.getTimestamp();
            Displacement step = new Displacement(STEP_LENGTH_M * Math.sin(heading), STEP_LENGTH_M * Math.cos(heading));
            position = new Displacement(position.getX() + step.getX(), position.getY() + step.getY());
            MovementEvent event = new MovementEvent(step, position, System.currentTimeMillis());
            for (LocationUpdateListener listener : listeners) {
                listener.onPositionUpdate(event);
            }
        } else if (inStep && magnitude < STEP_RESET) {
            inStep = false;
        }
    }
}
