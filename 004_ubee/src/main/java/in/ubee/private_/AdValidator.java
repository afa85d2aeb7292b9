/*
 * Checks already-parsed ad models and a host AdView layout before they are used, building on the
 * check helpers inherited from Preconditions. Each public model validator runs the shared
 * validateAd checks, confirms the AdType family, then checks the fields its type needs. Any
 * IllegalArgumentException or NullPointerException raised along the way is rethrown as
 * AdvertisementException, or as AdvertisementRequestException for the view check. Where a field
 * gets both an empty check and a URL check, the empty check runs first, so a blank value is
 * reported as missing rather than malformed.
 */
package in.ubee.private_;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.HtmlAd;
import in.ubee.api.models.NativeAd;
import in.ubee.api.models.NotificationAd;

/**
 * Validator of data contents (previously parsed) that
 * belong to a specific advertisement.
 */
public final class AdValidator extends Preconditions {


    static public void validateNativeAd(final NativeAd nativeAd) throws AdvertisementException {
        try {
            validateAd(nativeAd);
            // The family check runs before the switch, so a display or notification type is
            // rejected with its own message. The default branch is then reached only by a native
            // type other than the three listed.
            validateNativeType(nativeAd.getType());
            checkNotEmpty(nativeAd.getTitle(), "Ad title");
            switch (nativeAd.getType()) {
                case NATIVE_SMALL:
                    // NATIVE_SMALL has no break, so after its image URL check it also runs the
                    // NATIVE_OFFER checks; small ads therefore need a non-empty description too.
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    // falls through
                case NATIVE_OFFER:
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    checkNotEmpty(nativeAd.getDescription(), "Native ad description");
                    break;
                case NATIVE_LARGE:
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    checkNotEmpty(nativeAd.getHighlightText(), "Native ad highlight text");
                    break;
                default:
                    throw new IllegalArgumentException("Native ad type invalid/missing on validation " +
                            "case) " + nativeAd.getType().getValue());
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            throw new AdvertisementException("Invalid native ad validation: " + e.toString(), e);
        }
    }

    public static void validateNotificationAd(NotificationAd notificationAd) throws AdvertisementException {
        try {
            validateAd(notificationAd);
            validateNotificationType(notificationAd.getType());
            checkNotEmpty(notificationAd.getTitle(), "Ad title");
            checkNotEmpty(notificationAd.getImageUrl(), "Notification ad image url");
            checkValidUrl(notificationAd.getImageUrl(), "Notification ad image url");
            checkNotEmpty(notificationAd.getDescription(), "Notification ad description");
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new AdvertisementException("Invalid notification ad validation: " + e.toString(), e);
        }
    }

    public static void validateDisplayAd(HtmlAd htmlAd) throws AdvertisementException {
        try {
            validateAd(htmlAd);
            validateDisplayType(htmlAd.getType());
            // When inline HTML source is present, the HTML URL is not checked at all; otherwise
            // the URL must be non-empty and well formed. In both cases getContent must be
            // non-empty.
            if (htmlAd.getHtmlSource() == null) {
                checkNotEmpty(htmlAd.getHtmlUrl(), "DisplayAd html url");
                checkValidUrl(htmlAd.getHtmlUrl(), "DisplayAd html url");
            } else {
                checkNotEmpty(htmlAd.getHtmlSource(), "DisplayAd html url");
            }
            checkNotEmpty(htmlAd.getContent(), "DisplayAd html");

        } catch (IllegalArgumentException | NullPointerException e) {
            throw new AdvertisementException("Invalid display ad validation: " + e.toString(), e);
        }
    }

    /**
     * Common validation applied to every type of advertisement.
     */
    public static void validateAd(final Ad2 ad) {
        // Throws the unchecked exceptions directly instead of wrapping them, which is why each
        // caller runs it inside its own catch block. The type is only checked for null here; each
        // caller does its own family check.
        checkNotNull(ad, "Ad");
        checkNotEmpty(ad.getId(), "Ad id");
        checkNotEmpty(ad.getVisualizationUrl(), "Ad visualization url");
        checkValidUrl(ad.getVisualizationUrl(), "Ad visualization url");
        checkNotEmpty(ad.getClickUrl(), "Ad register click url");
        checkValidUrl(ad.getClickUrl(), "Ad register click url");
        checkNotEmpty(ad.getBackToAppUrl(), "Ad back to application url");
        checkValidUrl(ad.getBackToAppUrl(), "Ad back to application url");
        checkNotNull(ad.getType(), "Ad type");
    }

    /**
     * Validate the AdView state.
     */
    public static void validateAdView(AdView adView) throws AdvertisementRequestException {
        try {
            checkNotNull(adView, "Advertisement View");
            checkNotNull(adView.getType(), "AdType");
            // Each native type needs specific child views found by id. Offer needs title, image,
            // offer and expiration text views; small needs title, image and a button; large needs
            // title and image. Display types need no child views, and every other type is
            // rejected.
            if (adView.getType() == AdType.NATIVE_OFFER) {
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
                validateTextView(adView.findViewById(R.id.ub_offer), "NativeAd View Offer TextView");
                validateTextView(adView.findViewById(R.id.ub_expiration), "NativeAd View Expiration TextView");
            } else if (adView.getType() == AdType.NATIVE_SMALL) {
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
                validateButtonView(adView.findViewById(R.id.ub_button), "NativeAd View Button View");
            } else if (adView.getType() == AdType.NATIVE_LARGE) {
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
            } else if (!adView.getType().isDisplay()) {
                throw new IllegalArgumentException("Invalid advertisement type received");
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            throw new AdvertisementRequestException("Advertisement request has failed: " + e.toString(), e);
        }
    }

    /**
     * A missing view fails the null check, with the description as its label; a view of another
     * class fails the instanceof test.
     */
    private static void validateImageView(final View view, final String tag) {
        checkNotNull(view, tag);
        if (!(view instanceof ImageView)) {
            throw new IllegalArgumentException("Invalid image view type." +
                    tag + " must be a subclass of " + ImageView.class.getCanonicalName());
        }
    }

    /**
     * Because Button extends TextView in Android, a button found under a text-view id also passes
     * this check.
     */
    private static void validateTextView(final View view, final String tag) {
        checkNotNull(view, tag);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("Invalid text view type." +
                    tag + " must be a subclass of " + TextView.class.getCanonicalName());
        }
    }

    /**
     * Stricter than validateTextView: a plain TextView under the button id is rejected.
     */
    private static void validateButtonView(final View view, final String tag) {
        checkNotNull(view, tag);
        if (!(view instanceof Button)) {
            throw new IllegalArgumentException("Invalid view type." +
                    tag + " must be a subclass of " + Button.class.getCanonicalName());
        }
    }

    private static void validateNotificationType(final AdType adType) {
        // Each caller runs this after validateAd has required the type to be non-null, so adType
        // is not null here.
        if (!adType.isNotification()) {
            throw new IllegalArgumentException("Notification ad type invalid/missing on validation " +
                    "case) " + adType.getValue());
        }
    }

    private static void validateDisplayType(final AdType adType) {
        if (!adType.isDisplay()) {
            throw new IllegalArgumentException("Display ad type invalid/missing on validation case) "
                    + adType.getValue());
        }
    }

    private static void validateNativeType(final AdType adType) {
        if (!adType.isNative()) {
            throw new IllegalArgumentException("Native ad type invalid/missing on validation case) "
                    + adType.getValue());
        }
    }
}
