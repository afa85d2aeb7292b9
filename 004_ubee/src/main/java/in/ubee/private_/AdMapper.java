/*
 * Turns raw advertisement JSON into validated ad models and pulls the publisher-facing Ad out of a
 * native model. It also reads the optional "config" object from a response or from an exception's
 * extras, and maps failures to AdError codes. toAdModel builds the concrete model chosen by the
 * AdType flags and hands it to AdValidator, so a model leaves it only after passing its
 * type-specific checks. All members are static, and the private constructor stops the class from
 * being instantiated.
 */
package in.ubee.private_;

import android.support.annotation.Nullable;

import in.ubee.api.exception.NetworkUnavailableException;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdConfig;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NativeAd;
import in.ubee.api.models.NotificationAd;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapper for advertisement domain model objects and related objects.
 */
public final class AdMapper {
    private static final String TAG = LogTags.tagFor(AdMapper.class);

    private AdMapper() {}

    /**
     * Parse the given raw JSON data into a valid {@link Ad2} model.
     */
    public static Ad2 toAdModel(final JSONObject responseBody, final AdType type)
            throws InvalidMappingException {
        // Display is tested before native and notification, so a type that answered true to more
        // than one flag would get the display model. Validation failures arrive as
        // AdvertisementException and are rethrown as InvalidMappingException, keeping the same
        // message and the original as cause.
        try {
            Ad2 result = null;
            if (type.isDisplay()) {
                HtmlAd mediaContent = new HtmlAd(responseBody, type);
                AdValidator.validateDisplayAd(mediaContent);
                result = mediaContent;
            } else if (type.isNative()) {
                NativeAd mediaContent = new NativeAd(responseBody, type);
                AdValidator.validateNativeAd(mediaContent);
                result = mediaContent;
            } else if (type.isNotification()) {
                NotificationAd mediaContent = new NotificationAd(responseBody, type);
                AdValidator.validateNotificationAd(mediaContent);
                result = mediaContent;
            } else {
                throw new InvalidMappingException("Unsupported AdType received: " + type);
            }
            return result;
        } catch (AdvertisementException e) {
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }

    /**
     * Extract the advertisement content from the given model (if possible)
     */
    public static Ad extractAd(final Ad2 ad, final AdConfig advertisementConfig) {
        // Null is returned in every case except a native ad with content access granted; for
        // example, an HtmlAd with a valid config still yields null. A mapping failure inside toAd
        // is logged as a warning and also becomes null, so callers never see an exception from
        // here.
        try {
            if (ad == null) {
                return null;
            } else if (advertisementConfig == null || !advertisementConfig.hasContentAccess()) {
                SdkLog.warn("You don't have access for the advertisement content");
                return null;
            } else if (ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;
                return nativeAd.toAd();
            } else {
                return null;
            }
        } catch (InvalidMappingException e) {
            SdkLog.warn(e.toString());
            return null;
        }
    }

    /**
     * Extract the {@link AdConfig} information from the given raw data / throwable.
     */
    @Nullable
    public static AdConfig parseAdConfig(final JSONObject data)
            throws InvalidMappingException, JSONException {
        AdConfig result = null;
        // A null object, or one without a "config" key, gives null; a "config" value that is not a
        // JSON object makes getJSONObject throw JSONException.
        if (data != null && data.has("config")) {
            result = new AdConfig(data.getJSONObject("config"));
        }

        return result;
    }

    /**
     * Extract the {@link AdConfig} information from the given raw data / throwable.
     */
    @Nullable
    public static AdConfig parseAdConfigFromException(AdvertisementException exception) throws InvalidMappingException, JSONException {
        AdConfig result = null;
        // The exception itself must be non-null because its extras are read directly; the extras
        // then follow the same null and missing-key rules as parseAdConfig.
        final JSONObject exceptionData = exception.getExtras();
        if (exceptionData != null && exceptionData.has("config")) {
            result = new AdConfig(exceptionData.getJSONObject("config"));
        }
        return result;
    }

    public static AdError toAdError(final Throwable throwable) {
        final AdError result;
        // The first matching instanceof wins, so a throwable that extends two of these types gets
        // the earlier code. Anything unmatched, including a null throwable, becomes
        // INTERNAL_ERROR.
        if (throwable instanceof AdTimeoutException) {
            result = AdError.TIMEOUT;
        } else if (throwable instanceof AdvertisementRequestException) {
            result = AdError.REQUEST_INVALID;
        } else if (throwable instanceof NetworkUnavailableException) {
            result = AdError.NETWORK_NOT_AVAILABLE;
        } else if (throwable instanceof AdvertisementsUnavailableException) {
            result = AdError.NO_FILL;
        } else if (throwable instanceof AuthorizationException) {
            result = AdError.UNAUTHORIZED;
        } else {
            result = AdError.INTERNAL_ERROR;
        }
        return result;
    }

}
