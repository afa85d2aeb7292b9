package in.ubee.api.ads;

import in.ubee.models.Advertisement;

/**
 * This class defines the callback to be used when ad events occur.
 * An ad is being loaded (or fetched), loaded and then shown by the client.
 */
public interface AdRequestListener {

    /**
     * This method is called when a new advertisement has been loaded.
     * It can be called from any thread.
     *
     * @param ad The loaded advertisement. if null, no ad was loaded
     */
    public void onAdLoaded(Advertisement ad);

    /**
     * This method is called when client has decided to show the ad
     *
     * @param ad To ad that was shown
     */
    public void onAdShown(Advertisement ad);

    /**
     * This method is called when the client decides not to show the ad
     * or when the ad view is dismissed.
     */
    public void onAdCancelled();

    /**
     * Called when the ad view has been laid out and is being displayed.
     */
    public void onAdRequested();

    /**
     * This method is called when an unexpected error occurs in the framework.
     *
     * @param e The error
     */
    public void onAdError(Exception e);

}
