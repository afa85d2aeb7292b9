/*
 * Starts SDK products, each through initProduct. A product is skipped if it cannot start or has
 * already finished. The first call runs a one-time global setup under a class lock. The product's
 * own startup then runs on a background thread, holding that product's monitor. Starting SDK
 * chain-starts the other products by calling initProduct again, and GEOFENCING and ADS chain-start
 * LOCATION and ADS_ANALYTICS. The shared state is the static initialized flag and the per-product
 * available and finished flags in SdkState.Product. The context is stored in AppContext before any
 * product starts, because the background steps read it back through AppContext.get().
 */
package in.ubee.api;

import android.content.Context;
import android.os.Build;

import in.ubee.api.ads.geofencing.Geofencing;
import in.ubee.api.ads.notification.NotificationController;
import in.ubee.api.location.LocationBroadcasts;
import in.ubee.api.profile.DeviceProfile;
import in.ubee.api.profile.ProfileUploader;
import in.ubee.models.util.ModelsSetup;
import in.ubee.private_.AdVisitTracker;
import in.ubee.private_.AppContext;
import in.ubee.private_.Analytics;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.CacheManager;
import in.ubee.private_.ConfigManager;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.LocationRegistry;
import in.ubee.private_.LocationRouter;
import in.ubee.private_.LocationService2;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SdkInitializer {

    /**
     * Tag under which both catch blocks report caught throwables.
     */
    private static final String TAG = LogTags.tagFor(SdkInitializer.class);
    /**
     * Set to true once the one-time setup has run or been abandoned on an unsupported device; the
     * shown code never resets it, so setup runs at most once per process.
     */
    private static boolean initialized;

    /**
     * Uses the shared options from UbeeOptions.getInstance, which keeps previously stored
     * preferences instead of clearing them.
     */
    public static void init(Context appContext, SdkState.Product... products) {
        AppContext.set(appContext);
        for (SdkState.Product p : products) {
            initProduct(appContext, UbeeOptions.getInstance(appContext), p);
        }
    }

    /**
     * Ubee.init reaches this method with the SDK product and the caller's options.
     */
    public static void initWithOptions(Context appContext, UbeeOptions ubeeOptions, SdkState.Product... products) {
        AppContext.set(appContext);
        for (SdkState.Product product : products) {
            initProduct(appContext, ubeeOptions, product);
        }
    }

    /**
     * Both early returns read flags that are only changed elsewhere; finished is set only at the
     * end of the background task, so two calls made before then both pass and both schedule a
     * task, and the recheck inside synchronized(product) keeps the body from running twice.
     */
    private static void initProduct(final Context context, final UbeeOptions options, final SdkState.Product product) {
        if (!product.canStart()) {
            return;
        }


        if (product.isFinished()) {
            return;
        }

        // Any throwable is reported instead of propagating into the host app.
        try {
            if (!initialized) {
                synchronized (SdkInitializer.class) {
                    if (!initialized) {

                        // Configure SDK
                        if (!ApiValidator.isSdkSupported()) {
                            // Releasing the product and setting initialized keeps setup from being
                            // retried; later calls already stop at canStart, which also checks
                            // isSdkSupported.
                            product.release();
                            SdkLog.warn(String.format(Locale.US,
                                "This device SDK version is below the minimum required version. " +
                                    "Minimum: %s, Current %s",
                                14,
                                    Build.VERSION.SDK_INT));
                            initialized = true;
                            return;
                        }
                        // Copies the stored log option, which defaults to true, into SdkState's
                        // enabled flag.
                        SdkState.setEnabled(options.isLogEnabled());
                        SdkLog.info("Northwind 1.10.3 is running");
                        // When no size was stored, the cache limit is UbeeOptions' default of 1024
                        // * 1024 * 10 = 10485760 bytes.
                        CacheManager.getInstance(context).setMaxSize(options.getCacheSize());
                        ErrorReporter.getInstance(AppContext.get());
                        ModelsSetup.init(context, 11003);

                        // These calls replace any config that Services created lazily; maps
                        // credentials go to the secondary config and ads credentials to the
                        // primary one. They must run before the validation below and before the
                        // background ADS check, which reads the primary config.
                        Services.initSecondaryConfig(context, options.getMapsKey(), options.getMapsSecret());
                        Services.initPrimaryConfig(context, options.getAdsKey(), options.getAdsSecret());

                        // The two flags tell the validator whether a maps key and an ads key were
                        // supplied; both null and "" count as missing.
                        ApiValidator.checkAll(context, !Preconditions.isNullOrEmpty(options.getMapsKey()),
                            !Preconditions.isNullOrEmpty(options.getAdsKey()));

                        ApiValidator.checkLibraries();

                        // Releasing SDK makes canStart false for every product, so every chained
                        // initProduct call stops early; this call itself does not return and still
                        // schedules its background task.
                        if (ApiValidator.isUnregistered(AppContext.get())) {
                            if (product == SdkState.Product.ADS) {
                                SdkLog.error("Error: Ad init without id or secret.  You must call " +
                                    "Ubee.init with your credentials before trying to show Ads");
                            } else {
                                SdkLog.error("Error: Ubee.init called without any id or secret");
                            }
                            SdkState.Product.SDK.release();
                        }
                        initialized = true;
                    }
                }
            }

            // Dependent products, if not already initialized, get chain-started here
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locking the enum constant serialises tasks for the same product, and the
                        // isFinished recheck makes the body run at most once per product.
                        synchronized (product) {
                            if (product.isFinished()) {
                                return;
                            }

                            switch (product) {
                                // Ads-related products start only when the primary config holds
                                // valid credentials, which come from the ads key set in the
                                // options.
                                case SDK:
                                    initProduct(AppContext.get(), options, SdkState.Product.ERROR_UPLOAD);
                                    initProduct(AppContext.get(), options, SdkState.Product.LOCATION);
                                    initProduct(AppContext.get(), options, SdkState.Product.CROWDSOURCING);
                                    initProduct(AppContext.get(), options, SdkState.Product.CONFIGURABLE_MODELS);
                                    initProduct(AppContext.get(), options, SdkState.Product.USER_DATA);
                                    if (ApiValidator.isValidCredentials(Services.getPrimaryConfig(AppContext.get()))) {
                                        initProduct(AppContext.get(), options, SdkState.Product.ADS);
                                        initProduct(AppContext.get(), options, SdkState.Product.ADS_ANALYTICS);
                                        initProduct(AppContext.get(), options,SdkState.Product.GEOFENCING);
                                    }
                                    // If LOCATION was released, or SDK was released, location
                                    // tracking started elsewhere is stopped.
                                    if (!SdkState.Product.LOCATION.canStart()) {
                                        LocationRegistry.stop(AppContext.get());
                                    }
                                    break;

                                case GEOFENCING:
                                    // LOCATION is started first; the call is a no-op if LOCATION
                                    // has already finished or cannot start.
                                    initProduct(AppContext.get(), options, SdkState.Product.LOCATION);
                                    ArrayList geofenceables = new ArrayList<>();
                                    if (NotificationController.isEnabled(AppContext.get())) {
                                        geofenceables.add(NotificationController.getInstance(AppContext.get()));
                                    }
                                    if (AdVisitTracker.isEnabled(AppContext.get())) {
                                        geofenceables.add(AdVisitTracker.getInstance(AppContext.get()));
                                    }
                                    // Only the controllers whose isEnabled check passed are
                                    // registered, so the list may be empty; this step uses the
                                    // captured context rather than AppContext.get().
                                    Geofencing.registerGeofences(context, geofenceables);
                                    break;

                                case ADS:
                                    if (!options.isDevelopmentEnvironment()) {
                                        SdkLog.info(String.format("To get test ads on this device, " +
                                            "call ubeeOptions.setDevelopmentDevices(\"%s\");", DeviceProfile.getDeviceId(AppContext.get())));
                                    }
                                    // SDK may also chain ADS_ANALYTICS; the finished checks make
                                    // the second start a no-op.
                                    initProduct(AppContext.get(), options, SdkState.Product.ADS_ANALYTICS);
                                    break;

                                case ADS_ANALYTICS:
                                    Analytics.uploadAnalytics(AppContext.get(), null);
                                    break;

                                case LOCATION:
                                    LocationRegistry.start(AppContext.get());
                                    // The active config is the primary one when it has a key, and
                                    // the secondary one otherwise.
                                    LocationBroadcasts.startAuthenticatedService(AppContext.get(), Services.getActiveConfig(AppContext.get()));
                                    LocationService2.start(AppContext.get());
                                    break;

                                case CROWDSOURCING:
                                    LocationRouter.start(AppContext.get());
                                    CrowdSourcingListener.getInstance(AppContext.get()).register();
                                    break;

                                case ERROR_UPLOAD:
                                    ErrorReporter.uploadErrors(AppContext.get(), null);
                                    break;

                                case CONFIGURABLE_MODELS:
                                    ConfigManager.refreshConfigs(AppContext.get(), null);
                                    break;
                                case USER_DATA:
                                    ProfileUploader.upload(AppContext.get(), null);
                                    break;
                                default:
                                    break;
                            }
                            // Reached only if the case completed without throwing; after an
                            // exception the product stays unfinished, so a later initProduct call
                            // can run it again.
                            product.markFinished();
                        }
                    } catch (Throwable t) {
                        ErrorReporter.report(TAG, t);
                    }

                }
            });


        } catch (Throwable t) {
            ErrorReporter.report(TAG, t);
        }

    }



}
