package in.ubee.private_;

/**
 * Makes the objects of an ObjectPool.
 */
public interface PoolFactory {
    Object newObject();
}
