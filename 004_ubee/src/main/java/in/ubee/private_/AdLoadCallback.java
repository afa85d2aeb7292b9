package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.Ad2;

import org.json.JSONObject;

/**
 * Loads the ad of an AdView: maps the response to its model and hands it over on the main thread.
 */
public abstract class AdLoadCallback extends BaseAdLoader {

	public AdLoadCallback(Context context, AdRequestParam requestParam) {
		super(context, requestParam);
	}

	@Override
	protected void onAdResponse(JSONObject response, long requestElapsedTime) throws Throwable {
		final Ad2 ad = AdMapper.toAdModel(response, getRequestParam().getAdType());
		ad.setIdentifier(getAnalyticsId());
		finish();
		postToMain(new Runnable() {
			@Override
			public void run() {
				onAdLoaded(ad);
			}
		});
	}

	@Override
	public void onError(AdError adError) {
		onAdError(adError);
	}

	public abstract void onAdLoaded(Ad2 ad);

	public abstract void onAdError(AdError adError);
}
