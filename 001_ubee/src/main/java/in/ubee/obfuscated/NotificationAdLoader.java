package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.ApiClient;
import in.ubee.api.ads.AdLoader;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.AdImageType;
import in.ubee.models.Advertisement;
import in.ubee.models.PositionEstimate;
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
    protected TextAdvertisement fetchAd2(PositionEstimate lastKnownPosition)
            throws NetworkException, UbeeException {
        JSONObject jsonAd = ApiClient.getInstance().requestAd(lastKnownPosition, getImageType());
        return new TextAdvertisement(jsonAd);
    }

    public AdImageType getImageType() {
        return AdImageType.NOTIFICATION_XXHDPI;
    }

    @Override
    protected BaseAdConfig getConfig() {
        return NotificationAdConfig.getInstance(appContext);
    }

    @Override
    protected Advertisement fetchAd(PositionEstimate position) throws NetworkException, UbeeException {
        return fetchAd2(position);
    }
}
