/*
 * Lists every ad format with its wire name and its size in density-independent pixels, where
 * negative sizes mark formats with no fixed size. Lookups map a wire name, an exact size or an
 * integer attribute code back to a constant, and JSON helpers read and write the "type" field.
 * SMART_BANNER is a virtual type that getFunctionalAdType resolves at runtime, from the screen
 * size in dp, to the largest banner that fits. getFullscreenType makes the same kind of choice for
 * full-screen ads using pixels and orientation. The is* methods sort constants into display,
 * native, full-screen and notification groups.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;

import in.ubee.api.models.ScreenSize;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public enum AdType {

    /**
     * Native entries use -1 for both sizes, so getWidthPx and getHeightPx return negative numbers
     * for them rather than a real size.
     */
    NATIVE_LARGE("native_large_list", -1, -1),
    NATIVE_SMALL("native_small_list", -1, -1),
    NATIVE_OFFER("native_offer_list", -1, -1),

    DISPLAY_BANNER_SMALL("display_small", 320, 50),
    DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),
    DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),
    DISPLAY_BANNER_LARGE("display_large", 320, 100),
    DISPLAY_BANNER_TABLET("display_tablet", 728, 90),
    DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),

    /**
     * The size of portrait mode for full-screen ad.
     */
    DISPLAY_FULLSCREEN("display_full_screen", 320, 480),
    /**
     * The size of landscape mode for full-screen ad.
     */
    DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),
    /**
     * The size of portrait mode for full-screen ad for tablets.
     */
    DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),
    /**
     * The size of landscape mode for full-screen ad for tablets.
     */
    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),

    DISPLAY_TILE("display_tile", 240, 240),

    /**
     * Width -1 and height -2 keep it apart from the -1x-1 entries in getBySize.
     */
    SMART_BANNER("smart_banner", -1, -2),

    /**
     * Small notification.
     */
    NOTIFICATION("notification_small", -1, -1);

    /**
     * A banner fits a smart banner slot only while its height stays below this share of the screen height
     */
    private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f;
    /**
     * Wire name read by getByValue and written as the JSON "type" value.
     */
    private String value;
    private int width;
    private int height;

    AdType(String value, int width, int height) {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    /**
     * @return the size of this ad in pixels.
     */
    public int getWidthPx(Context context) {
        // The cast truncates, e.g. height 50 at density 1.33 gives 66.5, returned as 66.
        return (int) (width * ScreenUtils.density(context));
    }

    /**
     * @return the size of this ad in pixels.
     */
    public int getHeightPx(Context context) {
        return (int) (height * ScreenUtils.density(context));
    }

    /**
     * @return the width in density-independent pixels.
     */
    public int getWidthDp() {
        return width;
    }

    /**
     * @return the height in density-independent pixels.
     */
    public int getHeightDp() {
        return height;
    }

    /**
     * Returns the first match in declaration order, so getBySize(-1, -1) yields NATIVE_LARGE; null
     * when nothing matches.
     */
    public static AdType getBySize(int width, int height) {
        for (AdType adType : values()) {
            if (adType.equals(width, height)) {
                return adType;
            }
        }
        return null;
    }

    public static AdType getByValue(String value) {
        for (AdType adType : values()) {
            if (adType.equals(value)) {
                return adType;
            }
        }
        return null;
    }

    public static AdType fromJSON(JSONObject json) throws InvalidMappingException {
        AdType type = null;
        // optString returns an empty string rather than null for a missing key, so a missing
        // "type" reaches getByValue and normally comes back null.
        String typeString = json.optString("type");
        if (typeString != null) {
            type = AdType.getByValue(typeString);
        }
        return type;
    }

    /**
     * Writes into the given object, or a new one when null, and returns it so callers can chain.
     */
    public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("type", getValue());
        } catch (JSONException e) {
            InvalidMappingException exception = new InvalidMappingException("Invalid json mapping for advertisement type");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
        return json;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns functional ad type(non virtual AdType)
     */
    public AdType getFunctionalAdType(Context context) {
        AdType adType;
        // Every type other than SMART_BANNER is already functional and is returned unchanged.
        if (this != SMART_BANNER) {
            adType = this;
        } else {
            // Tries candidates from widest to narrowest, taking the first that fits and falling
            // back to DISPLAY_BANNER_SMALL.
            ScreenSize screenSize = ScreenUtils.screenSizeDp(context);
            if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_TABLET)) {
                adType = DISPLAY_BANNER_TABLET;
            } else if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_FULL_IAB)) {
                adType = DISPLAY_BANNER_FULL_IAB;
            } else if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_SMALL_LANDSCAPE)) {
                adType = DISPLAY_BANNER_SMALL_LANDSCAPE;
            } else {
                adType = DISPLAY_BANNER_SMALL;
            }
        }
        return adType;
    }

    private static boolean isBannerFitToScreen(ScreenSize screenSizeDp, AdType adType) {
        // Example: on a 640x360 dp screen the limit is round(360*0.15) = 54; tablet (728 wide) and
        // full IAB (height 60) fail, and small landscape (480x32) fits. On 360x640 all three fail,
        // so the result is the small banner.
        return adType.getWidthDp() <= screenSizeDp.width() &&
                ((adType.getHeightDp()) < Math.round(screenSizeDp.height() * SMART_BANNER_HEIGHT_THRESHOLD));
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including undefined, takes the landscape
     * branch.
     */
    public static AdType getFullscreenType(Context context, int screenOrientation) {
        boolean isPortraitOrientation = screenOrientation == Configuration.ORIENTATION_PORTRAIT;
        AdType adType;
        if (isPortraitOrientation) {
            if (isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET)) {
                adType = DISPLAY_FULLSCREEN_TABLET;
            } else {
                adType = DISPLAY_FULLSCREEN;
            }
        } else {
            if (isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE)) {
                adType = DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
            } else {
                adType = DISPLAY_FULLSCREEN_LANDSCAPE;
            }
        }
        return adType;
    }

    private static boolean isFullScreenAdFitToDisplay(Context context, AdType type) {
        ScreenSize screenSize = ScreenUtils.screenSizePx(context);
        // Compares pixels, not dp: at density 2 a 1536x2048 px screen exactly fits the 768x1024
        // tablet type, since the bounds are inclusive.
        return type.getWidthPx(context) <= screenSize.width() && type.getHeightPx(context) <= screenSize.height();
    }

    /**
     * SMART_BANNER counts as display; native and notification types do not.
     */
    public boolean isDisplay() {
        switch (this) {
            case DISPLAY_TILE:
            case DISPLAY_BANNER_FULL_IAB:
            case DISPLAY_BANNER_SMALL:
            case DISPLAY_BANNER_SMALL_LANDSCAPE:
            case DISPLAY_BANNER_LARGE:
            case DISPLAY_BANNER_MEDIUM_RECTANGLE:
            case DISPLAY_BANNER_TABLET:
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            case SMART_BANNER:
                return true;
            default:
                return false;
        }
    }

    public boolean isNative() {
        switch (this) {
            case NATIVE_OFFER:
            case NATIVE_LARGE:
            case NATIVE_SMALL:
                return true;
            default:
                return false;
        }
    }

    public boolean isFullScreen() {
        switch (this) {
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    public boolean isNotification() {
        switch (this) {
            case NOTIFICATION:
                return true;
            default:
                return false;
        }
    }

    private boolean equals(int width, int height) {
        return getWidthDp() == width && getHeightDp() == height;
    }

    private boolean equals(String value) {
        return getValue().equals(value);
    }

    @Override
    public String toString() {
        // Gives text such as "display_small_320x50" and "smart_banner_-1x-2".
        return value + "_" + getWidthDp() + "x" + getHeightDp();
    }

    /**
     * Codes come in groups: 0 for smart banner, the 100s for native, the 200s for banners and
     * tile, and the 300s for full-screen. NOTIFICATION has no code, and any unlisted value returns
     * null.
     */
    public static AdType getByAttr(int attr) {
        switch (attr) {
            case 0:
                return AdType.SMART_BANNER;
            case 100:
                return AdType.NATIVE_SMALL;
            case 101:
                return AdType.NATIVE_LARGE;
            case 102:
                return AdType.NATIVE_OFFER;
            case 200:
                return AdType.DISPLAY_BANNER_SMALL;
            case 201:
                return AdType.DISPLAY_BANNER_SMALL_LANDSCAPE;
            case 202:
                return AdType.DISPLAY_BANNER_LARGE;
            case 203:
                return AdType.DISPLAY_BANNER_FULL_IAB;
            case 204:
                return AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE;
            case 205:
                return AdType.DISPLAY_BANNER_TABLET;
            case 206:
                return AdType.DISPLAY_TILE;
            case 300:
                return AdType.DISPLAY_FULLSCREEN;
            case 301:
                return AdType.DISPLAY_FULLSCREEN_LANDSCAPE;
            case 302:
                return AdType.DISPLAY_FULLSCREEN_TABLET;
            case 303:
                return AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
        }
        return null;
    }
}
