package in.ubee.api;

import android.app.Activity;
import android.content.Context;

import in.ubee.api.ads.AdViewType;
import in.ubee.api.ads.OnAdReceivedListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.maps.OnMapsLocationListener;
import in.ubee.communication.exception.NetworkException;
import in.ubee.obfuscated.LogSettings;
import in.ubee.resources.exception.UbeeException;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * This is the main Facade of the Ubee API and it is the one to use in order to interact with it.
 * This class is a singleton, so it mustn't be instantiated manually. Use {init} to get its
 * instance.
 *
 */
public final class Ubee {

    /**
     * Set once by init and never cleared. The methods below do not read it; they reach the client
     * through UbeeClient.getInstance.
     */
    private static Ubee instance;

    /**
     * Returns null until init has run.
     */
    @Deprecated
    public static Ubee getInstance() {
        return instance;
    }

    /**
     * Private constructor. Can only be accessed by the init method.
     *
     * @see Ubee#init
     */
    private Ubee() {
    }

    /**
     * Initializes the library. It retrieves the instance of the library that allows you to
     * use all of its APIs.
     *
     * @param ctx Android context
     * @return the instance of the Ubee class
     * @see Ubee
     */
    public static Ubee init(final Context ctx) {
        // Repeated init calls return the same facade and do not re-create the client. Any
        // Throwable from client setup goes to ExceptionMapping instead of to the caller.
        try {
            if (instance == null) {
                // The facade is assigned after the client is built. If UbeeClient.initialize
                // throws, instance stays null, so a later init call tries client creation again.
                UbeeClient.initialize(ctx);
                instance = new Ubee();
            }
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
        return instance;
    }

    /**
     * Connect this instance to Ubee ADS using the provided application credentials.
     *
     * @param appId     Application ID registered in Ubee
     * @param appSecret Application secret
     * @see this#registerActivityForAds
     * @see this#setMapsApp
     */
    public static void setAdsApp(String appId, String appSecret) {
        try {
            // requireInstance throws UbeeAPIException when init has not produced a client. That
            // exception is caught here along with everything else.
            requireInstance().setAdsCredentials(appId, appSecret);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Connect this instance to Ubee Maps using the provided application credentials.
     *
     * @param appId     Application ID registered in Ubee
     * @param appSecret Application secret
     * @see this#requestLocation(android.content.Context, OnMapsLocationListener)
     * @see this#setAdsApp
     */
    public static void setMapsApp(String appId, String appSecret) {
        try {
            requireInstance().setMapsCredentials(appId, appSecret);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Register an activity for Ads notifications.
     *
     * @param activity   Activity to be registered for showing Ads
     * @param viewTypeId Ad type ID ( DIALOG or FRAGMENT)
     * @see AdViewType
     */
    public static void registerActivityForAds(Activity activity, AdViewType viewTypeId) {
        try {
            // Delegates with a null listener, so no ad events reach the caller.
            requireInstance().registerActivityForAds(activity, viewTypeId, null);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Register an activity for Ads notifications.
     * <p/>
     * If you don't want to be notified for Ubee events, just pass a null object as listener.
     *
     * @param activity   Activity to be registered for showing Ads
     * @param viewTypeId Ad type ID ( DIALOG or FRAGMENT)
     * @param listener   listener for ad events, may be null
     * @see AdViewType
     */
    public static void registerActivityForAds(Activity activity, AdViewType viewTypeId,
            OnAdReceivedListener listener) {
        try {
            requireInstance().registerActivityForAds(activity, viewTypeId, listener);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Unregisters an activity that was registered for Ads.
     *
     * @param activity Activity where the Ad was registered
     * @see this#registerActivityForAds
     */
    public static void unregisterActivityForAds(Activity activity) {
        try {
            requireInstance().unregisterActivityForAds(activity);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Show the provided banner type corresponding to the Ad.
     *
     * @param activity            Activity where the Ad is shown
     * @param advertisementViewId Ad type ID ( DIALOG or FRAGMENT)
     * @see AdViewType
     */
    public static void showAd(Activity activity, AdViewType advertisementViewId) {
        try {
            requireInstance().showAd(activity, advertisementViewId, null);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Show the provided banner type corresponding to the Ad.
     * <p/>
     * If you don't want to be notified for Ubee events, just pass a null object as listener.
     *
     * @param activity            Activity where the Ad is shown
     * @param advertisementViewId Ad type ID ( DIALOG or FRAGMENT)
     * @param listener            listener for ad events, may be null
     * @see AdViewType
     */
    public static void showAd(Activity activity, AdViewType advertisementViewId,
            OnAdReceivedListener listener) {
        try {
            requireInstance().showAd(activity, advertisementViewId, listener);
        } catch (Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * @return a json containing all the retails info.
     * @throws UbeeAPIException exception in case of an error related to Ubee API.
     */
    public static JSONObject requestRetails() throws UbeeAPIException {
        // UbeeException and NetworkException are mapped and rethrown as UbeeAPIException.
        try {
            return requireInstance().requestRetails();
        } catch (UbeeException e) {
            throw ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            throw ExceptionMapping.parseException(e, true);
        }
    }

    public static InputStream requestRetailImage(String retailId, long imageId)
            throws UbeeAPIException {
        // isCacheable defaults to true.
        return requestRetailImage(retailId, imageId, true);
    }

    public static InputStream requestRetailImage(String retailId, long imageId, boolean isCacheable)
            throws UbeeAPIException {
        // On either exception, the value returned by the mapping call is thrown.
        try {
            return requireInstance().requestRetailImage(retailId, imageId, isCacheable);
        } catch (UbeeException e) {
            throw ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            throw ExceptionMapping.parseException(e, true);
        }
    }

    public static InputStream requestRetailImageThumbNail(String retailId, long imageId)
            throws UbeeAPIException {
        return requestRetailImageThumbNail(retailId, imageId, true);
    }

    public static InputStream requestRetailImageThumbNail(String retailId, long imageId,
            boolean isCacheable) throws UbeeAPIException {
        try {
            return requireInstance().requestRetailImageThumbNail(retailId, imageId, isCacheable);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            ExceptionMapping.parseException(e, true);
        }
        return null;
    }

    public static JSONObject requestMaps(String retailId) throws UbeeAPIException {
        try {
            return requireInstance().requestMaps(retailId);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            ExceptionMapping.parseException(e, true);
        }
        return null;
    }

    public static InputStream requestMapImage(String retailId, String retailMapId,
            long imageId) throws UbeeAPIException {
        // imageId is passed as the version argument of the four-argument overload, and isCacheable
        // defaults to true.
        return requestMapImage(retailId, retailMapId, imageId, true);
    }

    public static InputStream requestMapImage(String retailId, String mapId,
            long version, boolean isCacheable) throws UbeeAPIException {
        try {
            return requireInstance().requestMapImage(retailId, mapId, version, isCacheable);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            ExceptionMapping.parseException(e, true);
        }
        return null;
    }

    public static JSONObject requestAreas(String retailId) throws UbeeAPIException {
        try {
            return requireInstance().requestAreas(retailId);
        } catch (UbeeException e) {
            ExceptionMapping.parseException(e, true);
        } catch (NetworkException e) {
            ExceptionMapping.parseException(e, true);
        }
        return null;
    }

    public static void registerLocationCallback(Context ctx,
            OnMapsLocationListener callback) {
        // Only UbeeAPIException is caught, such as the uninitialized-client error from
        // requireInstance. It is printed only when debug logging is on and is otherwise dropped.
        // Other exceptions reach the caller.
        try {
            requireInstance().registerLocationCallback(ctx, callback);
        } catch (UbeeAPIException ex) {
            if (LogSettings.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    public static void unregisterLocationCallback(Context ctx,
            OnMapsLocationListener callback) {
        try {
            requireInstance().unregisterLocationCallback(ctx, callback);
        } catch (UbeeAPIException ex) {
            if (LogSettings.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    public static void requestLocation(Context context, OnMapsLocationListener callback) {
        try {
            requireInstance().requestLocation(context, callback);
        } catch (Throwable err) {
            ExceptionMapping.parseException(err);
        }
    }

    /**
     * Does not require init. Calling it before init lets the client's constructor see debug
     * logging enabled and write its startup log line.
     */
    public static void setLogsVisible(boolean isVisible) {
        LogSettings.setDebugEnabled(isVisible);
    }

    public static void setCacheExpirationTime(long minutesCapacity) {
        // Catches Exception rather than Throwable, so Errors reach the caller.
        try {
            requireInstance().setCacheExpirationTime(minutesCapacity);
        } catch (Exception ex) {
            ExceptionMapping.parseException(ex);
        }
    }

    public static void setCacheSizeLimit(long megaBytesSize) {
        try {
            requireInstance().setCacheSizeLimit(megaBytesSize);
        } catch (Exception ex) {
            ExceptionMapping.parseException(ex);
        }
    }

    /**
     * Returns the client, not this facade. Throws UbeeAPIException when UbeeClient.initialize has
     * not created one.
     */
    private static UbeeClient requireInstance() throws UbeeAPIException {
        UbeeClient instance = UbeeClient.getInstance();
        if (UbeeClient.getInstance() == null) {
            throw new UbeeAPIException(
                    "The API was not initialized. You must call the init method first");
        }
        return instance;
    }
}
