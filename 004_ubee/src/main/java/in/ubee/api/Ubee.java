package in.ubee.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdRequests;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.ads.notification.NotificationController;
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
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.Ad;
import in.ubee.models.Category;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.ApiError;
import in.ubee.private_.Callback;
import in.ubee.private_.DefaultLocationSource;
import in.ubee.private_.LocationRegistry;
import in.ubee.private_.MapsLocationSource;
import in.ubee.private_.RetailDataUploader;
import in.ubee.private_.RetailRequests;
import in.ubee.private_.ThreadUtils;

import java.util.List;
import java.util.Locale;

/**
 * Manages all aspects of Ubee functionallity.
 *
 */
public final class Ubee {

  private Ubee() {
  }

  /**
   * Initializes the Package to enable all core functionality.
   *
   * @param context the mApplicationContext to initialize with
   * @param options a previously configured UbeeOptions object
   */
  public static void init(@NonNull Context context, UbeeOptions options) {
    // Only the application context is passed on, so an Activity given here is not held by the SDK.
    // Only the SDK product is started here. The other products are chain-started from it by
    // SdkInitializer.
    SdkInitializer.initWithOptions(context.getApplicationContext(), options, SdkState.Product.SDK);
  }

  /**
   * Enables or disables Notification Ads.
   *
   * @param context the mApplicationContext to enable on
   */
  public static void setNotificationAdEnabled(Context context, boolean notificationEnabled) {
    NotificationController.setEnabled(context, notificationEnabled);
  }

