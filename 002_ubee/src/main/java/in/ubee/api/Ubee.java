package in.ubee.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;

import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.Request;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.private_.BackgroundExecutor;
import in.ubee.private_.Callback;
import in.ubee.private_.LogHelper;
import in.ubee.private_.Logger;
import in.ubee.private_.RequestException;
import in.ubee.private_.RetailDataUploader;

import java.util.List;
import java.util.Locale;

/**
 * Entry point of the API.
 * <br>The request methods are asynchronous: they hand control back to the caller right away and notify
 * the given listener with the result or the failure.</br>
 */
public final class Ubee {

    /**
     * The Logcat tag
     */
    private static final String TAG = LogHelper.tagFor(Ubee.class);

    /**
     * Bool that verifies if the Sdk is already initialized
     */
    public static boolean initialized = false;

    /**
     * Private Constructor to avoid instantiate Ubee class
     */
    private Ubee() {

    }

    /**
     * Initializes the SDK with the given options. When {@code ubeeOptions} is {@code null}, the preferences
     * present in {@link UbeeOptions#getInstance(Context)} are used.
     *
     * @param context to be used by the SDK
     */
    public static void init(@NonNull final Context context, UbeeOptions ubeeOptions) {
        // Every Throwable is caught here, unchecked ones included, so init never passes a setup
        // failure to the caller. The SDK is switched off instead.
        try {
            SdkInitializer.initialize(context.getApplicationContext(), ubeeOptions);
        } catch (final Throwable e) {
            // Disabling SDK also turns off every module, because SdkModule.isEnabled and claimOnce
            // both require SDK to be enabled. This runs before the exception is mapped, so the
            // switch is already off whatever the mapping does.
            SdkConfig.SdkModule.SDK.disable();
            // The mapped result is neither returned nor rethrown.
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Defines if a Notification Ad will be displayed when the user is within a geofence area
     *
     * @param enabled value
     */
    public static void setNotificationAdEnabled(final Context context, final boolean enabled) {
        // A failure, such as calling this before init, goes to ExceptionMapping instead of being
        // thrown from here. In that case the setting is not applied.
        try {
            ubee(context).enableNotificationAds(context, enabled);
        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Sets the request to be used by the notification ads
     *
     * @param notificationAdRequest to be used by the notification manager
     */
    public static void setNotificationAdRequest(final Context context, final NotificationAdRequest notificationAdRequest) {
        try {
            ubee(context).setNotificationAdParams(context, notificationAdRequest);
        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Checks if the Notification Ad is enabled.
     *
     * @return {@code boolean} with the notification Ad state.
     */
    public static boolean isNotificationAdEnabled(final Context context) {
        // False means either that notification ads are off or that the lookup failed, for example
        // before init. The caller cannot tell which.
        try {
            return ubee(context).isNotificationAdsEnabled(context);
        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }
        return false;
    }

    /**
     * Requests the ads categories for the given locale.
     *
     * @param listener will be notified with the response data.
     */
    public static void requestAdsCategories(final Context context, final Locale locale, final CategoriesRequestListener listener) {
        // All request methods follow this pattern. Success and failure are both reposted through
        // BackgroundExecutor.post rather than delivered to the listener straight from the
        // Callback.
        try {
            ubee(context).requestAdCategories(context, locale, new Callback<List<Category>>() {
                @Override
                public void onSuccess(final List<Category> categories) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(categories);
                        }
                    });

                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            // Only a RequestException is caught. A RequestException thrown while starting the
            // request reaches the same onRequestFailed, also through BackgroundExecutor, as a
            // failure reported later.
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
    }

    /**
     * Requests all retails from the server.
     * <p/>
     * <Strong>Note: This method is asynchronous.</Strong>
     *
     * @param context  to be used by the request
     * @param listener will be notified with the response data.
     */
    public static void requestRetails(final Context context, final RetailsRequestListener listener) {
        try {
            ubee(context).requestRetails(new Callback<List<Retail>>() {
                @Override
                public void onSuccess(final List<Retail> retails) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(retails);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
    }

    /**
     * Requests the retails nearest to the given position that contain the given ad.
     *
     * @param listener will be notified with the response data.
     */
    public static void requestNearestRetailsByOffer(final Context context, final Ad ad, final double userLatitude, final double userLongitude, final int limit, final RetailsRequestListener listener) {
        try {
            // The coordinates and the limit are passed on as given, with no range check here.
            ubee(context).requestNearestRetailByOffer(ad, userLatitude, userLongitude, limit, new Callback<List<Retail>>() {
                @Override
                public void onSuccess(final List<Retail> retails) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(retails);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
    }

    /**
     * Same as the {@link #requestRetailImage(Context, String, boolean, ImageRequestListener)}, except it
     * will be cached by default.
     *
     * @param retailId of the retail image to be requested
     * @param listener will be notified with the result
     * @return a {@link Request} object to track and cancel the request
     */
    public static Request requestRetailImage(Context context, String retailId, ImageRequestListener listener) {
        return requestRetailImage(context, retailId, true, listener);
    }

    /**
     * Requests an retail image from the server
     *
     * @param retailId of the retail image to be requested
     * @param cached   boolean value telling if the image should be cached for future usage (true), or
     *                 not (false)
     * @param listener will be notified with the result
     * @return a {@link Request} object to track and cancel the request
     */
    public static Request requestRetailImage(Context context, String retailId, boolean cached, final ImageRequestListener listener) {
        // The Request comes from UbeeSdk so the caller can track or cancel it.
        try {
            return ubee(context).requestRetailImage(retailId, cached, new Callback<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(bitmap);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
        // Null only when starting the request threw a RequestException. The listener still gets
        // the failure, but callers must check for null before cancelling.
        return null;
    }

    /**
     * Same as requestRetailImageThumbnail with caching always on. Its name differs from that
     * method only in the capital N.
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, ImageRequestListener listener) {
        return requestRetailImageThumbnail(context, retailId, true, listener);
    }

    /**
     * Requests an retail image thumbnail from the server
     *
     * @param retailId of the retail image to be requested
     * @param cached   boolean value telling if the image should be cached for future usage (true), or
     *                 not (false)
     * @param listener will be notified with the result
     * @return a {@link Request} object to track and cancel the request
     */
    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean cached, final ImageRequestListener listener) {
        try {
            // Thumbnails go through requestRetailImageById, while full images go through
            // requestRetailImage.
            return ubee(context).requestRetailImageById(retailId, cached, new Callback<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(bitmap);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
        return null;
    }

    /**
     * Requests all maps for the given retail id.
     * <p/>
     * <Strong>Note: This method is asynchronous.</Strong>
     *
     * @param retailId of the store
     * @param listener will be notified with the response data.
     * @return {@code Request} you can use to cancel the current request.
     * @see Request
     */
    public static Request requestMaps(Context context, String retailId, final RetailMapsRequestListener listener) throws UbeeAPIException {
        try {
            return ubee(context).requestRetailMaps(retailId, new Callback<List<RetailMap>>() {
                @Override
                public void onSuccess(final List<RetailMap> retailMaps) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(retailMaps);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
        // Null when starting the request failed. The failure was already posted to the listener.
        return null;
    }

    /**
     * Same as the {@link #requestMapImage(Context, String, String, boolean, RetailMapImageRequestListener)}, except it
     * will be cached by default.
     *
     * @param retailId of the retail map image
     * @param listener will be notified with the result
     * @return a {@link Request} object to track and cancel the request
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, RetailMapImageRequestListener listener) {
        // Caching is on for this overload.
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    /**
     * Requests a map image from the server
     *
     * @param retailId of the retail map image
     * @param mapId    of the map image to be requested
     * @param cached   boolean value telling if the image should be cached for future usage (true), or
     *                 not (false)
     * @param listener will be notified with the result
     * @return a {@link Request} object to track and cancel the request
     */
    public static Request requestMapImage(Context context, String retailId, String mapId, boolean cached, final RetailMapImageRequestListener listener) {
        try {
            return ubee(context).requestRetailMapImage(retailId, mapId, cached, new Callback<RetailMapImage>() {
                @Override
                public void onSuccess(final RetailMapImage retailMapImage) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(retailMapImage);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
        // Null when starting the request failed. The failure was already posted to the listener.
        return null;
    }

    /**
     * Requests all stores of given retail.
     * <p/>
     * <Strong>Note: This method is asynchronous.</Strong>
     *
     * @param context  to be used by the request
     * @param retailId of the retail
     * @param locale   to be used by the request
     * @param listener will be notified with the response data.
     * @return {@code Request} you can use to cancel the current request.
     */
    public static Request requestStores(Context context, String retailId, Locale locale, final StoresRequestListener listener) {
        try {
            return ubee(context).requestStores(retailId, locale, new Callback<List<Store>>() {

                @Override
                public void onSuccess(final List<Store> result) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(result);
                        }
                    });
                }

                @Override
                public void onFailure(final RequestException e) {
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {

                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    });
                }
            });
        } catch (final RequestException e) {
            BackgroundExecutor.post(new Runnable() {
                @Override
                public void run() {

                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            });
        }
        // Null when starting the request failed. The failure was already posted to the listener.
        return null;
    }

    /**
     * Requests the location to be shown on the maps.
     *
     * @param context  used by the request
     * @param listener will be notified with the location
     */
    public static void requestLocationOnMaps(final Context context, final OnLocationListener listener) throws UbeeAPIException {
        // Any Throwable, including the not-initialized error, is handed to ExceptionMapping rather
        // than thrown from here.
        try {
            ubee(context).requestLocationOnMaps(context, listener);
        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }

    }

    /**
     * @param context  to be used by the request
     * @param listener to be registered
     */
    public static void registerLocationCallback(final Context context, final OnLocationListener listener) {
        // Unlike most wrappers, failures here are only logged as a warning and never reach
        // ExceptionMapping. Registering before init is skipped with just that log.
        try {
            ubee(context).registerLocationCallback(context, listener);
        } catch (final Throwable e) {
            Logger.logWarning(RequestException.getFormattedMessage(e));
        }
    }

    /**
     * @param context  to be used by the request
     * @param listener to be unregistered
     */
    public static void unregisterLocationCallback(final Context context, final OnLocationListener listener) {
        // Failures are only logged as a warning, the same as in registerLocationCallback.
        try {
            ubee(context).unregisterLocationCallback(context, listener);
        } catch (final Throwable e) {
            Logger.logWarning(RequestException.getFormattedMessage(e));
        }
    }

    /**
     * Requests the current location.
     *
     * @param context  used by the request
     * @param listener will be notified with the location
     */
    public static void requestLocation(final Context context, final OnLocationListener listener) {
        try {
            ubee(context).requestLocation(context, listener);
        } catch (final Throwable e) {
            ExceptionMapping.parseException(e);
        }
    }

    /**
     * Uploads retail data.
     *
     * @param context  to be used by the request
     * @param listener will be notified with the result
     */
    public static void uploadRetailData(final Context context, final String retailName, final Address retailAddress, final RetailDataUploadListener listener) {
        try {
            // Called only for its check. It throws before init, so the upload never starts until
            // the SDK has been initialized.
            ubee(context);
            RetailDataUploader.upload(context, retailName, retailAddress, listener);
        } catch (final Throwable e) {
            listener.onRequestFailed(ExceptionMapping.parseException(e));
        }
    }

    /**
     * @return the current instance of the UbeeSdk
     * @throws UbeeAPIException if the SDK was not initialized
     */
    private static UbeeSdk ubee(final Context context) throws UbeeAPIException {
        // A null instance means init has not built the SDK. Every public method that reaches
        // UbeeSdk goes through this check.
        final UbeeSdk ubee = UbeeSdk.getInstance(context);
        if (ubee != null) {
            return ubee;
        }
        throw new UbeeAPIException("The API was not initialized. You must call the init method first");
    }

}
