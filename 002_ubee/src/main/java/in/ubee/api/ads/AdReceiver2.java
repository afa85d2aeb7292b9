/*
 * Handles broadcast intents for the ads module. It returns early when the module is disabled, no
 * API key is stored, or the action is null. Otherwise it starts location and geofencing, then
 * dispatches on the action string to notification-click handling or to one of four geofence
 * operations. Any Throwable is caught and reported under the ADS module. Instances come from a
 * static factory.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.SdkConfig;
import in.ubee.api.SdkInitializer;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.EntryDatabase;
import in.ubee.private_.LogHelper;

public class AdReceiver2 {
    private static final String TAG = LogHelper.tagFor(AdReceiver.class);

	protected AdReceiver2() {}
	
	/**
	 * The analytics entry is written before the module and API-key checks, so intents that are
	 * then ignored are still recorded.
	 */
	public void onReceive(Context context, Intent intent) {
	    try {
			if (SdkConfig.analyticsDebug)
				EntryDatabase.insertEntry(context, "Intent received with action: "+intent.getAction());
	        if (!SdkConfig.SdkModule.ADS.isEnabled() || !SdkConfig.hasApiKey(context)) {
	            return;
	        }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

	        // Location and geofencing are started for every non-null action, including actions
	        // that fall to the default branch.
	        SdkInitializer.startLocation(context);
	        SdkInitializer.startGeofencing(context);

            // Actions not listed here do nothing beyond the startup calls above.
            switch (action) {
                case "android.intent.action.BOOT_COMPLETED":
                    if (SdkConfig.adsDebug) {
        	            Log.i(TAG,"Boot was completed");
                    }
                    break;
                case "in.ubee.api.NOTIFICATION_CLICKED":
                    NotificationAdManager.onNotificationClicked(context, intent);
                    break;
                case "inlocomedia_jkbxenxlcgxeukjkqjk":
                    GeofenceManager.handleAlarmExtras(context, intent.getExtras());
                    break;
                case "inlocomedia_eutohioeideuoxoke9u":
                    GeofenceManager.refreshGeofences(context, intent.getExtras());
                    break;
                case "inlocomedia_qxbkneuicgkethkxenokxe":
                    GeofenceManager.stopGeofencing(context);
                    break;
                case "inlocomedia_oeuxanuioeaogiatohexmxqjng":
                    GeofenceManager.handleIntent(context, intent);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
			// Catching Throwable keeps any failure in the handlers from leaving this method.
			CrashReporter.notifyError(TAG,t, SdkConfig.SdkModule.ADS);
		}
	}
	
	/**
	 * One factory instance is shared by every caller of getFactory.
	 */
	private static AdReceiverFactory FACTORY = new AdReceiverFactory();
		
	/****** Factory ******/
	public static AdReceiverFactory getFactory() { return FACTORY; }
		
	public static class AdReceiverFactory {
		/**
		 * Creates a new AdReceiver2 instance.
		 */
		public AdReceiver2 createReceiver() {
			return new AdReceiver2();
		}
	}
}
