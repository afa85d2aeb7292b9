/*
 * Receives each SensorReading that SensorCollector produces, on the collector's worker thread.
 */
package in.ubee.private_;

public interface SensorReadingListener {

    void onSensorReading(SensorReading reading);
}
