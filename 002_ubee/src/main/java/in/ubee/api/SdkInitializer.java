/*
 * Runs the SDK's one-time startup. initialize takes the class lock with a double-checked flag,
 * validates the context, runs permission checks and resolves the options. It then builds both
 * service configs from the stored keys and creates the UbeeSdk instance. After that it starts
 * crash reporting, location, crowdsourcing, profile, version, user data, geofencing and config, in
 * that order. startLocation and startGeofencing are public and guard themselves through the
 * AtomicBoolean entries in startedServices, so each body runs at most once, whichever caller gets
 * there first.
 */
package in.ubee.api;

import android.content.Context;
import android.util.Log;

import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.geofencing.GeofenceManager;
import in.ubee.api.ads.geofencing.GeofencingManager;
import in.ubee.api.location.LocationRequests;
import in.ubee.api.location.LocationService;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.ProfileManager;
import in.ubee.models.util.SdkVersionManager;
import in.ubee.private_.BaseManager;
import in.ubee.private_.CacheManager;
import in.ubee.private_.ConfigProvider;
import in.ubee.private_.CrashReporter;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.DatabaseExecutor;
import in.ubee.private_.ElapsedTimer;
import in.ubee.private_.LocationNotifier;
import in.ubee.private_.LocationRouter;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.PermissionUtils;
import in.ubee.private_.Checks;
import in.ubee.private_.RequestManager;
import in.ubee.private_.UserDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkInitializer {

    final Class<?>[] components = {
            UserDataManager.class,
            BaseManager.class,
            ServiceProvider.class,
            CrowdSourcingListener.class,
            CacheManager.class,
            UbeeSdk.class,
            ConfigProvider.class,
            CrashReporter.class,
            GeofenceManager.class,
            LocationRouter.class,
            SdkVersionManager.class,
            ProfileManager.class,

            RequestManager.class,
            DatabaseExecutor.class,
            LocationNotifier.class,

            SdkConfig.SdkModule.class,
            UbeeOptions.class,
    };

    // tracks which services were already started
    static final HashMap<Class<?>, AtomicBoolean> startedServices = new HashMap<>();

    static {
        // Both keys must be present before startLocation or startGeofencing run, since they call
        // get(...).compareAndSet without a null check.
        startedServices.put(LocationService.class, new AtomicBoolean(false));
        startedServices.put(GeofencingManager.class, new AtomicBoolean(false));
    }

    private static final String logTag = LogHelper.tagFor(SdkInitializer.class);
    /**
     * Written only inside the class lock in initialize.
     */
    private static boolean initialized = false;

    public static void initialize(Context context, UbeeOptions ubeeOptions) {
        // The outer check skips locking once startup is done. The inner check stops a second
        // thread that waited on the lock from running startup again.
        if (!initialized) {
            synchronized (SdkInitializer.class) {
                if (initialized) {
                    return;
                }
                // Set before any step runs, so if a later step throws, the flag stays true and
                // later calls return at once without retrying.
                initialized = true;

                Checks.checkNotNull(context, "Context");

                PermissionUtils.initialize();
                PermissionUtils.checkPermissions(context);
                PermissionUtils.checkState();

                // A null argument falls back to the shared UbeeOptions, whose values come from
                // stored preferences.
                if (ubeeOptions == null) {
                    ubeeOptions = UbeeOptions.getInstance(context);
                }

                final ElapsedTimer initTimer = new ElapsedTimer();

                Logger.logInfo("GeoAdsKit 1.9 is running");

                // These calls replace any configs the lazy ServiceProvider getters may have built
                // earlier, so the stored keys take effect before startLocation checks
                // isConfigured.
                ServiceProvider.createAdsService(context, ubeeOptions.getMapsKey(), ubeeOptions.getMapsSecret());
                ServiceProvider.createMapsService(context, ubeeOptions.getAdsKey(), ubeeOptions.getAdsSecret());
                // Ads features are enabled only when an ads key is stored.
                if (!Checks.isEmpty(ubeeOptions.getAdsKey())){
                    PermissionUtils.enableAdsFeatures(context);
                }

                // Creates the instance that Ubee's public methods look up. Until it exists, those
                // methods throw UbeeAPIException.
                UbeeSdk.getInstance(context, ubeeOptions);

                //starts crash reporter
                CrashReporter.start(context, null);

                //starts location
                startLocation(context);

                //starts crowdsourcing listener
                CrowdSourcingListener.getInstance(context).register();

                //starts profile manager
                ProfileManager.init(context, null);

                //10900 is the SDK version code
                SdkVersionManager.init(context, 10900);

                //starts user data manager
                UserDataManager.init(context, null);

                //starts geofencing managers
                startGeofencing(context);

                //starts ConfigProvider
                ConfigProvider.init(context, null);

                // Only logged when debugLogging is on, which the PRODUCTION environment turns off.
                if (SdkConfig.debugLogging) {
                    Log.i(logTag, "GeoAdsKit SDK initialized in: " + initTimer.elapsedMillis() + " ms");
                }

                // The hint carries this device's id, so the app can pass it to
                // setDevelopmentDevices and switch the device to development mode.
                if (!ubeeOptions.isDevelopmentEnvironment()) {
                    Logger.logInfo(String.format("To get test ads on this device, call ubeeOptions.setDevelopmentDevices(\"%s\");",
                            DeviceProfile.getDeviceId(context)));
                }
            }
        }
    }

    public static void startLocation(Context context) {
        Context appCtx;
        // compareAndSet lets exactly one caller through. If no service is configured, the router
        // still starts and the flag stays true, so there is no later retry.
        if (startedServices.get(LocationService.class).compareAndSet(false, true)) {
            appCtx = context.getApplicationContext();

            LocationRouter.start(appCtx);

            // The ads config takes priority. The maps config is used only when ads is not
            // configured.
            if (ServiceProvider.getAdsService(appCtx).isConfigured()) {
                LocationRequests.start(appCtx, ServiceProvider.getAdsService(appCtx));
            } else if (ServiceProvider.getMapsService(appCtx).isConfigured()) {
                LocationRequests.start(appCtx, ServiceProvider.getMapsService(appCtx));
            }
        }
    }

    public static void startGeofencing(Context context) {
        // Same once-only guard as startLocation, using the GeofencingManager entry.
        if (startedServices.get(GeofencingManager.class).compareAndSet(false, true)) {
            Context appCtx = context.getApplicationContext();
            // The list may stay empty when notification ads are disabled. registerListeners is
            // still called in that case.
            ArrayList geofenceManagerList = new ArrayList<>();

            if (NotificationAdManager.isEnabled(appCtx)) {
                geofenceManagerList.add(NotificationAdManager.getInstance(appCtx));
            }

            GeofenceManager.registerListeners(appCtx.getApplicationContext(), geofenceManagerList);
        }
    }

}
