package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.AdsService;
import in.ubee.api.models.MapsService;
import in.ubee.private_.Checks;

public class ServiceProvider {

    private static MapsService mapsService;
    private static AdsService adsService;

    /**
     * Builds a MapsService from the context alone, once, unless createMapsService has already set
     * one.
     */
    public static MapsService getMapsService(final Context context) {
        if (mapsService == null) {
            synchronized (ServiceProvider.class) {
                if (mapsService == null) {
                    mapsService = new MapsService(context);
                }
            }
        }
        return mapsService;
    }

    /**
     * Replaces any existing instance. Objects obtained earlier from getMapsService keep the old
     * service.
     */
    public static MapsService createMapsService(final Context context, final String key, final String secret) {
        synchronized (ServiceProvider.class) {
            mapsService = new MapsService(context, key, secret);
        }
        return mapsService;
    }

    /**
     * Builds an AdsService from the context alone, once, unless createAdsService has already set
     * one.
     */
    public static AdsService getAdsService(final Context context) {
        if (adsService == null) {
            synchronized (ServiceProvider.class) {
                if (adsService == null) {
                    adsService = new AdsService(context);
                }
            }
        }
        return adsService;
    }

    /**
     * Replaces any existing instance. Objects obtained earlier from getAdsService keep the old
     * service.
     */
    public static AdsService createAdsService(final Context context, final String key, final String secret) {
        synchronized (ServiceProvider.class) {
            adsService = new AdsService(context, key, secret);
        }
        return adsService;
    }

    /**
     * The maps key is used first. The ads key is used only when the maps key is empty, and the
     * result may still be null or empty.
     */
    @Nullable
    public static String getApiKey(final Context context) {
        String key = getMapsService(context).getKey();
        if (Checks.isEmpty(key)) {
            key = getAdsService(context).getKey();
        }
        return key;
    }
}
