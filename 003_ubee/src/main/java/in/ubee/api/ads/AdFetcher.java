/*
 * Background thread that asks the server for a banner ad for the most recently submitted position,
 * decodes its image at a density-scaled size and hands the result to the listener. AdManager calls
 * submitRequest, which stores the position and listener under the thread's monitor and wakes the
 * thread. Each pass of the loop takes a snapshot of that request, clears the pending flag,
 * fetches, reports, then waits for the next submission. AdManager checks isFetching and the thread
 * state to decide whether to start this thread or create a new one.
 */
package in.ubee.api.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.communication.exception.NetworkException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.Advertisement;
import in.ubee.models.BannerAdvertisement;
import in.ubee.models.BannerType;
import in.ubee.models.IndoorPosition;
import in.ubee.models.exceptions.NoAdAvailableException;
import in.ubee.obfuscated.DebugConfig;
import in.ubee.obfuscated.Logger;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

/**
 * Thread that fetches advertisements for the submitted position and
 * reports them to the listener.
 */
public class AdFetcher extends Thread {

    private static final String TAG = AdFetcher.class.getSimpleName();

    private BitmapFactory.Options decodeOptions;

    private AdRequestListener listener;

    private Context appContext;

    private final AdConfig config;

    private IndoorPosition request;

    private BannerType adSize;

    private boolean running;

    /**
     * Set by submitRequest and cleared when the loop takes the request. If a submission arrives
     * during a fetch, the flag stays set, so waitForNext returns at once and the new position is
     * fetched without waiting.
     */
    private boolean requestPending;

    /**
     * True from the start of run until it returns, including while the thread is waiting.
     */
    private boolean fetching;

    public AdFetcher(Context context, AdConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.fetching = false;
        this.decodeOptions = this.createDecodeOptions();
    }

    @Override
    public void run() {
        fetching = true;
        running = true;
        try {
            fetchLoop();
        } catch (Exception ex) {
            // An exception that escapes the loop ends the thread. The listener still gets a null
            // ad, so AdManager reports that no ad was found and resets its state.
            try {
                if(listener != null) {
                    listener.onAdLoaded(null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        fetching = false;
    }

    private void fetchLoop() {
        while(running) {
            updateAdSize();
            long now = System.currentTimeMillis();
            IndoorPosition currentPosition;
            synchronized (this) {
                currentPosition = this.request;
                // The flag is cleared in the same block that reads the position, so a
                // submitRequest arriving after the read still leaves the flag set.
                requestPending = false;
            }
            Advertisement ad = null;

            try {
                JSONObject response = UbeeClient.getInstance().requestAdvertisements(currentPosition, adSize);
                // If the banner request throws, or decoding yields no bitmap, a non-null ad
                // without an image is reported, and AdManager.canShow then refuses to display it.
                ad = new BannerAdvertisement(response);
                ad.setTimestamp(ad.getTimestamp());
                ad.setImage(BitmapFactory.decodeStream(UbeeClient.getInstance().requestAdBanner(ad), null, decodeOptions));
            } catch (NoAdAvailableException e) {
                Logger.logException(e);
            } catch (UnauthorizedException e) {
                if (DebugConfig.isDebugEnabled()) {
                    new UnauthorizedAccessException("You did not had permission to request advertisements. Verify your app id and secret ").printStackTrace();
                }
            } catch (NetworkException e) {
                Logger.logException(e);
            } catch(UbeeException e) {
                Logger.logException(e);
            }

            // Recorded even when no ad came back, so AdConfig.isStale holds off further requests
            // for its wait time in either case.
            config.setLastFetchTime(System.currentTimeMillis());
            listener.onAdLoaded(ad);

            // Unless a position is already pending, this blocks until submitRequest notifies, or
            // for at most Integer.MAX_VALUE ms, about 24.8 days.
            this.waitForNext(Integer.MAX_VALUE);
        }
    }

    private void waitForNext(long millis) {
        if(millis != 0) {
            synchronized (this) {
                try {
                    if (!requestPending) {
                        this.wait(millis);
                    }
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public BitmapFactory.Options createDecodeOptions() {
        int densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Treats the downloaded banner as drawn for 160 dpi on low-density devices and for 320 dpi
        // otherwise, so the decoder scales it to the screen. On a 480 dpi device a 600 px wide
        // image decodes to 900 px; on a 120 dpi device it decodes to 450 px.
        options.inDensity = densityDpi <= DisplayMetrics.DENSITY_DEFAULT ? DisplayMetrics.DENSITY_DEFAULT : DisplayMetrics.DENSITY_XHIGH;
        options.inTargetDensity = densityDpi;
        options.inScaled = true;

        return options;
    }

    /**
     * Updates the ad size associated to the device display density.
     */
    public void updateAdSize() {
        int densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        // Matches createDecodeOptions: screens above 160 dpi ask for the high-density banner,
        // which that method assumes is drawn for 320 dpi.
        if (densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
            adSize = BannerType.BANNER_PORTRAIT_HIGH_DENSITY;
        } else {
            adSize = BannerType.BANNER_PORTRAIT_LOW_DENSITY;
        }
    }

    public boolean isFetching() {
        return fetching;
    }

    public void submitRequest(IndoorPosition position, AdRequestListener listener) {
        synchronized (this) {
            this.request = position;
            this.listener = listener;
            this.requestPending = true;
            this.notifyAll();
        }
    }
}
