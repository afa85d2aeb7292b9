package in.ubee.private_;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows the user to limit the execution rate of an event loop. The Throttle
 * provide an easy way to run periodic tasks that should not exceed a
 * configurable interval time.
 * 
 */
public final class Throttle {

  /**
   * The time interval, in milliseconds.
   */
  long intervalMillis;

  /**
   * Tracks the last time from where the throttle was set to false.
   */
  long lastTimestamp;

  /**
   * Used to check if there is already a thread waiting flag.
   */
  AtomicBoolean busy;

  /**
   * Create a new Throttle instance using the given time interval.
   * 
   * @param timeoutMillis The time interval in milliseconds.
   */
  public Throttle(long timeoutMillis) {
    this.intervalMillis = timeoutMillis;
    this.busy = new AtomicBoolean(false);
  }

  /**
   * Attempt to run the current thread. Returns true if the tasks
   * can run otherwise false.
   * 
   * @return True if the task can execute, otherwise false.
   */
  public boolean tryAcquire() {
    // The flag is taken before the time check, so only one thread at a time can pass.
    if (busy.compareAndSet(false, true)) {
      long currentTimestamp = System.currentTimeMillis();
      // The comparison is strictly greater: with a 1000 ms interval, exactly 1000 ms elapsed still
      // fails. lastTimestamp starts at 0, so the first call passes.
      if (currentTimestamp - lastTimestamp > intervalMillis) {
        // The throttle stays busy after returning true. The caller must call reset(), or every
        // later call returns false.
        return true;
      } else {
        // The interval has not elapsed yet, restore the throttle
        // into a non busy state
        busy.set(false);
      }
    }
    // The throttle is on and cannot process the current task.
    return false;
  }

  /**
   * Release the throttle and restart the interval from now.
   */
  public void reset() {
    busy.set(false);
    // The interval is measured from this release, not from when the task started.
    lastTimestamp = System.currentTimeMillis();
  }
}
