/*
 * Geofence listener that turns arrival in "push" geofences into notification ad requests and posts
 * the loaded ad as a system notification. setEnabled runs on a background thread, checks canEnable
 * and the location permission, registers or unregisters the shared instance with Geofencing and
 * stores the flag in NotificationPrefs. onTransition and onVisit call requestNotification, which
 * uses a throttle so one request runs at a time and resets it when the request ends.
 * showNotification builds a notification whose click broadcasts to AdReceiver with the ad
 * attached; onNotificationClicked reads it back and starts the click handling. Icon, sound and
 * vibration settings saved by applyRequest are read at display time.
 */
package in.ubee.api.ads.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import in.ubee.api.SdkInitializer;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.geofencing.GeofenceListener;
import in.ubee.api.ads.geofencing.Geofencing;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdRequestParam;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.AdRegistrar;
import in.ubee.private_.SdkLog;
import in.ubee.private_.Throttle;
import in.ubee.private_.ThreadUtils;

import java.util.ArrayList;

public final class NotificationController implements GeofenceListener {

    private static final String LOG_TAG = LogTags.tagFor(NotificationController.class);

    /**
     * The application context is kept so the process-long singleton holds no activity.
     */
    private final Context appContext;
    /**
     * Created with a 60000 ms window and replaced each time notifications are enabled, so a fresh
     * enable starts with an unused throttle.
     */
    private Throttle throttle;

    private static NotificationController instance;

