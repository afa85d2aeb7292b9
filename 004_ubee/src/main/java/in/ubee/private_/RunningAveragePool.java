/*
 * Lazily creates one shared ObjectPool of RunningAverage, whose factory makes new instances
 * through the package-private constructor.
 */
package in.ubee.private_;

final class RunningAveragePool {

    private static ObjectPool<RunningAverage> pool = null;

    static ObjectPool<RunningAverage> getPool() {
        // The unlocked null check skips locking once the pool exists; initPool checks again under
        // its lock so only one pool is built.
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
            public RunningAverage create() {
                return new RunningAverage();
            }

            @Override
            public Object newObject() {
                return create();
            }
        }, 200);
    }
}
