package in.ubee.private_;

import java.util.ArrayDeque;

/**
 * Keeps up to capacity released objects for reuse; obtain makes a new one when none is kept.
 */
public class ObjectPool<T> {

    private final PoolFactory factory;
    private final int capacity;
    private final ArrayDeque<T> free = new ArrayDeque<T>();

    public ObjectPool(PoolFactory factory, int capacity) {
        this.factory = factory;
        this.capacity = capacity;
    }

    @SuppressWarnings("unchecked")
    public synchronized T obtain() {
        T object = free.poll();
        return object != null ? object : (T) factory.newObject();
    }

    public synchronized void release(T object) {
        if (free.size() < capacity) {
            free.push(object);
        }
    }
}
