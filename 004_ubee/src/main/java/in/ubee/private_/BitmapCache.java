package in.ubee.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * <p>
 * A cache that holds strong references to a limited number of keys and values.
 * Each entry has a size that is computed from the Bitmap instance.
 * </p>
 * 
 */
public final class BitmapCache {
  private static final String TAG = LogTags.tagFor(BitmapCache.class);

  private static BitmapCache instance;
  private LruCache<String, Bitmap> cache;

  public synchronized static BitmapCache getInstance() {
    if (instance == null) {
      instance = new BitmapCache();
    }
    return instance;
  }

  private BitmapCache() {
    try {
      // The size is in bytes because sizeOf() returns bytes: 6 * 1048576 = 6 MiB.
      cache = new BitmapLruCache(6 * 1048576);
      // Caching is disabled.
      cache = null;
    } catch (Throwable ignored) {
    }
  }

  static class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
      super(maxSize);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOfBitmap(String key, Bitmap value) {
      // getByteCount() exists from API 12. Earlier versions compute rowBytes * height instead.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? //
          value.getByteCount() : value.getRowBytes() * value.getHeight();
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
      return sizeOfBitmap(key, value);
    }
  }

  public Bitmap put(String key, Bitmap bitmap) {
    // While cache is null, put() stores nothing and returns null, and get() always returns null,
    // so every load goes to the network.
    return cache != null ? (Bitmap) cache.put(key, bitmap) : null;
  }

  public Bitmap get(String key) {
    return cache != null ? (Bitmap) cache.get(key) : null;
  }
}