    /**
     * Only the context of the first call is used; later calls get the same instance.
     */
    public static synchronized NotificationController getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationController(context);
        }
        return instance;
    }

    private NotificationController(Context context) {
        this.appContext = context.getApplicationContext();
        this.throttle = new Throttle(60000L);
    }

    public static void setEnabled(final Context context, final boolean enable) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkInitializer.init(context.getApplicationContext(), Product.SDK);
                    boolean wasEnabled = NotificationPrefs.isEnabled(context);
                    // Nothing happens when the stored state already matches; canEnable is checked
                    // for both directions, so a failed check also leaves notifications enabled.
                    if (wasEnabled != enable && canEnable(context)) {
                        NotificationController nc = NotificationController.getInstance(context);
                        if (enable) {
                            if (ApiValidator.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (Geofencing.isEnabled(context)) {
                                    SdkLog.info("Enabling Notifications");
                                    nc.throttle = new Throttle(60000L);
                                    Geofencing.registerGeofence(context, nc);
                                    // The flag is saved only after the geofence registration call
                                    // returns without throwing.
                                    NotificationPrefs.setEnabled(context, true);
                                } else {
                                    SdkLog.warn("Notifications could not be enabled. GooglePlayServices geofences could not be accessed");
                                }
                            } else {
                                SdkLog.warn("Notification error: Missing required permission " + Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                        } else {
                            SdkLog.info("Disabling notifications");
                            Geofencing.unregisterGeofence(context, nc);
                            NotificationPrefs.setEnabled(context, false);
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(LOG_TAG, t, Product.ADS);
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure logs its reason and returns false.
     */
    private static boolean canEnable(Context context) {
        if (!ApiValidator.isSdkSupported()) {
            SdkLog.warn("Notifications could not be toggled: " + AdError.INVALID_SDK_VERSION);
            return false;
        }

        if (!ApiValidator.hasAdsKey2(context)) {
            SdkLog.warn("Notifications could not be enabled. You must register your application for ads before using this service");
            return false;
        }

        if (!Product.ADS.canStart()) {
            SdkLog.warn("Notifications could not be enabled: Invalid application state. Check your log for more details");
            return false;
        }

        if (!ApiValidator.checkAdReceiver(context)) {
            return false;
        }

        if (!Geofencing.isEnabled(context)) {
            SdkLog.warn("Notifications could not be enabled. Check your log for missing GooglePlayServices dependencies");
            return false;
        }

        return true;
    }

    /**
     * The null checks sit outside the try, so whatever they raise reaches the caller, while later
     * failures are only reported.
     */
    public static void applyRequest(Context context, NotificationAdRequest request) {
        ApiValidator.checkNotNull(context, "Context");
        ApiValidator.checkNotNull(request, "Notification Ad Request");
        try {
            if (ApiValidator.isSdkSupported()) {
                // Vibration asked for without the vibrate permission is stored as off; on an
                // unsupported SDK nothing is stored.
                if (request.isVibrationEnabled() && !ApiValidator.checkVibratePermission(context)) {
                    request.setVibrationEnabled(false);
                }
                NotificationPrefs.setResourceId(context, request.getNotificationIconResourceId());
                NotificationPrefs.setSoundEnabled(context, request.isSoundEnabled());
                NotificationPrefs.setVibrationEnabled(context, request.isVibrationEnabled());
            }
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
    }

    /**
     * Any failure reading the preference counts as disabled.
     */
    public static boolean isEnabled(Context context) {
        try {
            return NotificationPrefs.isEnabled(context);
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
        return false;
    }

    @Override
    public void onTransition(int transition, ArrayList<SimpleGeofence> geofences, LocationFix location) {
        try {
            if (!isEnabled(appContext)) {
                return;
            }
            // Only transition 1 on a geofence of type 1 with the "push" category triggers, and the
            // loop returns after the first match so one event makes at most one request.
            for (SimpleGeofence geofence : geofences) {
                if (transition == 1) {
                    if (geofence.type == 1) {
                        if (geofence.category.equals("push")) {
                            requestNotification();
                            return;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
    }

    @Override
    public void onVisit(ArrayList<SimpleGeofence> activeGeofences, LocationFix fix) {
        try {
            if (!isEnabled(appContext)) {
                return;
            }
            // Unlike onTransition, any active "push" geofence triggers regardless of its type.
            for (SimpleGeofence geofence : activeGeofences) {
                if (geofence.category.equals("push")) {
                    requestNotification();
                    return;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
    }

    /**
     * Matches the category that onTransition and onVisit filter on.
     */
    @Override
    public String getCategory() {
        return "push";
    }

    public static void onNotificationClicked(Context context, Intent notificationData) {
        try {
            SdkLog.info("Notification clicked");
            // Reads the ad that showNotification attached under the same key; a missing extra or
            // other failure is reported instead of thrown.
            NotificationAd ad = (NotificationAd) notificationData.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");
            AdActivity.startActivityToManageAdClick(context, ad, AdClick.create(ad, ad.getClickUrl()));
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
    }

    /**
     * tryAcquire gates the request, and the throttle is reset once it ends through showAd, onError
     * or an exception here.
     */
    private void requestNotification() {
        try {
            if (throttle.tryAcquire()) {
                SdkLog.info("Requesting notification");
                AdRequest request = AdRequest.defaultRequest(appContext);
                AdRequestParam requestParam = new AdRequestParam(AdType.NOTIFICATION, request, 15);
                NotificationAdLoader adLoader = new NotificationAdLoader(appContext, requestParam) {
                    @Override
                    public void showAd(NotificationAd ad, Bitmap bitmap, AdWebView webView) {
                        SdkLog.info("NotificationAd received");
                        handleAd(ad, bitmap);
                        throttle.reset();
                    }

                    @Override
                    public void onError(AdError error) {
                        SdkLog.info("Notification request has failed with error: " + error);
                        throttle.reset();
                    }
                };
                AdLoader.load(adLoader);
            }
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
            throttle.reset();
        }
    }

    /**
     * The receive time is stored before showNotification, so it is recorded even when the display
     * is then skipped.
     */
    private void handleAd(NotificationAd ad, Bitmap bitmap) {
        try {
            Context context = appContext;
            long now = System.currentTimeMillis();
            NotificationPrefs.setLastReceivedTimestamp(context, now);
            showNotification(ad, bitmap);
        } catch (Throwable t) {
            ErrorReporter.report(LOG_TAG, t, Product.ADS, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showNotification(NotificationAd ad, Bitmap bitmap) {
        // Rechecked because notifications may have been disabled while the ad was loading.
        if (!NotificationPrefs.isEnabled(appContext)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Intent clickIntent = new Intent(appContext, AdReceiver.class);
            clickIntent.setAction("in.ubee.api.NOTIFICATION_CLICKED");
            clickIntent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", ad);
            clickIntent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent so the click carries the ad
            // from this notification.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(appContext);
            notification.setAutoCancel(true);
            notification.setContentIntent(pendingIntent);
            notification.setContentTitle(ad.getTitle());
            notification.setSmallIcon(NotificationPrefs.getResourceId(appContext));
            notification.setContentText(ad.getDescription());
            if (bitmap != null) {
                notification.setLargeIcon(bitmap);
            }

            // Attaching the style to the builder shows the full description when the notification
            // is expanded.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notification);
            style.bigText(ad.getDescription());

            Notification built = notification.build();
            // Sound and vibration defaults are added to the built notification from the stored
            // settings.
            if (NotificationPrefs.isSoundEnabled(appContext)) {
                built.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotificationPrefs.isVibrationEnabled(appContext)) {
                built.defaults |= Notification.DEFAULT_VIBRATE;
            }
            NotificationManager man = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one.
            man.notify(8233, built);
            // The ad is registered only after the notification has been posted.
            AdRegistrar registrar = new AdRegistrar(ad);
            registrar.register(appContext);
        }
    }
}
