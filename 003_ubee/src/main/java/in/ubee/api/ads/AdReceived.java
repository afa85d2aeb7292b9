package in.ubee.api.ads;

import in.ubee.models.Advertisement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Container class that wraps the advertisement and the listener that will produce
 * events if the user accepts or rejects the advertisement.
 *
 * The ad in this case is not shown until show() method is called, thus the user of
 * the framework can decide actions he must carry before the ad is shown, or cancels.
 */
public class AdReceived {

    private final Advertisement ad;

    private final AdRequestListener listener;

    /**
     * Flipped once by whichever of show() or cancel() runs first. Because compareAndSet is atomic,
     * the listener never sees both events, even across threads.
     */
    private AtomicBoolean consumed;

    /**
     * Creates a container from the specified advertisement and the listener.
     * A call to show() or cancel() will be forwarded to the listener so that it can
     * process correctly the ad.
     *
     * @param ad The advertisement
     * @param listener The listener
     */
    public AdReceived(Advertisement ad, AdRequestListener listener) {
        this.ad = ad;
        this.listener = listener;

        consumed = new AtomicBoolean(false);
    }

    /**
     * Allows the ad to be displayed to the user.
     * Once this method is called, there is no possibility to revert the call, so the
     * operation is irreversible. Consequently, this class can be used only once.
     */
    public void show() {
        // Only the first call to show() or cancel() reaches the listener. Later calls on this
        // instance do nothing.
        if(consumed.compareAndSet(false, true)) {
            listener.onAdShown(this.ad);
        }
    }

    /**
     * The user decided not to display the advertisement, so the listener is notified about
     * the cancellation and the event is forwarded.
     */
    public void cancel() {
        if(consumed.compareAndSet(false, true)) {
            listener.onAdCancelled();
        }
    }
}
