/*
 * Holds one pooled sensor sample: the Android sensor type, up to three float axis values, and a
 * timestamp that SensorCollector sets in seconds. obtain takes an instance from SensorReadingPool
 * without clearing it, and recycle returns it there for reuse.
 */
package in.ubee.private_;

public class SensorReading {

    private int sensorType;

    private float valueX;

    private float valueY;

    private float valueZ;

    private double timestamp;

    /**
     * Package-private; SensorReadingPool's factory creates instances through it.
     */
    SensorReading() {
        // Do nothing -- Object can be re-used.
    }

    public static SensorReading obtain() {
        return SensorReadingPool.getPool().obtain();
    }

    public void recycle() {
        SensorReadingPool.getPool().release(this);
    }

    public Vector3 toVector() {
        return Vector3.of(valueX, valueY, valueZ);
    }

    public float getValueX() {
        return valueX;
    }

    public void setValueX(float valueX) {
        this.valueX = valueX;
    }

    public float getValueY() {
        return valueY;
    }

    public void setValueY(float valueY) {
        this.valueY = valueY;
    }

    public float getValueZ() {
        return valueZ;
    }

    public void setValueZ(float valueZ) {
        this.valueZ = valueZ;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }
}
