package in.ubee.api;

import android.content.Context;
import android.util.Log;

import in.ubee.private_.DebugFlags;
import in.ubee.private_.BackgroundTask2;
import in.ubee.private_.ApiValidator;

/**
 * Configuration class to toggle SDK features before build
 */
public class SdkConfig {

    /**
     * Kept so the static isProduction can call the instance method.
     */
    private static SdkConfig instance = new SdkConfig();

    /**
     * Options to toggle production mode.
     */
    public static final Environment environment = Environment.PRODUCTION;

    public static boolean verbose;
    public static boolean sandbox;
    public static boolean active;
    public static boolean adsDebug;
    public static boolean mapsDebug;
    public static boolean locationDebug;
    public static boolean debugLogging;
    public static boolean analyticsDebug;

    public enum SdkModule {
        SDK,
        ADS,
        LOCATION,
        ADS_ANALYTICS,
        ERROR_UPLOAD,
        CONFIGURABLE_MODELS,
        GEOFENCING,
        USER_DATA,
        INDEPENDENT_MODULES;

        /**
         * Each module starts enabled. Once false, nothing in this enum sets it back to true.
         */
        private boolean enabled = true;

        /**
         * A module counts as enabled only while SDK is enabled too. Turning SDK off disables all
         * modules without touching their own flags.
         */
        public boolean isEnabled() {
            return enabled && SDK.enabled;
        }

        /**
         * Returns true on the first call made while this module and SDK are both enabled, then
         * disables the module. After that it returns false.
         */
        public boolean claimOnce() {
            if (enabled && SDK.enabled) {
                enabled = false;
                return true;
            }
            return false;
        }

        public void disable() {
            enabled = false;
        }
    }

    public enum Environment {
        DEVELOP, STAGING, STAGING_EXTERNAL, PRODUCTION, RELEASE_CANDIDATE
    }

    static {
        // Environment is a final constant, so only one branch ever runs. DEVELOP, STAGING and
        // STAGING_EXTERNAL all take the default branch, which also raises BackgroundTask2 logging to
        // VERBOSE.
        switch (environment) {
            case RELEASE_CANDIDATE:
                verbose = true;
                sandbox = false;
                active = true;

                adsDebug = true;
                mapsDebug = true;
                locationDebug = true;
                debugLogging = true;
                analyticsDebug = true;

                DebugFlags.setLogEnabled(true);
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                DebugFlags.setDebugEnabled(true);
                break;
            case PRODUCTION:
                verbose = true;
                sandbox = false;
                active = true;

                adsDebug = false;
                mapsDebug = false;
                locationDebug = false;
                debugLogging = false;
                analyticsDebug = false;

                DebugFlags.setLogEnabled(false);
                DebugFlags.setDebugEnabled(false);
                DebugFlags.setVerboseEnabled(false);
                DebugFlags.setDebugEnabled(false);
                break;
            default:
                verbose = true;
                sandbox = false;
                active = true;

                adsDebug = true;
                mapsDebug = true;
                locationDebug = true;
                debugLogging = true;
                analyticsDebug = true;

                BackgroundTask2.logLevel = Log.VERBOSE;
                BackgroundTask2.reportLevel = Log.VERBOSE;

                DebugFlags.setLogEnabled(true);
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                DebugFlags.setDebugEnabled(true);
                break;
        }
    }

    /**
     * Starts as true. It is separate from the fields of the same name in Ubee and SdkInitializer.
     */
    private static boolean initialized = true;

    public static boolean hasApiKey(final Context context) {
        return ApiValidator.isNullOrEmpty(Services.getPrimaryConfig(context));
    }

    public static boolean isDevelopment(final Context context) {
        return UbeeOptions.getInstance(context).isDevelopmentEnvironment();
    }

    private SdkConfig() {
    }

    public static boolean isProduction() {
        return instance.isProductionOrCandidate();
    }

    /**
     * RELEASE_CANDIDATE counts as production here, even though its branch above turns all debug
     * options on.
     */
    public boolean isProductionOrCandidate() {
        return environment == Environment.PRODUCTION ||
                environment == Environment.RELEASE_CANDIDATE;
    }

    public static void setInitialized(boolean initialized) {
        SdkConfig.initialized = initialized;
    }

    public static boolean isInitialized() {
        return SdkConfig.initialized;
    }
}
