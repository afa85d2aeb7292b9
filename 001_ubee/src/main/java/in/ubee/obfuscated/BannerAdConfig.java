package in.ubee.obfuscated;

import android.content.Context;

/**
 * Banner ad configuration loaded from the server.
 */
public final class BannerAdConfig extends BaseAdConfig {

    @Override
    public Request getUrl() {
        return ServerUrls.getAdsBannerConfigRequest();
    }

    private static BannerAdConfig instance = null;

    /**
     * A singleton instance of the {@link BannerAdConfig}
     *
     * @param context Context of this application
     * @return The only instance of the {@link BannerAdConfig}
     */
    public static BannerAdConfig getInstance(Context context) {
        if (instance == null)
            instance = new BannerAdConfig(context);
        instance.refreshIfStale(context);
        return instance;
    }

    @Override
    protected String getStorageKey() {
        return BannerAdConfig.class.getPackage() + BannerAdConfig.class.getSimpleName();
    }

    private BannerAdConfig(Context context) {
        super(context);
    }
}
