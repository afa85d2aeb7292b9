/*
 * Loader for notification text ads. fetchAd asks UbeeClient for an ad at the given position with
 * the NOTIFICATION_XXHDPI banner type, and wraps the JSON reply in a TextAdvertisement. Network
 * and Ubee exceptions pass to the caller. Its config comes from NotificationAdConfig. The context
 * is stored exactly as passed, not converted to the application context.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdLoader;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.BannerType;
import in.ubee.models.Advertisement;
import in.ubee.models.IndoorPosition;
import in.ubee.models.TextAdvertisement;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

public class NotificationAdLoader extends AdLoader {
    private Context appContext;

    public NotificationAdLoader(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Requests a text advertisement for the given position.
     */
    protected TextAdvertisement fetchTextAd(IndoorPosition lastKnownPosition)
            throws NetworkException, UbeeException {
        JSONObject jsonAd = UbeeClient.getInstance().requestAdvertisements(lastKnownPosition, getImageType());
        return new TextAdvertisement(jsonAd);
    }

    public BannerType getImageType() {
        return BannerType.NOTIFICATION_XXHDPI;
    }

    @Override
    protected BaseAdConfig getConfig() {
        return NotificationAdConfig.getInstance(appContext);
    }

    @Override
    protected Advertisement fetchAd(IndoorPosition position) throws NetworkException, UbeeException {
        return fetchTextAd(position);
    }
}
