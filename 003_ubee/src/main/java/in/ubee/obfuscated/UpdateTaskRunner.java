/*
 * Starts a ConfigUpdateTask thread for a tag unless a thread started under that tag is still
 * alive; CachedModel passes its storage key as the tag.
 */
package in.ubee.obfuscated;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class UpdateTaskRunner {
 
  private static HashMap<String, WeakReference<Thread>> runningThreads = new HashMap();
 

  public static void startUpdate(Context context, String tag, CachedModel model) {
    if (!isRunning(tag)) {
      ConfigUpdateTask task = new ConfigUpdateTask(context,model);
      Thread thread = new Thread(task);
      // The weak reference keeps the map from holding finished threads alive; a cleared or dead
      // entry counts as not running and is overwritten.
      runningThreads.put(tag, new WeakReference(thread));
      thread.start();
    }
  }

  private static boolean isRunning(String tag) {
    WeakReference ref = (WeakReference)runningThreads.get(tag);
    if (ref != null) {
      Thread thread = (Thread)ref.get();
      return (thread != null) && (thread.isAlive());
    }
    return false;
  }
}
