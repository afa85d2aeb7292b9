/*
 * Streams accelerometer, magnetometer, gyroscope and proximity readings from the Android
 * SensorManager to a SensorReadingListener. start creates a LooperThread and posts the listener
 * registration to it, so sensor callbacks arrive through that thread's handler; stop unregisters
 * them and quits the thread. The collector is also a Thread.UncaughtExceptionHandler passed to
 * that thread, and on an uncaught exception it forwards the crash to the LocationTracker and stops
 * collecting.
 */
package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorCollector implements SensorEventListener, Thread.UncaughtExceptionHandler {

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final Sensor gyroscope;
    private final Sensor proximitySensor;
    private final SensorReadingListener sink;
    private LocationTracker crashListener;

    /**
     * Volatile because the posted registration reads it on the worker thread while callers set it.
     */
    private volatile boolean started;

    private LooperThread worker;

    public SensorCollector(Context context, SensorReadingListener sink, LocationTracker crashListener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null for a sensor type the device lacks, so every later use
        // checks for null.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.sink = sink;
        this.started = false;
        this.crashListener = crashListener;
    }

    public void start() {

        started = true;
        // A new worker is created on each start; the collector itself is passed to it along with
        // the thread name.
        worker = new LooperThread("Ubee Sensor Event Manager", this);
        worker.start();
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Holding the collector's lock serializes this registration with the synchronized
                // stop, so a stop that runs first clears started and nothing is registered.
                synchronized (SensorCollector.this) {
                if (!started) {
                    return;
                }
                // register only the sensors present on the device
                if (accelerometer != null) {
                    sensorManager.registerListener(SensorCollector.this, accelerometer,
                        SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                }
                if (magnetometer != null) {
                    sensorManager.registerListener(SensorCollector.this, magnetometer,
                        SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                }
                if (gyroscope != null) {
                    sensorManager.registerListener(SensorCollector.this, gyroscope,
                        SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                }
                if (proximitySensor != null) {
                    // Proximity uses the normal delay, while the three motion sensors use the
                    // fastest rate.
                    sensorManager.registerListener(SensorCollector.this, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL, worker.getHandler());
                }
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }
        // Event timestamps are nanoseconds and are divided down to seconds as a double, so
        // 2500000000 becomes 2.5.
        double calibratedTs = event.timestamp * 1.0 / 1000000000;
        // The reading comes from SensorReadingPool and is handed to the sink without being
        // recycled here.
        SensorReading reading = SensorReading.obtain();
        reading.setSensorType(event.sensor.getType());
        reading.setTimestamp(calibratedTs);
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                reading.setValueX(event.values[0]);
                reading.setValueY(event.values[1]);
                reading.setValueZ(event.values[2]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                reading.setValueX(event.values[0]);
                reading.setValueY(event.values[1]);
                reading.setValueZ(event.values[2]);
                break;
            case Sensor.TYPE_GYROSCOPE:
                reading.setValueX(event.values[0]);
                reading.setValueY(event.values[1]);
                reading.setValueZ(event.values[2]);
                break;
            case Sensor.TYPE_PROXIMITY:
                // Proximity reports a single value, so only X is set.
                reading.setValueX(event.values[0]);
                break;
            default:
                break;
        }
        sink.onSensorReading(reading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Does nothing unless start has set started. It unregisters each present
     * sensor, then ends the worker looper.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }

        started = false;
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        if (magnetometer != null) {
            sensorManager.unregisterListener(this, magnetometer);
        }
        if (gyroscope != null) {
            sensorManager.unregisterListener(this, gyroscope);
        }
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        if (worker != null) {
            worker.quit();
        }
    }

    /*
        CRASH LISTENER
     */

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash reaches the LocationTracker before stop unregisters the sensors and quits the
        // worker.
        if (crashListener != null) {
            crashListener.uncaughtException(thread, ex);
        }
        stop();
    }

}
