/*
 * Shows ads as system notifications in a repeating cycle. initialize starts location updates,
 * makes the service its own listener and registers a receiver for the package's notification
 * action. A location result starts a NotificationAdLoader thread, whose onAdLoaded callback posts
 * the notification, reports the impression and sets an alarm. When the alarm broadcast arrives,
 * the receiver asks for a location, which starts the next round. A broadcast carrying an ad, sent
 * by tapping the notification, opens the ad's click URL instead. All failures end in the empty
 * onAdFailed.
 */
package in.ubee.obfuscated;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.Intent;
import android.os.Build;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.location.BaseLocationListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationService;
import in.ubee.api.models.AppCredentials;
import in.ubee.models.IndoorPosition;
import in.ubee.models.TextAdvertisement;

import org.json.JSONObject;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class NotificationAdService extends BaseLocationListener<NotificationListener>
        implements NotificationListener {

    /**
     * Lets only one location result at a time start a load; results that arrive meanwhile are
     * dropped by tryLock.
     */
    private Lock lock;
    private NotificationAdLoader requester;
    private Context appContext;

    public NotificationAdService(Context context) {
        appContext = context.getApplicationContext();
        requester = new NotificationAdLoader(context);
        lock = new ReentrantLock();
    }

    /**
     * Opens the clicked ad's page; the alarm for the next ad asks for a location, whose result
     * loads the ad.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the tap intent carries the ad as JSON; the alarm intent has none, so it
                // falls through to a location request.
                if (intent.hasExtra("EXTRA_PARAM_NOTIFICATION_AD")) {
                    TextAdvertisement ad = new TextAdvertisement(
                            new JSONObject(intent.getStringExtra("EXTRA_PARAM_NOTIFICATION_AD")));
                    // NEW_TASK is required to start an activity from a receiver context.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    WifiLocationService.requestLocation(context);
                }
            } catch (Exception e) {
                onAdFailed(e);
            }
        }
    };

    /**
     * The receiver must be registered here, or neither taps nor alarms reach it. The category ties
     * the filter to this package's own broadcasts.
     */
    public void initialize(Context context, AppCredentials observer) {
        startLocationUpdates(context, observer);
        setValue(this);
        IntentFilter filter = new IntentFilter("in.ubee.action.NOTIFICATION_AD_CLICKED");
        filter.addCategory(appContext.getPackageName());
        appContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onLocationResult(IndoorPosition position, LocationError error) {
        if (lock.tryLock()) {
            try {
                // Does nothing while NotificationAdConfig is disabled, or when shouldNotify is
                // true for this result.
                if (NotificationAdConfig.getInstance(appContext).isEnabled()) {
                    if (!shouldNotify(position, error)) {
                        // A finished loader thread cannot be started again: a new one takes
                        // its place.
                        if (!requester.isRunning() && requester.getState() != Thread.State.NEW) {
                            requester = new NotificationAdLoader(appContext);
                        }
                        requester.setRequest(position, this);
                        if (!requester.isRunning()) {
                            requester.start();
                        }
                    }
                }
            } catch (Exception e) {
                onAdFailed(e);
            }
            lock.unlock();
        }
    }

    @Override
    public void onAdLoaded(TextAdvertisement ad) {
        // A null ad is ignored, and no next alarm is set in that case.
        if (ad != null) {
            showNotification(ad);
        }
    }

    /**
     * Every failure in this service ends here and is ignored.
     */
    @Override
    public void onAdFailed(Exception error) {
    }

    @Override
    public LocationType getAccuracy() {
        return LocationType.COARSE;
    }

    @TargetApi(11)
    private void showNotification(TextAdvertisement ad) {
        // Notification.Builder needs API 11. On older versions nothing is shown and no next ad is
        // scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Request code 1 keeps this tap intent separate from the alarm intent, which has code
            // 0. Both share the same action and category, and their extras do not distinguish
            // pending intents.
            final int REQ_CODE = 1;
            int drawableId = 17301659;
            Intent intent = new Intent("in.ubee.action.NOTIFICATION_AD_CLICKED");
            intent.addCategory(appContext.getPackageName());
            intent.putExtra("EXTRA_REQUEST_CODE", REQ_CODE);
            intent.putExtra("EXTRA_PARAM_NOTIFICATION_AD", ad.parseToJSON().toString());
            // FLAG_UPDATE_CURRENT replaces the stored extras, so the notification always carries
            // the newest ad.
            PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, REQ_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notification = new Notification.Builder(appContext)
                    .setAutoCancel(true).setContentIntent(contentIntent).setContentTitle(ad.getTitle())
                    .setSmallIcon(drawableId).setContentText(ad.getDescription());

            // A fixed id means each new ad notification replaces the previous one.
            final int NOTIFICATION_ID = 1523;
            NotificationManager manager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, notification.build());

            // A failed validation is swallowed so scheduling still happens.
            try {
                UbeeClient.getInstance().requestAdValidation(ad);
            } catch (Exception e) {
                onAdFailed(e);
            }

            // Schedule next ad
            long nextTimeInMilliSeconds = System.currentTimeMillis()
                    + NotificationAdConfig.getInstance(appContext).getWaitTime();
            // Example: with a wait time of 3,600,000 ms, the next alarm fires one hour after this
            // notification.
            scheduleNextAd(appContext, nextTimeInMilliSeconds);

            try {
                UbeeClient.getInstance().sendNotificationStatus();
            } catch (InvalidAndroidSDKVersion e) {
                e.printStackTrace();
            } catch (UnauthorizedAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pending intent each time, so a new alarm replaces any earlier one. RTC_WAKEUP
     * fires at wall-clock time even if the device is asleep.
     */
    public static void scheduleNextAd(Context context, long nextTimeInMilliSeconds) {
        Intent intent = new Intent("in.ubee.action.NOTIFICATION_AD_CLICKED");
        intent.addCategory(context.getPackageName());
        intent.putExtra("EXTRA_REQUEST_CODE", 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTimeInMilliSeconds, pendingIntent);
    }
}
