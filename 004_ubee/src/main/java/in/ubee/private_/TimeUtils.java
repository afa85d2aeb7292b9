/*
 * Time helpers: the current wall-clock hour of day, and an interval check on the time since boot.
 */
package in.ubee.private_;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {

  /**
   * @return the current hour
   */
  public static int currentHour() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());

    return cal.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * A zero start counts as elapsed, so an interval that was never started passes at once.
   * Otherwise the elapsedRealtime difference is compared with the interval.
   */
  public static boolean isIntervalElapsed(long startTime, long interval) {
    return startTime == 0 || SystemClock.elapsedRealtime() - startTime >= interval;
  }
}
