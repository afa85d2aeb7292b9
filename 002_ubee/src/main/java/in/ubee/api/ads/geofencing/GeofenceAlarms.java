package in.ubee.api.ads.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.ads.AdReceiver;
import in.ubee.private_.EntryDatabase;
import in.ubee.private_.LogHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Each alarm has its own action and request code (0 to 3), so their PendingIntents never replace
 * one another. The is*Scheduled checks must use the same action and request code to find them.
 */
public class GeofenceAlarms {

  private static final String TAG = LogHelper.tagFor(GeofenceAlarms.class);

  private GeofenceAlarms() {}

  /**
   * Broadcast PendingIntent for the wake-up action.
   */
  public static PendingIntent getWakeupPendingIntent(Context context) {
    return createBroadcastIntent(context, "inlocomedia_oeuxanuioeaogiatohexmxqjng", 0, null,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Broadcast PendingIntent for the geofences expiration.
   */
  public static PendingIntent getExpirationPendingIntent(Context context) {
    return createBroadcastIntent(context, "inlocomedia_qxbkneuicgkethkxenokxe", 1, null,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Broadcast PendingIntent for the end of the geofences sleep, carrying the given extras.
   */
  public static PendingIntent getSleepPendingIntent(Context context, Bundle goodByeExtras) {
    // FLAG_UPDATE_CURRENT replaces the extras of an existing sleep intent with the new ones.
    return createBroadcastIntent(context, "inlocomedia_jkbxenxlcgxeukjkqjk", 2, goodByeExtras,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Broadcast PendingIntent for polling geofences information.
   */
  public static PendingIntent getPollingPendingIntent(Context context) {
    return createBroadcastIntent(context, "inlocomedia_eutohioeideuoxoke9u", 3, null,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private static PendingIntent createBroadcastIntent(Context context, String action, int requestCode,
                                                     @Nullable Bundle extras, int flags) {
    Intent intent = new Intent(context, AdReceiver.class);
    intent.setAction(action);
    // Extras take no part in PendingIntent matching, so cancelSleep finds the sleep intent even
    // when passing null extras.
    if (extras != null) intent.putExtras(extras);
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }

  /**
   * Schedules a wake-up alarm for the geofences expiration.
   *
   * @param triggerAt time when the alarm will be triggered in millis since 1/1/1970
   */
  static void scheduleExpiration(Context context, long triggerAt) {
    setAlarm(context, triggerAt, getExpirationPendingIntent(context), "Geofence expiration");
  }

  /**
   * Cancels the expiration alarm if it is scheduled.
   */
  static void cancelExpiration(Context context) {
    // Cancelling only when a FLAG_NO_CREATE lookup finds the intent avoids creating one just to
    // cancel it.
    if (isExpirationScheduled(context))
      cancelAlarm(context, getExpirationPendingIntent(context), "Geofence expiration");
  }

  /**
   * Schedules a wake-up alarm for the end of the geofences sleep.
   *
   * @param triggerAt time when the alarm will be triggered in millis since 1/1/1970
   */
  static void scheduleSleep(Context context, long triggerAt, Bundle returnData) {
    setAlarm(context, triggerAt, getSleepPendingIntent(context, returnData), "Geofence sleep");
  }

  /**
   * Cancels the sleep alarm if it is scheduled.
   */
  static void cancelSleep(Context context) {
    if (isSleepScheduled(context))
      cancelAlarm(context, getSleepPendingIntent(context, null), "Geofence sleep");
  }

  /**
   * Schedules a wake-up alarm for polling geofences information.
   *
   * @param triggerAt time when the alarm will be triggered in millis since 1/1/1970
   */
  static void schedulePolling(Context context, long triggerAt) {
    if (SdkConfig.analyticsDebug)
      EntryDatabase.insertEntry(context, "Registering polling alarm in " +
          TimeUnit.MILLISECONDS.toMinutes(triggerAt - System.currentTimeMillis()) + " minutes " );
    setAlarm(context, triggerAt, getPollingPendingIntent(context), "Geofence polling");

  }

  /**
   * Cancels the polling alarm if it is scheduled.
   */
  static void cancelPolling(Context context) {
    if (isPollingScheduled(context))
      cancelAlarm(context, getPollingPendingIntent(context), "Geofence polling");

  }

  private static void setAlarm(Context context, long triggerAt, PendingIntent pendingIntent, String tag) {
    long alarmInMillis = triggerAt - System.currentTimeMillis();
    // A trigger time in the past schedules nothing. For example, triggerAt 1000 ms ago gives -1000
    // and nothing is set. A trigger time equal to now is still scheduled.
    if (alarmInMillis >= 0) { // alarm can't be in the past
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP wakes the device. Setting a matching PendingIntent again replaces the earlier
      // alarm.
      am.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);

      if (SdkConfig.adsDebug) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(alarmInMillis);
        Log.i(TAG, tag + " alarm scheduled to " + new Date(triggerAt).toString() + " (in " + String.valueOf
            (minutes) + " minutes)");
      }
    } else if (SdkConfig.adsDebug) {
      Log.w(TAG, tag + " alarm cannot be scheduled to the past! Received alarm date: " + new Date(triggerAt)
          .toString());
    }
  }

  private static void cancelAlarm(Context context, PendingIntent pendingIntent, String tag) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingIntent);
    // The PendingIntent itself is cancelled as well, so later FLAG_NO_CREATE lookups return null
    // and is*Scheduled reports false.
    pendingIntent.cancel();

    if (SdkConfig.adsDebug) Log.i(TAG, tag + " alarm canceled");
  }

  /**
   * "Scheduled" here means a matching PendingIntent exists; AlarmManager itself is not queried.
   */
  static boolean isExpirationScheduled(Context context) {
    return createBroadcastIntent(context, "inlocomedia_qxbkneuicgkethkxenokxe", 1, null,
        PendingIntent.FLAG_NO_CREATE) != null;
  }

  static boolean isSleepScheduled(Context context) {
    return createBroadcastIntent(context, "inlocomedia_jkbxenxlcgxeukjkqjk", 2, null,
        PendingIntent.FLAG_NO_CREATE) != null;
  }

  static boolean isPollingScheduled(Context context) {
    return createBroadcastIntent(context, "inlocomedia_eutohioeideuoxoke9u", 3, null, PendingIntent
        .FLAG_NO_CREATE) != null;
  }

}
