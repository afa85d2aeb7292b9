/*
 * Builds the broadcast PendingIntents that deliver geofencing events to AdReceiver, and sets or
 * cancels wake-up alarms with them. Transition, expiration, sleep and polling each get their own
 * action string and request code, 0 to 3, so the system keeps them as separate PendingIntents. The
 * is…Scheduled checks rebuild the matching intent with FLAG_NO_CREATE, which yields the existing
 * PendingIntent or null. The cancel methods use these checks to avoid creating an intent only to
 * cancel it.
 */
package in.ubee.api.ads.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import in.ubee.api.ads.AdReceiver;
import in.ubee.private_.LogTags;

public class GeofenceIntents {

  @SuppressWarnings("unused")
  private static final String ALARM_LOG_TAG = LogTags.tagFor(GeofenceIntents.class);

  /**
   * Only static helpers; the class is never instantiated.
   */
  private GeofenceIntents() {
  }

  public static PendingIntent getTransitionIntent(Context context) {
    return createBroadcast(context, "inlocomedia_oeuxanuioeaogiatohexmxqjng", 0, null, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static PendingIntent getExpirationIntent(Context context) {
    return createBroadcast(context, "inlocomedia_qxbkneuicgkethkxenokxe", 1, null, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Because of FLAG_UPDATE_CURRENT, the given extras replace those of an earlier sleep intent.
   * Extras do not take part in PendingIntent matching, so the null-bundle lookups in cancelSleep
   * and isSleepScheduled still find this intent.
   */
  public static PendingIntent getSleepIntent(Context context, Bundle bundle) {
    return createBroadcast(context, "inlocomedia_jkbxenxlcgxeukjkqjk", 2, bundle, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static PendingIntent getPollingIntent(Context context) {
    return createBroadcast(context, "inlocomedia_eutohioeideuoxoke9u", 3, null, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Targets AdReceiver explicitly. The system matches PendingIntents on action, component and
   * request code, which is why each getter and its is…Scheduled check pass the same pair.
   */
  private static PendingIntent createBroadcast(Context context, String action, int requestCode, @Nullable Bundle bundle, int flag) {
    final Intent intent = new Intent(context, AdReceiver.class);
    intent.setAction(action);
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    return PendingIntent.getBroadcast(context, requestCode, intent, flag);
  }

  static void scheduleExpiration(Context context, long timeInMillis) {
    setAlarm(context, timeInMillis, getExpirationIntent(context), "Geofence expiration");
  }

  /**
   * The existence check comes first, since calling getExpirationIntent on its own would create a
   * PendingIntent just to cancel it.
   */
  static void cancelExpiration(Context context) {
    if (isExpirationScheduled(context))
      cancelAlarm(context, getExpirationIntent(context), "Geofence expiration");
  }

  static void scheduleSleep(Context context, long timeInMillis, Bundle bundle) {
    setAlarm(context, timeInMillis, getSleepIntent(context, bundle), "Geofence sleep");
  }

  static void cancelSleep(Context context) {
    if (isSleepScheduled(context))
      cancelAlarm(context, getSleepIntent(context, null), "Geofence sleep");
  }

  static void schedulePolling(Context context, long timeInMillis) {
    setAlarm(context, timeInMillis, getPollingIntent(context), "Geofence polling");
  }

  static void cancelPolling(Context context) {
    if (isPollingScheduled(context))
      cancelAlarm(context, getPollingIntent(context), "Geofence polling");
  }

  /**
   * RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A second set call with the same
   * PendingIntent replaces the earlier alarm. A time equal to now is still scheduled, because a
   * difference of 0 passes the check.
   */
  private static void setAlarm(Context context, long timeInMillis,
                               PendingIntent intent, String tag) {
    // Trigger times in the past are skipped instead of firing the PendingIntent immediately
    if (timeInMillis - System.currentTimeMillis() >= 0) {
      final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, intent);
    }
  }

  /**
   * Cancels the alarm and then the PendingIntent itself, so the FLAG_NO_CREATE lookups return null
   * until a getter creates it again.
   */
  private static void cancelAlarm(Context context, PendingIntent intent, String tag) {
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(intent);
    intent.cancel();
  }

  /**
   * True whenever the PendingIntent exists, including after getExpirationIntent was called without
   * an alarm being set.
   */
  static boolean isExpirationScheduled(Context context) {
    return createBroadcast(context, "inlocomedia_qxbkneuicgkethkxenokxe", 1, null, PendingIntent.FLAG_NO_CREATE) != null;
  }

  static boolean isSleepScheduled(Context context) {
    return createBroadcast(context, "inlocomedia_jkbxenxlcgxeukjkqjk", 2, null, PendingIntent.FLAG_NO_CREATE) != null;
  }

  static boolean isPollingScheduled(Context context) {
    return createBroadcast(context, "inlocomedia_eutohioeideuoxoke9u", 3, null, PendingIntent.FLAG_NO_CREATE) != null;
  }
}
