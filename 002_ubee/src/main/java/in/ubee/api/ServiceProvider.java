/*
 * Holds two process-wide API configs, maps and ads, in volatile static fields shared by every
 * caller. The getters lazily build a config from the context alone, using double-checked locking.
 * The create methods always replace the config under the same lock, so a create call wins over an
 * earlier lazy build. getApiKey prefers the maps key and falls back to the ads key.
 */
package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.SecondaryApiConfig;
import in.ubee.api.models.ApiConfig;
import in.ubee.private_.Preconditions;

public class ServiceProvider {

    /**
     * volatile lets the unlocked null check in the getters see a fully built config published by
     * another thread.
     */
    private static volatile ApiConfig mapsService;
    private static volatile SecondaryApiConfig adsService;

    /**
     * Builds a ApiConfig from the context alone, once, unless createMapsService has already set
     * one.
     */
    public static ApiConfig getMapsService(final Context context) {
        if (mapsService == null) {
            synchronized (ServiceProvider.class) {
                if (mapsService == null) {
                    mapsService = new ApiConfig(context);
                }
            }
        }
        return mapsService;
    }

    /**
     * Replaces any existing config unconditionally, including one built lazily by getMapsService.
     */
    public static ApiConfig createMapsService(final Context context, final String key, final String secret) {
        synchronized (ServiceProvider.class) {
            mapsService = new ApiConfig(context, key, secret);
        }
        return mapsService;
    }

    /**
     * Builds an SecondaryApiConfig from the context alone, once, unless createAdsService has already set
     * one.
     */
    public static SecondaryApiConfig getAdsService(final Context context) {
        if (adsService == null) {
            synchronized (ServiceProvider.class) {
                if (adsService == null) {
                    adsService = new SecondaryApiConfig(context);
                }
            }
        }
        return adsService;
    }

    /**
     * Same replace-always rule as createMapsService, for the ads config.
     */
    public static SecondaryApiConfig createAdsService(final Context context, final String key, final String secret) {
        synchronized (ServiceProvider.class) {
            adsService = new SecondaryApiConfig(context, key, secret);
        }
        return adsService;
    }

    @Nullable
    public static String getApiKey(final Context context) {
        String key = getMapsService(context).getKey();
        if (Preconditions.isNullOrEmpty(key)) {
            key = getAdsService(context).getKey();
        }
        return key;
    }
}
