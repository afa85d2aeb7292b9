package in.ubee.obfuscated;

import android.content.Context;
import android.util.DisplayMetrics;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdLoader;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.BannerAdvertisement;
import in.ubee.models.BannerType;
import in.ubee.models.IndoorPosition;
import in.ubee.resources.exception.UbeeException;

/**
 * Loads the banner ads of AdViewController, in the banner size of the screen's density.
 */
public class BannerAdLoader extends AdLoader<BannerAdvertisement> {
    private Context appContext;

    public BannerAdLoader(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    @Override
    protected BaseAdConfig getConfig() {
        return BannerAdConfig.getInstance(appContext);
    }

    @Override
    protected BannerAdvertisement fetchAd(IndoorPosition position) throws NetworkException, UbeeException {
        // The same 160 dpi split as the loader's decoding: denser screens get the xhdpi banner.
        BannerType type = appContext.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEFAULT
                ? BannerType.BANNER_PORTRAIT_HIGH_DENSITY : BannerType.BANNER_PORTRAIT_LOW_DENSITY;
        return new BannerAdvertisement(UbeeClient.getInstance().requestAdvertisements(position, type));
    }
}
