/*
 * Runs a background thread that fetches an ad for the latest indoor position, decodes its banner
 * image scaled to the screen density, and hands the ad to a callback. setRequest stores the
 * position and callback under the object lock and wakes the thread, which takes a snapshot of both
 * at the start of each pass. After each pass the loop stamps the ad config with the time and
 * sleeps until the next setRequest. Subclasses supply the config and the network fetch.
 */
package in.ubee.api.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Advertisement;
import in.ubee.models.IndoorPosition;
import in.ubee.models.exceptions.NoAdAvailableException;
import in.ubee.obfuscated.BaseAdConfig;
import in.ubee.obfuscated.DebugConfig;
import in.ubee.obfuscated.Logger;
import in.ubee.resources.exception.UbeeException;

/**
 * Background thread that fetches one ad per pass, decodes its image, hands it to the listener,
 * then, unless one is already pending, blocks until setRequest supplies the next request.
 */
public abstract class AdLoader<T extends Advertisement> extends Thread
{
  private static final String TAG = AdLoader.class.getSimpleName();
  private final Context context;
  private IndoorPosition request;
  private AdLoadCallback<T> listener;
  private boolean running;
  private final BitmapFactory.Options bitmapOptions;
  private boolean loading;
  /**
   * Set by setRequest and cleared when the loop takes its snapshot, so a request that arrives
   * during a fetch is not lost by the following wait.
   */
  private boolean requestPending;

  protected abstract BaseAdConfig getConfig();

  protected abstract T fetchAd(IndoorPosition paramPosition)
    throws NetworkException, UbeeException;

  public AdLoader(Context context)
  {
    // Keeps the application context, so the thread does not hold on to the caller's Activity.
    this.context = context.getApplicationContext();
    this.loading = false;
    // Must come after context is assigned, because createBitmapOptions reads the display metrics
    // from it.
    this.bitmapOptions = createBitmapOptions();
  }

  @Override
  public void run()
  {
    this.loading = true;
    this.running = true;

    try
    {
      loadAds();
    }
    catch (Exception e)
    {
      // Any exception escaping the loop ends the thread; a registered listener is first told with
      // a null ad.
      try
      {
        if (this.listener != null)
          this.listener.onAdLoaded(null);
      }
      catch (Exception subE)
      {
        Logger.logException(subE);
      }

    }

    this.loading = false;
  }

  private void loadAds()
  {
    while (this.running)
    {
      System.currentTimeMillis();
      IndoorPosition request;
      // Request and pending flag are read and cleared together under the lock, so they match what
      // setRequest wrote.
      synchronized (this) {
        request = this.request;
        this.requestPending = false;
      }
      Advertisement ad = null;

      try
      {
        // If fetchAd throws one of the caught types, ad stays null, and that null is still
        // delivered to the listener below.
        ad = fetchAd(request);
        ((Advertisement)ad).setTimestamp(((Advertisement)ad).getTimestamp());
        ad.setImage(BitmapFactory.decodeStream(UbeeClient.getInstance().requestAdBanner((Advertisement)ad), null, this.bitmapOptions));
      }
      catch (NoAdAvailableException e)
      {
        Logger.logException(e);
      }
      catch (UnauthorizedException e)
      {
        if (DebugConfig.isDebugEnabled()) {
          new UnauthorizedAccessException("You did not had permission to request advertisements. Verify your app id and secret ")
            .printStackTrace();
        }
      }
      catch (NetworkException e) {
        Logger.logException(e);
      } catch (UbeeException e) {
        Logger.logException(e);
      }

      // Stamps the config so that BaseAdConfig.isUpdateDue measures its wait time from the end of
      // this pass.
      getConfig().setLastUpdated(System.currentTimeMillis());
      ((AdLoadCallback) this.listener).onAdLoaded(ad);
      // Unless a request is already pending, sleeps until setRequest() wakes the thread up again
      pause(2147483647L);
    }
  }

  private void pause(long timeout)
  {
    if (timeout != 0L)
      synchronized (this) {
        try {
          // Checked under the same lock that setRequest holds, so a request set after the snapshot
          // makes the loop run again at once instead of waiting.
          if (!this.requestPending)
            wait(timeout);
        } catch (InterruptedException e) {
          Logger.logException(e);
        }
      }
  }

  @TargetApi(9)
  public BitmapFactory.Options createBitmapOptions()
  {
    int screenDensity = this.context.getResources().getDisplayMetrics().densityDpi;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Images are treated as drawn for 160 or 320 dpi and scaled to the screen: at 480 dpi
    // inDensity is 320, so a 600 px wide image decodes 900 px wide; at 120 dpi it uses 160 and
    // shrinks to 75%.
    options.inDensity = (screenDensity <= 160 ? 160 : 320);
    options.inTargetDensity = screenDensity;
    options.inScaled = true;
    return options;
  }

  public boolean isRunning() {
    // Reports loading, which is true from the start of run until run returns, not the running
    // flag.
    return this.loading;
  }

  public void setRequest(IndoorPosition request, AdLoadCallback<T> listener)
  {
    synchronized (this) {
      this.request = request;
      this.listener = listener;
      this.requestPending = true;

      notifyAll();
    }
  }
}
