/*
 * Hands broadcast intents received by the ads SDK to notification and geofencing handlers on a
 * background thread. Callers get an instance from the shared static Factory and pass each received
 * intent to handle. handle returns at once; the background task checks that the ads product can
 * start and that credentials exist, then switches on the intent action. Every geofencing branch
 * initializes the SDK for geofencing before it calls Geofencing. Any Throwable from that work is
 * reported rather than propagated.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;

import in.ubee.api.SdkState;
import in.ubee.api.SdkInitializer;
import in.ubee.api.ads.geofencing.Geofencing;
import in.ubee.api.ads.notification.NotificationController;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.ThreadUtils;

public class AdReceiverBase {
    public static class Factory {
        public AdReceiverBase create() {
            return new AdReceiverBase();
        }
    }

    private static final String TAG = LogTags.tagFor(AdReceiver.class);

    protected AdReceiverBase() {
    }

    public void handle(final Context context, final Intent intent) {
        // The work runs on ThreadUtils, so handle returns at once. The intent is read later on
        // that thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both checks run on the background thread, and if either fails the intent is
                    // dropped with no report.
                    if (SdkState.Product.ADS.canStart() &&
                            SdkState.hasCredentials(context)) {

                        String action = intent.getAction();

                        // A switch on a null String throws a NullPointerException, so a missing
                        // action returns early instead.
                        if (action == null) {
                            return;
                        }

                        // An action that matches no case falls through the switch and does
                        // nothing.
                        switch (action) {
                            case "in.ubee.api.NOTIFICATION_CLICKED":
                                NotificationController.onNotificationClicked(context, intent);
                                break;
                            case "inlocomedia_jkbxenxlcgxeukjkqjk":
                                SdkInitializer.init(context, SdkState.Product.GEOFENCING);
                                Geofencing.dispatchBundle(context, intent.getExtras());
                                break;
                            case Intent.ACTION_BOOT_COMPLETED:
                                SdkInitializer.init(context, SdkState.Product.GEOFENCING);
                                Geofencing.clearGeofences(context);
                                break;
                            case "inlocomedia_oeuxanuioeaogiatohexmxqjng":
                                SdkInitializer.init(context, SdkState.Product.GEOFENCING);
                                Geofencing.handleIntent(context, intent);
                                break;
                            case "inlocomedia_qxbkneuicgkethkxenokxe":
                                SdkInitializer.init(context, SdkState.Product.GEOFENCING);
                                Geofencing.stopMonitoring(context);
                                break;
                            case "inlocomedia_eutohioeideuoxoke9u":
                                SdkInitializer.init(context, SdkState.Product.GEOFENCING);
                                Geofencing.resumeMonitoring(context, intent.getExtras());
                                break;
                        }
                    }

                } catch (Throwable e) {
                    // Catching Throwable, Errors included, means a failure in any handler ends
                    // only this task and is reported under the ADS product.
                    ErrorReporter.report(TAG, e, SdkState.Product.ADS);
                }
            }
        });
    }

    //region --------------- static factory
    private static Factory factory = new Factory();

    /**
     * Returns one static Factory shared by all callers, whose create builds a new receiver on each
     * call.
     */
    public static Factory getFactory() {
        return factory;
    }
    //endregion ------------ static factory

}
