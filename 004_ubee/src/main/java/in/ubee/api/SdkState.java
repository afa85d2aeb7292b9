package in.ubee.api;

import android.content.Context;

import in.ubee.private_.ApiValidator;
import in.ubee.private_.BackgroundTask2;
import in.ubee.private_.DebugFlags;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds process-wide SDK state. Everything is static or stored per enum constant, so it lasts
 * until the process ends.
 */
public class SdkState {

    public static void setEnabled(boolean enableSdk) {
        enabled = enableSdk;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether this is the current SDK generation (the older family has its own start). */
    public static boolean isActive() {
        return true;
    }

    static {
        // Selects the debug flags of the build configuration
        switch (3) {
            // The switch value is fixed, so only this branch runs, and the debug, log and verbose
            // flags are all turned off.
            case 3:
                DebugFlags.setDebugEnabled(false);
                DebugFlags.setLogEnabled(false);
                DebugFlags.setVerboseEnabled(false);
                DebugFlags.setDebugEnabled(false);
                break;
            case 4:
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setLogEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                DebugFlags.setDebugEnabled(true);
                break;
            default:
                BackgroundTask2.logLevel = 2;
                BackgroundTask2.reportLevel = 2;
                DebugFlags.setDebugEnabled(true);
                DebugFlags.setLogEnabled(true);
                DebugFlags.setVerboseEnabled(true);
                DebugFlags.setDebugEnabled(true);
                break;
        }
    }

    /**
     * Static initializers run in textual order, so this field and instance are set only after the
     * block above. That block must not read either of them.
     */
    private static boolean enabled = true;

    public static boolean isAvailable() {
        // available() returns true, so this is true once the class is loaded.
        return instance.available();
    }

    private static SdkState instance = new SdkState();

    private SdkState() {
        // Intentionally blank
    }

    public static boolean hasCredentials(Context context) {
        // Only the primary config is checked, so secondary credentials alone give false.
        return ApiValidator.isValidCredentials(Services.getPrimaryConfig(context));
    }

    public boolean available() {
        return true;
    }

    public static boolean isDevelopment(Context context) {
        // Creates the shared UbeeOptions without wiping it if none exists yet.
        return UbeeOptions.getInstance(context).isDevelopmentEnvironment();
    }

    public enum Product {
        SDK,
        ADS,
        LOCATION,
        ADS_ANALYTICS,
        ERROR_UPLOAD,
        CONFIGURABLE_MODELS,
        GEOFENCING,
        USER_DATA,
        CROWDSOURCING;

        /**
         * finished is atomic; available is a plain field, checked and set under the lock in tryStart.
         */
        private AtomicBoolean finished = new AtomicBoolean(false);
        private boolean available = true;

        public boolean canStart() {
            // A product can only start while the SDK itself is available
            return available && Product.SDK.available && ApiValidator.isSdkSupported();
        }

        /**
         * Marks this {@link Product} as started if it and the SDK are still available.
         *
         * @return true if this {@link Product} could be started, false otherwise
         */
        public synchronized boolean tryStart() {
            // Once this returns true, available stays false, so both canStart and a later tryStart
            // return false for this product.
            if (available && Product.SDK.available) {
                available = false;
                return true;
            } else {
                return false;
            }

        }

        /**
         * Marks this {@link Product} as having finished starting
         */
        public void markFinished() {
            finished.set(true);
        }

        /**
         * @return true if this {@link Product} is finished being starting
         */
        public boolean isFinished() {
            return finished.get();
        }

        /**
         * Marks this {@link Product} as never able to start
         */
        public void release() {
            // Nothing sets available back to true, so a released product stays released for the
            // life of the process.
            available = false;
        }

        @Override
        public String toString() {
            switch (this) {
                case SDK:
                    return "Sdk";
                case ADS:
                    return "Ads";
                case LOCATION:
                    return "Location";
                case ADS_ANALYTICS:
                    return "Ads Analytics";
                case ERROR_UPLOAD:
                    return "Error Upload";
                case CONFIGURABLE_MODELS:
                    return "Configurable Models";
                case GEOFENCING:
                    return "Geofencing";
                case USER_DATA:
                    return "UserData";
                case CROWDSOURCING:
                    return "Crowdsourcing";
            }
            // Reached only by a constant that has no case above. Every current constant has one.
            return null;
        }
    }

}
