/*
 * Runs doWork on a background thread and lets subclasses post results to the main thread through a
 * Handler; cancel only sets a flag and calls onCancel, so doWork must check isCancelled to stop
 * early.
 */
package in.ubee.private_;

import android.os.Handler;
import android.os.Looper;

/**
 * Executes a long running task on a background thread.
 * 
 */
public abstract class BackgroundTask {
  private boolean started;
  /**
   * Volatile so the thread running doWork sees a cancel made from another thread.
   */
  private volatile boolean cancelled;
  private Handler handler;
  
  public BackgroundTask()  {
    this.handler = new Handler(Looper.getMainLooper());
  }
  
  public final void start() {
    started = true;
    ThreadUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        doWork();
      }
    });
  }
  
  public final void cancel() {
    cancelled = true;
    onCancel();
  }
  
  public abstract void doWork();
  
  protected void onCancel() {}
  
  protected void postToMain(Runnable runnable) {
    this.handler.post(runnable);
  }
  
  public boolean isCancelled() {
    return cancelled;
  }
}
