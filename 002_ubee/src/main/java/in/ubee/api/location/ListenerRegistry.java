package in.ubee.api.location;

import android.content.Context;

import in.ubee.private_.ThreadUtils;
import in.ubee.private_.LocationRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one kind and subscribes itself to the LocationRouter as a single
 * subscriber on their behalf.
 */
public abstract class ListenerRegistry<T> implements LocationSubscriber {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Context context;

    public ListenerRegistry(Context context) {
        this.context = context;
    }

    /**
     * Registers a location listener.
     *
     * @param context  operation context
     * @param listener listener to be registered
     * @see #removeListener(Object)
     */
    public void addListener(Context context, final T listener) {
        // Adding a listener that is already present does nothing. Each new listener registers this
        // registry with the router in ACTIVE mode. The router is looked up with the constructor's
        // context, not the context passed here.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (!listeners.contains(listener)) {
                        listeners.add(listener);
                        LocationRouter.getInstance(ListenerRegistry.this.context).addListener(ListenerRegistry.this, LocationRouter.ListenerMode.ACTIVE);
                    }
                }
            }
        });
    }

    /**
     * Unregisters a location listener.
     *
     * @param listener listener to be unregistered
     * @see #addListener(Context, Object)
     */
    public void removeListener(final T listener) {
        // Removal runs on the main thread, so a caller iterating the list does not see it change
        // underneath. Removing the last listener unregisters the whole registry from the router.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (listeners.contains(listener)) {
                        listeners.remove(listener);
                        if (listeners.isEmpty()) {
                            LocationRouter.getInstance(context).removeListener(ListenerRegistry.this);
                        }
                    }
                }
            }
        });
    }

    protected List<T> getListeners() {
        // Returns the live list, not a copy.
        return listeners;
    }
}