  /**
   * Sets the {@link NotificationAdRequest} used to fetch Notification Ads.
   *
   * @param context mApplicationContext to enable on
   */
  public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
    NotificationController.applyRequest(context, request);
  }

  /**
   * @return Whether Notification Ads are enabled
   */
  public static boolean isNotificationAdEnabled(Context context) {
    return NotificationController.isEnabled(context);
  }

  /**
   * Gets the list of available Advertisement categories from the Ubee servers.
   *
   * @param context  the mApplicationContext to fetch with
   * @param locale   Locale instance describing the language to translate results to
   * @param listener the callback to receive the list of categories
   */
  public static void requestAdsCategories(Context context,
                                          Locale locale,
                                          final CategoriesRequestListener listener) {
    // Every request method below follows this pattern. The Callback result is re-posted to the UI
    // thread, so listeners may touch views. Errors are mapped through ExceptionMapping, so
    // listeners never receive an ApiError. The listener is not null-checked, and a null listener
    // throws NullPointerException on the UI thread when the result arrives.
    AdRequests.fetchCategories(context, locale, new Callback<List<Category>>() {
      @Override
      public void onSuccess(final List<Category> object) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFinished(object);
          }
        });
      }

      @Override
      public void onFailure(final ApiError error) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFailed(ExceptionMapping.parseException(error));
          }
        });

      }
    });
  }

  /**
   * Gets the list of retail properties participating in the program.
   *
   * @param context  the mApplicationContext to fetch with
   * @param listener the callback to receive the list of retail properties
   */
  public static void requestRetails(Context context, final RetailsRequestListener listener) {
    RetailRequests.fetchRetails(context, new Callback<List<Retail>>() {
      @Override
      public void onSuccess(final List<Retail> object) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFinished(object);
          }
        });
      }

      @Override
      public void onFailure(final ApiError error) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFailed(ExceptionMapping.parseException(error));
          }
        });
      }
    });
  }

  /**
   * Gets the list of nearest retail properties that can fulfill an ad's offer.
   *
   * @param context       the mApplicationContext to fetch with
   * @param ad            The Ad instance to use
   * @param userLatitude  the current location's latitude
   * @param userLongitude the current location's longitude
   * @param limit         the maximum number of retails to return
   * @param listener      the callback to receive the list of retail properties
   */
  public static void requestNearestRetailsByOffer(Context context,
                                                  Ad ad,
                                                  double userLatitude,
                                                  double userLongitude,
                                                  int limit,
                                                  final RetailsRequestListener listener) {
    // Latitude, longitude and limit are passed through unchecked. Any range rules for them are
    // left to AdRequests.
    AdRequests.findNearestRetails(context,
        ad, userLongitude, userLatitude, limit, new Callback<List<Retail>>() {
          @Override
          public void onSuccess(final List<Retail> object) {
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                listener.onRequestFinished(object);
              }
            });
          }

          @Override
          public void onFailure(final ApiError error) {
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                listener.onRequestFailed(ExceptionMapping.parseException(error));
              }
            });
          }
        });
  }

  /**
   * Fetches the Image for the given Retail Id, checking the cache first.
   *
   * @param context   the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the image
   * @param listener  the callback to receive the Retail image
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestRetailImage(Context context,
                                           String retailId,
                                           final ImageRequestListener listener) {
    // Same as passing useCache = true.
    return requestRetailImage(context, retailId, true, listener);
  }

  /**
   * Fetches the Image for the given Retail Id.
   *
   * @param context   the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the image
   * @param useCache  true to check the cache before fetching
   * @param listener  the callback to receive the Retail image
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestRetailImage(Context context,
                                           String retailId,
                                           boolean useCache,
                                           final ImageRequestListener listener) {
    // The returned Request comes straight from RetailRequests, so cancelling it is handled there.
    return RetailRequests.fetchRetailImage(
        context, retailId, useCache, new Callback<Bitmap>() {
          @Override
          public void onSuccess(final Bitmap object) {
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                listener.onRequestFinished(object);
              }
            });
          }

          @Override
          public void onFailure(final ApiError error) {
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                listener.onRequestFailed(ExceptionMapping.parseException(error));
              }
            });
          }
        });
  }

  /**
   * Fetches the Image thumbnail for the given Retail Id, checking the cache first.
   *
   * @param context   the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the image
   * @param listener  the callback to receive the Retail image
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestRetailImageThumbNail(Context context,
                                                    String retailId,
                                                    final ImageRequestListener listener) {
    // This spelling (ThumbNail) delegates to requestRetailImageThumbnail with useCache = true.
    // Both names are public, so renaming either one changes the API.
    return requestRetailImageThumbnail(context, retailId, true, listener);
  }

  /**
   * Fetches the Image thumbnail for the given Retail Id.
   *
   * @param context   the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the image
   * @param useCache  true to check the cache before fetching
   * @param listener  the callback to receive the Retail image
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestRetailImageThumbnail(Context context,
                                                    String retailId,
                                                    boolean useCache,
                                                    final ImageRequestListener listener) {
    // Unlike requestRetailImage, this goes through fetchRetailImageValidated.
    return RetailRequests.fetchRetailImageValidated(context, retailId, useCache, new Callback<Bitmap>() {
              @Override
              public void onSuccess(final Bitmap object) {
                ThreadUtils.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    listener.onRequestFinished(object);
                  }
                });
              }

              @Override
              public void onFailure(final ApiError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    listener.onRequestFailed(ExceptionMapping.parseException(error));
                  }
                });
              }
            }
    );
  }

  /**
   * Fetches the maps for the given Retail Id.
   *
   * @param context  the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the maps
   * @param listener the callback to receive the Maps
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestMaps(Context context,
                                    final String retailId,
                                    final RetailMapsRequestListener listener)
      throws UbeeAPIException {
    return RetailRequests.fetchRetailMaps(context, retailId, new Callback<List<RetailMap>> () {
      @Override
      public void onSuccess(final List<RetailMap> object) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFinished(object);
          }
        });
      }

      @Override
      public void onFailure(final ApiError error) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFailed(ExceptionMapping.parseException(error));
          }
        });
      }
    });
  }

  /**
   * Fetches the image for the map with the given Map Id, checking the cache first.
   *
   * @param context  the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the map
   * @param mapId the Map Id assigned by Ubee for which you wish to fetch the image
   * @param listener the callback to receive the map image
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestMapImage(Context context,
                                        String retailId,
                                        String mapId,
                                        final RetailMapImageRequestListener listener) {
    // useCache defaults to true.
    return requestMapImage(context, retailId, mapId, true, listener);
  }

  /**
   * Fetches the image for the map with the given Map Id.
   *
   * @param context   the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the maps
   * @param mapId the Map Id assigned by Ubee for which you wish to fetch the map
   * @param useCache  true to check the cache before fetching
   * @param listener  the callback to receive the map image
   * @return one of {@link Request}, through which the request may be cancelled
   */
  public static Request requestMapImage(Context context,
                                        String retailId,
                                        String mapId,
                                        boolean useCache,
                                        final RetailMapImageRequestListener listener) {
    // The result is a MapSvgObject, not a Bitmap, so this listener type differs from the one used
    // by the retail image methods.
    return RetailRequests.fetchRetailMapDetail(context, retailId, mapId, useCache, new Callback<MapSvgObject>() {
                  @Override
                  public void onSuccess(final MapSvgObject object) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        listener.onRequestFinished(object);
                      }
                    });
                  }

                  @Override
                  public void onFailure(final ApiError error) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(error));
                      }
                    });
                  }
                }
        );
  }

  /**
   * Fetches the stores for the given Retail Id.
   *
   * @param context  the mApplicationContext to request from
   * @param retailId the Retail Id assigned by Ubee for which you wish to fetch the stores
   * @param locale   the language of the results
   * @param listener the callback to receive the Stores
   * @return an instance of {@link Request}, through which the request may be cancelled
   */
  public static Request requestStores(Context context,
                                      final String retailId,
                                      final Locale locale,
                                      final StoresRequestListener listener) {
    // The locale is handed to RetailRequests unchanged. A null locale is not replaced here.
    return RetailRequests.fetchStores(context, retailId, locale, new Callback<List<Store>>() {
      @Override
      public void onSuccess(final List<Store> object) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFinished(object);
          }
        });
      }

      @Override
      public void onFailure(final ApiError error) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onRequestFailed(ExceptionMapping.parseException(error));
          }
        });
      }
    });
  }


  /**
   * Registers a listener for location updates from the maps location source.
   */
  public static void requestMapsLocationUpdates(Context context,
                                                LocationListener listener) {
    // Each call creates a new MapsLocationSource, which the registry keeps, not this class.
    LocationRegistry.registerActive(context, listener, new MapsLocationSource());
  }

  /**
   * @see #requestMapsLocationUpdates(Context, LocationListener)
   */
  public static void removeMapsLocationUpdates(Context context,
                                               LocationListener listener) {
    // Unregister takes no source, so the listener alone identifies what is removed.
    LocationRegistry.unregister(context, listener);
  }

  /**
   * Requests the current location from the maps location source.
   */
  public static void requestMapsLocation(Context context, LocationListener listener) {
    // Uses registerDefault, not registerActive as requestMapsLocationUpdates does. The difference
    // between the two lies in LocationRegistry.
    LocationRegistry.registerDefault(context, listener, new MapsLocationSource());
  }

  /**
   * Requests the current location from the default location source.
   *
   * @param context the Application context
   * @param listener the listener to notify of this location update
   */
  public static void requestLocation(Context context, LocationListener listener) {
    // Same registration as requestMapsLocation, but with DefaultLocationSource.
    LocationRegistry.registerDefault(context, listener, new DefaultLocationSource());
  }

  /**
   * Uploads the retail information to Ubee. Errors thrown while starting the upload go to the
   * listener, mapped.
   *
   * @param context    the mApplicationContext to upload from
   * @param retailName the name of the retail to upload
   * @param address    the address of the retail and its exact location
   * @param listener   the callback to receive the upload result
   */
  public static void uploadRetailData(Context context,
                                      String retailName,
                                      Address address,
                                      RetailDataUploadListener listener) {
    try {
      RetailDataUploader.upload(context, retailName, address, listener);
    } catch (Throwable throwable) {
      listener.onRequestFailed(ExceptionMapping.parseException(throwable));
    }
  }
}
