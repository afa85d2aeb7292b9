package in.ubee.api.ads;

/**
 * Contract of an interface that will be used to receive an ad or no ad.
 */
public interface OnAdReceivedListener {

    /**
     * Method called when an ad was found for the user position
     *
     * @param receivedAd The encapsulation of the ad
     */
    public void onAdReceived(AdReceived receivedAd);

    /**
     * Method called when no ad available for the user position
     */
    public void onNoAdReceived();
}
