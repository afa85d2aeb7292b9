/*
 * Lazily creates the single ObjectPool that PooledPoint.obtain and recycle share, with a factory
 * that makes new PooledPoints.
 */
package in.ubee.private_;

/**
 * Pool that holds POINTs.
 */
final class PointPool {
	private static ObjectPool<PooledPoint> pool = null;

	static ObjectPool<PooledPoint> getPool() {
		if (pool == null) {
			initPool();
		}
		return pool;
	}

	static synchronized void initPool() {
		// Checked again under the class lock because getPool tests without one.
		if (pool != null)
			return;
		pool = new ObjectPool<PooledPoint>(new PoolFactory() {
			public PooledPoint newInstance() {
				return new PooledPoint();
			}

            @Override
            public Object newObject() {
                return newInstance();
            }
        }, 500);
    }
}
