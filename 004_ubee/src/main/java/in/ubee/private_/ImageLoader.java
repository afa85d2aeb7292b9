package in.ubee.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import in.ubee.android.R;
import in.ubee.api.communication.Request;

/**
 * <p>
 * Helper class used to fetch and set ImageView src. This class is responsible
 * to fetch the image from the server using {@link AdLoader},
 * scale the fetched image and set the result in the ImageView instance.
 * </p>
 * 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ImageLoader {
  /**
   * Tag keys index the per-view state kept on the ImageView itself. BUTTON_TAG_KEY holds the
   * pending Request, IMAGE_TAG_KEY holds the image id being waited for, ICON_TAG_KEY marks that
   * the original drawable was captured, and HIGHLIGHT_TAG_KEY holds its ConstantState.
   */
  private static final String TAG = LogTags.tagFor(ImageLoader.class);

  private static final int ICON_TAG_KEY = R.id.ub_icon;
  private static final int HIGHLIGHT_TAG_KEY = R.id.ub_highlight;
  private static final int IMAGE_TAG_KEY = R.id.ub_image;
  private static final int BUTTON_TAG_KEY = R.id.ub_button;

  /**
   * Fetch and set the given view's src for the given imageId. After the request
   * completion, the src is set using a fade-in animation.
   * 
   * @param view The ImageView to be set.
   * @param imageId The image id.
   */
  public static void load(ImageView view, String imageId) {
    try {
      // Cancel first. The IMAGE_TAG_KEY overwrite below then makes any older callback that still
      // arrives fail its id check and drop its bitmap.
      cancelPendingRequest(view);

      // Update the view tag with the imageId.
      view.setTag(IMAGE_TAG_KEY, imageId);

      // Try to use the cached image, otherwise fetch it.
      String key = buildCacheKey(view, imageId);
      // The key includes the view id, so the same image is cached separately for each view id.
      Bitmap bitmap = BitmapCache.getInstance().get(key);
      if (bitmap != null) {
        view.setImageBitmap(bitmap);
        fadeIn(view, false);
      } else {
        // No image cached fetch from the server.
        restoreDrawable(view);

        // The request is stored on the view so the next load() on this view can cancel it.
        Request request = AdLoader.loadImage(view.getContext(), imageId, new ImageCallback(view, imageId), key, null);
        view.setTag(BUTTON_TAG_KEY, request);
      }

    } catch (Throwable error) {
      // Any failure is reported instead of thrown, so a load never crashes the caller.
      ErrorReporter.report(TAG, error);
    }
  }

  /**
   * Cancel any pending request. Called when the developer invokes the load()
   * method multiple times without knowing there is an another operation pending.
   * 
   * @param view The ImageView being used.
   */
  private static void cancelPendingRequest(ImageView view) {
    Request request = (Request) view.getTag(BUTTON_TAG_KEY);
    if (request != null) {
      try {
        request.cancel();
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * Restore the drawable or hide the ImageView in case there is no loading icon
   * set.
   * 
   * @param view The ImageView being used.
   */
  private static void restoreDrawable(ImageView view) {
    try {
      // Get the cached drawable from the view.
      Drawable drawable = getCachedDrawable(view);
      if (drawable != null) {
        // There is a loading icon, show it with a fade-in.
        view.setImageDrawable(drawable);
        fadeIn(view, true);

      } else {
        // There is no loading icon, hide the ImageView.
        fadeOut(view, false);
      }

    } catch (Throwable ignored) {
    }
  }

  /**
   * Return the given view's loading icon. This allow us to restore the loading
   * icon after the user has replaced the original drawable with a custom
   * implementation. In order to avoid flooding the user space errors, this
   * method should consume any error that might happen.
   * 
   * @param view The ImageView being used.
   * @return The loading icon, or null.
   */
  private static Drawable getCachedDrawable(ImageView view) {
    // Every error is swallowed and yields null, which makes restoreDrawable() hide the view.
    try {
      // Check if we already have a valid viewId.
      if (view.getId() == -1) {
        // Views without an id never capture or restore a loading icon.
        return null;
      }

      // Extract the original icon from the view tag.
      Drawable drawable = null;
      boolean exists = (view.getTag(ICON_TAG_KEY) != null);
      // The flag is set before reading the drawable, so only the first call on a view captures its
      // src. Later calls reuse that capture even if the src was replaced.
      view.setTag(ICON_TAG_KEY, true);

      // Check if the ImageView source is set.
      if (!exists) {
        // If src is set, try to extract the drawable from it before
        // it is set to null and then to store the reference in the
        // view tag.
        drawable = view.getDrawable();
        if (drawable != null) {
          view.setTag(HIGHLIGHT_TAG_KEY, drawable.getConstantState());
          return drawable;
        }
        return null;
      }

      // Returns a clone of the original icon stored in the tag.
      Drawable.ConstantState icon = (Drawable.ConstantState) view.getTag(HIGHLIGHT_TAG_KEY);
      // newDrawable() returns a separate instance, so the view never shares the stored drawable's
      // state.
      return (icon != null) ? icon.newDrawable() : null;

    } catch (Throwable ignored) {
    }

    return null;
  }

  /**
   * Builds a cache key for the given parameters. 
   * 
   * @param view The ImageView instance used.
   * @param imageId The image id.
   * @return The cache key.
   */
  private static String buildCacheKey(ImageView view, String imageId) {
    // For example, view id 7 and imageId "abc" give "7_abc". All views without an id share the
    // "-1_" prefix.
    return String.format("%d_%s", view.getId(), imageId);
  }

  /**
   * This class will call back user whenever there is an image response
   * received, it also encapsulates the process or scaling and setting.
   * 
   */
  static class ImageCallback implements Callback<Bitmap> {

    final ImageView view;
    final String key;

    /**
     * Create a new ImageCallback for the given imageId.
     * 
     * @param view The target ImageView.
     * @param key The image id.
     */
    public ImageCallback(ImageView view, String key) {
      this.view = view;
      this.key = key;
    }

    @Override
    public void onSuccess(Bitmap response) {
      try {
        // Make sure the view is still attached, and the imageId matches.
        if (view == null || view.getTag(IMAGE_TAG_KEY) == null || !view.getTag(IMAGE_TAG_KEY).equals(key)) {
          // A reply for an id that is no longer the view's current one is dropped.
          return;
        }

        // Clearing the tag makes a second success for the same id fail the check above.
        view.setTag(IMAGE_TAG_KEY, null);

        // Scale the response into the ImageView dimensions.
        final Bitmap scaledBitmap = BitmapScaler.scaleToView(response, view);

        // Cache the scaled response.
        String cacheKey = buildCacheKey(view, key);
        BitmapCache.getInstance().put(cacheKey, scaledBitmap);

        // Set the ImageView source on the main thread.
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              view.setImageBitmap(scaledBitmap);
              fadeIn(view, true);

            } catch (Throwable error) {
              Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + ApiError.getFormattedMessage(error));
              // If the bitmap cannot be set, the view falls back to the loading icon, or is hidden
              // when there is none.
              restoreDrawable(view);
            }
          }
        });

      } catch (Throwable error) {
        // There was a runtime exception while handling the onSuccess() callback.
        // It would be very wrong to just crash the whole application now.
        if (view != null) {
          ErrorReporter.report(TAG, error);
        }
      }
    }

    @Override
    public void onFailure(ApiError error) {
      // Only WrappedException failures are reported. Other failures leave the view showing the
      // loading icon, or hidden.
      if (error instanceof WrappedException) {
        // Avoid to report errors for non-existent ImageViews.
        if (view != null) {
          ErrorReporter.report(TAG, error);
        }
      }
    }
  }

  /**
   * Sets the view's alpha property to 0 and then uses ViewPropertyAnimator to
   * animate the alpha back to 1.
   * 
   * @param view The view that should be faded in.
   * @param animate Whether to animate the alpha change.
   */
  private static void fadeIn(ImageView view, boolean animate) {
    if (animate) {
      ViewPropertyAnimator animator = view.animate();
      // Cancel any running fade before forcing alpha to 0, so an unfinished animation cannot
      // overwrite the new start value.
      animator.cancel();
      view.setAlpha(0.0f);
      animator.alpha(1.0f).start();
    } else {
      view.setAlpha(1.0f);
    }
  }

  /**
   * Use ViewPropertyAnimator to animate the alpha back to 0.
   * 
   * @param view The view that should fade out.
   * @param animate Whether to animate the alpha change.
   */
  private static void fadeOut(ImageView view, boolean animate) {
    if (animate) {
      ViewPropertyAnimator animator = view.animate();
      animator.cancel();
      animator.alpha(0.0f).start();
    } else {
      // Without animation the view becomes transparent but keeps its layout space.
      view.setAlpha(0.0f);
    }
  }
}
