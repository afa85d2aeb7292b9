/*
 * Lazily creates one shared ObjectPool of SensorReading, whose factory makes new instances through
 * the package-private constructor.
 */
package in.ubee.private_;

final class SensorReadingPool {

    private static ObjectPool<SensorReading> pool = null;

    static ObjectPool<SensorReading> getPool() {
        // The unlocked check skips locking once the pool exists; initPool repeats it under its
        // lock so only one pool is built.
        if (pool == null) {
            initPool();
        }
        return pool;
    }

    synchronized static void initPool() {
        if (pool != null) {
            return;
        }
        pool = new ObjectPool<>(new PoolFactory() {
            public SensorReading create() {
                return new SensorReading();
            }

            @Override
            public Object newObject() {
                return create();
            }
        }, 500);
    }
}
