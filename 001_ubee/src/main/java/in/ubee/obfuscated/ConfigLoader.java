/*
 * Starts config fetches on new threads, at most one live thread per tag. A tag whose last thread
 * has finished, or is no longer referenced, can start again, and its map entry is replaced.
 */
package in.ubee.obfuscated;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ConfigLoader {

    /**
     * Maps each tag to its latest fetch thread. The weak reference lets the map drop threads that
     * are no longer referenced.
     */
    static private HashMap<String, WeakReference<Thread>> runningFetches =
            new HashMap<String, WeakReference<Thread>>();

    static public void startFetch(Context context, String tag, RemoteConfig config) {
        if (!isRunning(tag)) {
            ConfigFetchTask task = new ConfigFetchTask(context, config);
            Thread thread = new Thread(task);
            runningFetches.put(tag, new WeakReference<Thread>(thread));
            thread.start();
        }
    }

    static private boolean isRunning(String tag) {
        WeakReference<Thread> threadRef = runningFetches.get(tag);
        if (threadRef != null) {
            Thread thread = threadRef.get();
            if (thread != null && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
