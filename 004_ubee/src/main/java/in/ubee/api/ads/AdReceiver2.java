/*
 * Receives broadcast intents for the ads SDK and routes each one, off the calling thread, to the
 * notification or geofencing code that handles its action. Nothing runs unless the ADS product can
 * start and credentials are stored. Each geofencing action first initializes the GEOFENCING
 * product, then makes one Geofencing call with the context and, where needed, the intent or its
 * extras. Instances come from the shared static Factory, since the constructor is protected.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;

import in.ubee.api.SdkInitializer;
import in.ubee.api.SdkState;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.geofencing.Geofencing;
import in.ubee.api.ads.notification.NotificationController;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.ThreadUtils;

public class AdReceiver2
{
    private static final String TAG = LogTags.tagFor(AdReceiver.class);

    protected AdReceiver2()
    {
    }

    public void handleIntent(final Context context, final Intent intent)
    {
        // The work is handed to ThreadUtils.runInBackground. Any Throwable inside it is reported under the
        // ADS product instead of propagating to the caller.
        ThreadUtils.runInBackground(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Both checks run inside the background task, so they see the SDK state when
                    // the work runs, not when the intent arrived.
                    if (!Product.ADS.canStart() || !SdkState.hasCredentials(context))
                    {
                        // SDK is not properly initialized, do nothing.
                        return;
                    }

                    String action = intent.getAction();

                    // A switch on a null String throws NullPointerException, so a missing action
                    // must return here. An action that matches no case falls through the switch
                    // and does nothing.
                    if (action == null)
                    {
                        return;
                    }

                    switch (action)
                    {
                    // Notification actions
                        case "in.ubee.api.NOTIFICATION_CLICKED":
                        {
                            NotificationController.onNotificationClicked(context, intent);
                        }
                        break;
                        // Every geofencing case calls SdkInitializer.init for GEOFENCING before
                        // touching Geofencing, so each one works even when the broadcast is the
                        // first thing to wake the process.
                        case "inlocomedia_oeuxanuioeaogiatohexmxqjng":
                        {
                            SdkInitializer.init(context, Product.GEOFENCING);
                            Geofencing.handleIntent(context, intent);
                        }
                        break;
                        case "inlocomedia_qxbkneuicgkethkxenokxe":
                        {
                            SdkInitializer.init(context, Product.GEOFENCING);
                            Geofencing.stopMonitoring(context);
                        }
                        break;
                        case "inlocomedia_jkbxenxlcgxeukjkqjk":
                        {
                            SdkInitializer.init(context, Product.GEOFENCING);
                            Geofencing.dispatchBundle(context, intent.getExtras());
                        }
                        break;
                        // Geofencing actions: boot completed (device was restarted).
                        case Intent.ACTION_BOOT_COMPLETED:
                        {
                            SdkInitializer.init(context, Product.GEOFENCING);
                            Geofencing.clearGeofences(context);
                        }
                        break;
                        case "inlocomedia_eutohioeideuoxoke9u":
                        {
                            SdkInitializer.init(context, Product.GEOFENCING);
                            Geofencing.resumeMonitoring(context, intent.getExtras());
                        }
                        break;
                    }
                }
                catch (Throwable e)
                {
                    ErrorReporter.report(TAG, e, Product.ADS);
                }
            }
        });
    }

    /**
     * A single static Factory is shared, and each create() call returns a new AdReceiver2, so no
     * receiver state is kept between intents.
     */
    private static Factory factory = new Factory();

    public static Factory getFactory()
    {
        return factory;
    }

    public static class Factory
    {
        public AdReceiver2 create()
        {
            return new AdReceiver2();
        }
    }
}
