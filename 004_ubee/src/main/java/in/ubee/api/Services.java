/*
 * Holds the process-wide API configs and session in static fields. The primary and secondary
 * configs are created lazily by their getters, using double-checked locking on volatile fields, or
 * replaced outright by the init methods, which SdkInitializer calls with the stored keys. getKey
 * and getActiveConfig prefer the primary config and fall back to the secondary one when the
 * primary key is null or empty.
 */
package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.ApiConfig;
import in.ubee.api.models.SecondaryApiConfig;
import in.ubee.private_.AppCredentials;
import in.ubee.private_.Preconditions;

/**
 * Helper class to encapsulate config and session data
 */
public class Services {

    // NOTE: These may be null and needs to be initialized
    private static volatile ApiConfig primaryConfig;
    private static volatile SecondaryApiConfig secondaryConfig;
    /**
     * Null until setSession is called; writes to it are made under the class lock.
     */
    private static AppCredentials session;

    public static ApiConfig getPrimaryConfig(Context context) {
        if (primaryConfig == null) {
            synchronized (Services.class) {
                if (primaryConfig == null) {
                    // The context-only constructor is used only when no init call has happened
                    // yet; after initPrimaryConfig, this getter returns the keyed instance.
                    primaryConfig = new ApiConfig(context);
                }
            }
        }

        return primaryConfig;
    }

    public static void initPrimaryConfig(Context context, String key , String secret) {
        synchronized (Services.class) {
            // The old instance is replaced unconditionally, so a config built earlier by the
            // getter is discarded.
            primaryConfig = new ApiConfig(context,  key ,  secret);
        }
    }

    public static SecondaryApiConfig getSecondaryConfig(Context context) {
        if (secondaryConfig == null) {
            synchronized (Services.class) {
                if (secondaryConfig == null) {
                    secondaryConfig = new SecondaryApiConfig(context);
                }
            }
        }

        return secondaryConfig;
    }

    public static void initSecondaryConfig(Context context, String key , String secret ) {
        synchronized (Services.class) {
            secondaryConfig = new SecondaryApiConfig(context,  key ,  secret);
        }
    }

    public static AppCredentials getSession(Context context) {
        // The context argument is ignored.
        return session;
    }

    public static void setSession(Context context, AppCredentials session) {
        synchronized (Services.class) {
            Services.session = session;
        }
    }

    // Falls back to the secondary config's key when the primary one has none
    @Nullable
    public static String getKey(Context context) {
        // For example, if the primary key is "", the secondary key is returned, and that key may
        // itself be null.
        String id = getPrimaryConfig(context).getKey();
        if (Preconditions.isNullOrEmpty(id)) {
            id = getSecondaryConfig(context).getKey();
        }
        return id;
    }

    public static AppCredentials getActiveConfig(Context context) {
        if (Preconditions.isNullOrEmpty(getPrimaryConfig(context).getKey())) {
            return getSecondaryConfig(context);
        } else {
            return getPrimaryConfig(context);
        }
    }

    @Nullable
    public static String getSessionToken(Context context) {
        // Returns "" rather than null when no session has been set.
        return getSession(context) != null ? getSession(context).getKey() : "";
    }

}
