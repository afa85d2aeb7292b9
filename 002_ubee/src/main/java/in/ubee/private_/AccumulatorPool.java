/*
 * Lazily creates the single ObjectPool that Accumulator.obtain and recycle share, with a factory
 * that makes new Accumulator instances on demand.
 */
package in.ubee.private_;

final class AccumulatorPool {
    private static ObjectPool<Accumulator> pool = null;

    static ObjectPool<Accumulator> getPool() {
        if (pool == null) {
            initPool();
        }
        return pool;
    }

    static synchronized void initPool() {
        // getPool tests pool without a lock, so two threads can both get here; this check under
        // the class lock stops the second from replacing the pool.
        if (pool != null) {
            return;
        }

        pool = new ObjectPool<Accumulator>(new PoolFactory() {
            public Accumulator newInstance() {
                return new Accumulator();
            }

            @Override
            public Object newObject() {
                return newInstance();
            }
        }, 200);
    }
}
