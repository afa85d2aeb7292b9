/*
 * Turns geofence events into posted system notifications. A single instance registers with
 * GeofenceManager while notifications are enabled. When a matching geofence event arrives and the
 * rate limiter allows it, the instance loads a notification ad through NotificationAdLoader and
 * AdLoader2. It then builds and posts an Android notification whose tap is broadcast to AdReceiver
 * and handed back to onNotificationClicked. The enabled flag and the icon, sound and vibration
 * settings live in NotificationPreferences and are read again at each step, so disabling takes
 * effect even for a load already in flight.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdLoadRequest;
import in.ubee.api.ads.core.AdLoader2;
import in.ubee.api.ads.geofencing.GeofenceCallback;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.GeofenceRequestParams;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdVisualizer;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.DatabaseExecutor;
import in.ubee.private_.EntryDatabase;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.RateLimiter;

import java.util.ArrayList;

public final class NotificationAdManager implements GeofenceCallback {
    private static final String TAG = LogHelper.tagFor(NotificationAdManager.class);

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still build
     * only one instance.
     */
    private static NotificationAdManager instance;
    private final Context context;
    /**
     * Not final because enabling notifications replaces it with a new limiter.
     */
    private RateLimiter rateLimiter;

    public synchronized static NotificationAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationAdManager(context);
        }

        return instance;
    }

    /**
     * Keeps only the application context, since the instance stays reachable through the static
     * field.
     */
    private NotificationAdManager(Context context) {
        this.context = context.getApplicationContext();
        rateLimiter = new RateLimiter(60000L);
    }

    /**
     * Runs on DatabaseExecutor and does nothing if the stored flag already equals enable, so
     * repeated calls with the same value do not register the listener again. Exceptions are
     * reported rather than thrown to the caller.
     */
    public static void setEnabled(final Context context, final boolean enable) {
        DatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean changed = isEnabled(context) != enable;

                    if (changed) {
                        NotificationAdManager manager = getInstance(context);

                        if (enable) {
                            // Enabling is skipped when geofencing is unavailable, which leaves the
                            // flag off so a later call can try again.
                            if (GeofenceManager.isGeofencingAvailable(context)) {
                                Logger.logInfo("Enabling Notifications");
                                manager.rateLimiter = new RateLimiter(60000L);
                                GeofenceManager.registerListener(context, manager);
                                NotificationPreferences.setEnabled(context, true);
                            } else {
                                Logger.logInfo("Notifications could not be enabled. Check your log for missing dependencies");
                            }
                        } else {
                            Logger.logInfo("Disabling notifications");

                            if (SdkConfig.ADS_DEBUG) {
                                Log.i(TAG, "Notification Ads Disabled");
                            }

                            GeofenceManager.unregisterListener(context, manager);
                            NotificationPreferences.setEnabled(context, false);
                        }

                        // Called after enabling, after disabling, and also when enabling was
                        // skipped, because it sits only inside the changed check.
                        GeofenceManager.startGeofencing(context);
                    }
                } catch (Throwable t) {
                    CrashReporter.notifyError(TAG, t, SdkConfig.SdkModule.ADS);
                }
            }
        });
    }

    /**
     * Only stores the settings. They apply to notifications built afterwards, because
     * showNotification reads them from the preferences each time.
     */
    public static void applySettings(Context context, NotificationAdRequest notificationAdRequest) {
        NotificationPreferences.setIconResourceId(context, notificationAdRequest.getNotificationIconResourceId());
        NotificationPreferences.setSoundEnabled(context, notificationAdRequest.isSoundEnabled());
        NotificationPreferences.setVibrationEnabled(context, notificationAdRequest.isVibrationEnabled());
    }

    public static boolean isEnabled(Context context) {
        return NotificationPreferences.isEnabled(context);
    }

    @Override
    public void onGeofencesRequestResult(int triggerType, ArrayList<SimpleGeofence> geofences, GeofenceRequestParams requestInfo) {
        // Events that arrive after notifications were disabled are ignored.
        if (!isEnabled(context)) {
            return;
        }

        // Only an event with trigger type 1 on a geofence of type 1 in the "push" category starts
        // a request. The loop stops at the first match, so one callback causes at most one
        // request.
        for (SimpleGeofence geofence : geofences) {
            if (triggerType == 1 && geofence.type == 1 && geofence.category.equals("push")) {

                if (SdkConfig.ADS_DEBUG) {
                    Log.i(TAG, "Micro geofence entered: requesting notification...");
                }

                requestNotification();
                break;
            }
        }
    }

    @Override
    public void onGeofencesUpdated(ArrayList<SimpleGeofence> geofences, GeofenceRequestParams geofenceRequestInfo) {
        if (!isEnabled(context)) {
            return;
        }

        for (SimpleGeofence geofence : geofences) {
            // Here any geofence in the "push" category counts, whatever its type, and again one
            // update causes at most one request.
            if (geofence.category.equals("push")) {

                if (SdkConfig.ADS_DEBUG) {
                    Log.i(TAG, "Geofence polling event triggered: requesting notification...");
                }

                requestNotification();
                break;
            }
        }
    }

    @Override
    public String getIdentifier() {
        return "push_notification";
    }

    /**
     * Reads back the ad that showNotification put into the broadcast intent under the same extra
     * key and opens its click URL. Any failure, including a missing extra, is reported instead of
     * thrown.
     */
    public static void onNotificationClicked(Context context, Intent intent) {
        Logger.logInfo("Notification clicked");

        try {
            NotificationAd notificationAd = (NotificationAd) intent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");
            AdActivity.startActivityToManageAdClick(context, notificationAd, AdClick.createForNotification(notificationAd, notificationAd.getClickUrl()));
        } catch (Throwable e) {
            CrashReporter.notifyError(TAG, e, SdkConfig.SdkModule.ADS, true);
        }
    }

    /**
     * After a successful tryAcquire, the ready callback, the error callback and the catch block
     * each release the limiter. When tryAcquire returns false, no request is made.
     */
    private void requestNotification() {
        try {
            if (SdkConfig.ANALYTICS_DEBUG) {
                EntryDatabase.insertEntry(context, "Requesting notification");
            }

            if (rateLimiter.tryAcquire()) {
                Logger.logInfo("Requesting notification");

                AdType type = AdType.NOTIFICATION;
                // Notification requests use a fixed timeout of 10, unlike the interstitial, whose
                // timeout is configurable.
                AdLoadRequest request = new AdLoadRequest(type, AdRequest.defaultRequest(context), 10);

                NotificationAdLoader loader = new NotificationAdLoader(context, request) {
                    @Override
                    public void onNotificationReady(NotificationAd notification, Bitmap icon, AdWebView adWebView) {
                        Logger.logInfo("NotificationAd received");

                        // The notification is posted before the limiter is released.
                        onNotificationReceived(notification, icon);
                        rateLimiter.release();

                        if (SdkConfig.ANALYTICS_DEBUG) {
                            EntryDatabase.insertEntry(NotificationAdManager.this.context, "Notification request received: " + notification.getTitle());
                        }
                    }

                    @Override
                    public void onError(AdError error) {
                        Logger.logInfo("Notification request has failed with error: " + error);

                        if (SdkConfig.ANALYTICS_DEBUG) {
                            EntryDatabase.insertEntry(NotificationAdManager.this.context, "Notification request failed: " + error);
                        }

                        rateLimiter.release();
                    }
                };

                AdLoader2.load(loader);
            }
        } catch (Throwable t) {
            CrashReporter.notifyError(TAG, t, SdkConfig.SdkModule.ADS, true);
            rateLimiter.release();
        }
    }

    private void onNotificationReceived(NotificationAd notification, Bitmap iconBitmap) {
        try {
            // The request time is stored before posting, so it is recorded even if building the
            // notification then fails.
            NotificationPreferences.setLastRequestTime(context, System.currentTimeMillis());
            showNotification(notification, iconBitmap);
        } catch (Throwable t) {
            CrashReporter.notifyError(TAG, t, SdkConfig.SdkModule.ADS, true);
        }
    }

    @TargetApi(11)
    private void showNotification(NotificationAd notificationAd, Bitmap iconBitmap) {
        // The enabled flag is checked again because it can be switched off while the ad was
        // loading; below API 11 nothing is shown.
        if (!isEnabled(context) || Build.VERSION.SDK_INT < 11) {
            return;
        }

        // A tap reaches AdReceiver as a broadcast with this action. The ad travels as a
        // serializable extra, which onNotificationClicked reads under the same key.
        Intent messageIntent = new Intent(context, AdReceiver.class);
        messageIntent.setAction("in.ubee.api.NOTIFICATION_CLICKED");       // Filter

        messageIntent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", notificationAd);
        messageIntent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");   // Reads the extra back; the result is not used

        // FLAG_CANCEL_CURRENT cancels any existing pending intent with the same request code 0 and
        // matching intent, so a tap carries the newest ad's extra rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(notificationAd.getTitle());
        builder.setSmallIcon(NotificationPreferences.getIconResourceId(context));

        builder.setContentText(notificationAd.getMessage());

        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        // The style constructor attaches itself to the builder, so the full message shows in the
        // expanded view without keeping the returned object.
        new NotificationCompat.BigTextStyle(builder).bigText(notificationAd.getMessage());

        Notification notification = builder.build();

        // Sound and vibration are added to the built notification's defaults according to the
        // stored preferences.
        if (NotificationPreferences.isSoundEnabled(context)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (NotificationPreferences.isVibrationEnabled(context)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the notification id is fixed, each new ad notification replaces the previous one
        // if it is still showing.
        notificationManager.notify(8233, notification);
        // The view is tracked only after the notification has been posted.
        new AdVisualizer(notificationAd).track(context);

        if (SdkConfig.ADS_DEBUG) {
            Log.i(TAG, "Notification ad shown.");
        }
    }
}
