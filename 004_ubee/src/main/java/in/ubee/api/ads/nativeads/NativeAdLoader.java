/*
 * Maps a native ad response into a NativeAd, always using the NATIVE_LARGE type whatever the
 * request asked for. It stamps the ad with the loader's analytics id and passes it to the subclass
 * on the thread that delivered the response, leaving thread switching to subclasses.
 */
package in.ubee.api.ads.nativeads;

import android.content.Context;

import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.BaseAdLoader;
import in.ubee.api.models.NativeAd;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestParam;

import org.json.JSONObject;

public abstract class NativeAdLoader extends BaseAdLoader {

	public NativeAdLoader(Context context, AdRequestParam adRequestParam) {
		super(context, adRequestParam);
	}

	@Override
	protected void onAdResponse(JSONObject jsonObject, long reqElapsedTime)
			throws Throwable {
		NativeAd nativeAd = (NativeAd) AdMapper.toAdModel(jsonObject, AdType.NATIVE_LARGE);
		nativeAd.setIdentifier(getAnalyticsId());
		onNativeAdReceived(nativeAd);
	}

	protected abstract void onNativeAdReceived(NativeAd nativeAd);
}
