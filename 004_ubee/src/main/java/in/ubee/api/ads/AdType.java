package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.NetworkUtils2;
import in.ubee.private_.ScreenSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All possible ad types.
 */
public enum AdType {

    //----------------------------------------------------
    // constants
    NATIVE_LARGE("native_large_list", -1, -1),
    NATIVE_SMALL("native_small_list", -1, -1),
    NATIVE_OFFER("native_offer_list", -1, -1),
    DISPLAY_BANNER_SMALL("display_small", 320, 50),
    DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),
    DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),
    DISPLAY_BANNER_LARGE("display_large", 320, 100),
    DISPLAY_BANNER_TABLET("display_tablet", 728, 90),
    DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),
    DISPLAY_FULLSCREEN("display_full_screen", 320, 480),
    DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),
    DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),
    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),
    DISPLAY_TILE("display_tile", 240, 240),
    SMART_BANNER("smart_banner", -1, -2),
    NOTIFICATION("notification_small", -1, -1);

    private String value;
    private int width; // in dp
    private int height; // in dp

    AdType(String value, int width, int height) {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    public int getWidthPx(Context context){
        // The cast truncates toward zero: 50 dp at density 1.5 is 75 px, and 50 dp at 1.33 is 66
        // px.
        return (int)(width * NetworkUtils2.getDensity(context));
    }

    public int getHeightPx(Context context){
        return (int)(height * NetworkUtils2.getDensity(context));
    }

    public int getWidthDp() {
        return width;
    }

    public int getHeightDp() {
        return height;
    }

    /**
     * retrieve ad type by size dp.
     * @param displayWidth
     * @param displayHeight
     * @return Ad type matching the given size, null if none exists.
     */
    public static AdType getBySize(int displayWidth, int displayHeight) {
        // Returns the first declared match. Several types share the same negative sizes, so
        // getBySize(-1, -1) returns NATIVE_LARGE.
        for (AdType adType : AdType.values()) {
            if (adType.equals(displayWidth, displayHeight)) {
                return adType;
            }
        }
        return null;
    }

    /**
     * retrieve ad type by value.
     * @param stringValue The value encoded in string
     * @return Ad type matching the given value, null if none exists.
     */
    public static AdType getByValue(String stringValue) {
        for (AdType adType : AdType.values()) {
            if (adType.equals(stringValue)) {
                return adType;
            }
        }
        return null;
    }

    /**
     * Attempt mapping from a json object to ad type.
     * @param jsonObject
     * @return Ad type matching the given values in json object
     * @throws InvalidMappingException
     */
    public static AdType fromJSON(JSONObject jsonObject) throws InvalidMappingException {
        AdType adType = null;
        // optString returns an empty string for a missing key, never null, so a missing or unknown
        // type yields null through getByValue.
        String adTypeValue = jsonObject.optString("type");
        if (adTypeValue != null) {
            adType = getByValue(adTypeValue);
        }
        return adType;
    }

    /**
     * Converts this instance to json object. If the given json object is null, then a new instance is created.
     * Then the parsed data is put in the object and can be retrieved with {@link org.json.JSONObject#opt(String)}.
     * @throws InvalidMappingException If mapping went wrong
     */
    public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException {
        // A passed object is modified in place and returned.
        JSONObject resultObject = json == null ? new JSONObject() : json;
        try {
            resultObject.put("type", getValue());
        } catch (JSONException e){
            InvalidMappingException exception = new InvalidMappingException("Invalid json mapping for advertisement type");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
        return resultObject;
    }

    /**
     * @return Value of the ad type
     */
    public String getValue() {
        return value;
    }

    /**
     * Retrieve a valid ad type for current display. If the current ad type is not equal to {@link #SMART_BANNER}, then
     * this instance is going to be returned.
     * If it is {@link #SMART_BANNER}, then the best fit of the display ad types whose height is below 15% of the height of screen.
     * @return ad type that best fits the current screen
     */
    public AdType getFunctionalAdType(Context context) {
        AdType adType = this;
        if (this == SMART_BANNER) {
            ScreenSize screenSize = NetworkUtils2.getScreenSizeDp(context);
            // Widest first. On an 800 x 1280 dp screen the limit is round(0.15 * 1280) = 192, so
            // the 728 x 90 tablet banner is chosen. On 360 x 640 dp, the three wider banners fail
            // on width.
            if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_TABLET)) {
                adType = DISPLAY_BANNER_TABLET;
            } else if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_FULL_IAB)) {
                adType = DISPLAY_BANNER_FULL_IAB;
            } else if (isBannerFitToScreen(screenSize, DISPLAY_BANNER_SMALL_LANDSCAPE)) {
                adType = DISPLAY_BANNER_SMALL_LANDSCAPE;
            } else {
                // Fallback regardless of fit, so a screen narrower than 320 dp still gets the
                // small banner.
                adType = DISPLAY_BANNER_SMALL;
            }
        }
        return adType;
    }

    private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f; // smart banner is less than 15% of the screen height

    /**
     * Compute for a given {@link AdType} if it fits the provided screen {@link ScreenSize}
     * @param screenSize the screen to compute against. Must have same densities against the banner's so the comparison is right.
     * @param adType the banner to check if fits the screen.
     * @return whether it fits or not.
     */
    private static boolean isBannerFitToScreen(ScreenSize screenSize, AdType adType) {
        // Width may equal the screen, but height must stay strictly under 15% of it, rounded. A
        // 640 dp screen gives 96, so 90 fits and 100 does not. Both sides must be in dp.
        return adType.getWidthDp() <= screenSize.getWidth()
                && adType.getHeightDp() < Math.round(SMART_BANNER_HEIGHT_THRESHOLD * screenSize.getHeight());
    }

    /**
     * The (full) screen ad has 2 modes {@link AdType#DISPLAY_FULLSCREEN}, {@link AdType#DISPLAY_FULLSCREEN_TABLET}
     * depending on the screen orientation
     * @param context
     * @param screenOrientation can be {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     * @return {@link AdType#DISPLAY_FULLSCREEN} or {@link AdType#DISPLAY_FULLSCREEN_TABLET} for a portrait orientation.
     * Otherwise {@link AdType#DISPLAY_FULLSCREEN_LANDSCAPE} or {@link AdType#DISPLAY_FULLSCREEN_TABLET_LANDSCAPE}
     */
    public static AdType getFullscreenType(Context context, int screenOrientation) {
        AdType adType;
        // Any value other than ORIENTATION_PORTRAIT, including undefined, is treated as landscape.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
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

    /**
     * Check if the screen size is greater or equals the full screen's ad size
     * @param adType the adType to compare. It should be {@link AdType#isFullScreen()}
     * @return true if the screen is greater or equal than the ad size
     */
    private static boolean isFullScreenAdFitToDisplay(Context context, AdType adType) {
        // Compared in pixels, with the ad scaled by the density: at 2.0 the portrait tablet ad
        // needs 1536 x 2048 px.
        ScreenSize screenSize = NetworkUtils2.getScreenSizePx(context);
        return adType.getWidthPx(context) <= screenSize.getWidth() && adType.getHeightPx(context) <= screenSize.getHeight();
    }

    public boolean isDisplay(){
        boolean isDisplay = false;
        switch (this) {
            case DISPLAY_TILE :
            case DISPLAY_BANNER_FULL_IAB :
            case DISPLAY_BANNER_SMALL :
            case DISPLAY_BANNER_SMALL_LANDSCAPE:
            case DISPLAY_BANNER_LARGE :
            case DISPLAY_BANNER_MEDIUM_RECTANGLE :
            case DISPLAY_BANNER_TABLET :
            case DISPLAY_FULLSCREEN :
            case DISPLAY_FULLSCREEN_LANDSCAPE :
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE :
            // SMART_BANNER counts as display, although it gets a concrete size only through
            // getFunctionalAdType.
            case SMART_BANNER :
            	isDisplay = true;
                break;
            default:
                break;
        }
        return isDisplay;
    }

    public boolean isNative() {
        boolean isNative = false;
        switch (this) {
            case NATIVE_OFFER:
            case NATIVE_LARGE:
            case NATIVE_SMALL:
                isNative = true;
        }
        return isNative;
    }

    public boolean isFullScreen() {
        boolean isFullScreen = false;
        switch (this) {
            case DISPLAY_FULLSCREEN :
            case DISPLAY_FULLSCREEN_LANDSCAPE :
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
                isFullScreen = true;
                break;
            default:
                break;
        }
        return isFullScreen;
    }

    public boolean isNotification() {
        boolean isNotificationAd = false;
        switch (this) {
            case NOTIFICATION:
                isNotificationAd = true;
                break;
            default:
                break;
        }
        return isNotificationAd;
    }

    //----------------------------------------------------------------
    // Helper methods
    private boolean equals(int displayWidth, int displayHeight) {
        // These private overloads do not override Object.equals, which enums keep final.
        if (getWidthDp() == displayWidth && getHeightDp() == displayHeight) return true;
        else return false;
    }

    private boolean equals(String stringValue){
        return (getValue().equals(stringValue));
    }
    
    @Override
    public String toString() {
    	// Includes the size, e.g. "display_small_320x50"; use getValue for the JSON value.
    	return value + "_" + getWidthDp() + "x" + getHeightDp();
    }

    public static AdType getByAttr(int attr) {
        AdType type = null;
        // Codes not listed here give null, and NOTIFICATION has no code at all.
        switch (attr) {
            case 0 :
                type = SMART_BANNER;
                break;
            case 100 :
                type = NATIVE_SMALL;
                break;
            case 101 :
                type = NATIVE_LARGE;
                break;
            case 102 :
                type = NATIVE_OFFER;
                break;
            case 200 :
                type = DISPLAY_BANNER_SMALL;
                break;
            case 201 :
                type = DISPLAY_BANNER_SMALL_LANDSCAPE;
                break;
            case 202:
                type = DISPLAY_BANNER_LARGE;
                break;
            case 203:
                type = DISPLAY_BANNER_FULL_IAB;
                break;
            case 204:
                type = DISPLAY_BANNER_MEDIUM_RECTANGLE;
                break;
            case 205:
                type = DISPLAY_BANNER_TABLET;
                break;
            case 206:
                type = DISPLAY_TILE;
                break;
            case 300:
                type = DISPLAY_FULLSCREEN;
                break;
            case 301:
                type = DISPLAY_FULLSCREEN_LANDSCAPE;
                break;
            case 302:
                type = DISPLAY_FULLSCREEN_TABLET;
                break;
            case 303:
                type = DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
                break;
        }
        return type;
    }
}
