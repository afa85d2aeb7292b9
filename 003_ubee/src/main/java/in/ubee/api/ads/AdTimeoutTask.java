/*
 * Timer task that AdManager.onAdRequested schedules 2000 ms after the slide-in starts, to report
 * the shown advertisement for validation. AdManager.onClick cancels it, so no validation is sent
 * for a click within that window.
 */
package in.ubee.api.ads;

import in.ubee.api.UbeeClient;
import in.ubee.communication.exception.NetworkException;
import in.ubee.models.Advertisement;
import in.ubee.obfuscated.Logger;
import in.ubee.resources.exception.UbeeException;

import java.util.TimerTask;

/**
 * Requests the validation of a displayed advertisement.
 */
class AdTimeoutTask extends TimerTask implements Runnable {
    final AdManager manager;

    private Advertisement advertisement;

    public AdTimeoutTask(AdManager manager, Advertisement advertisement) {
        this.manager = manager;
        this.advertisement = advertisement;
    }

    @Override
    public void run() {

        try {
            UbeeClient.getInstance().requestAdValidation(this.advertisement);
        } catch (UbeeException e) {
        } catch (NetworkException e) {
        } catch (Throwable e) {
            Logger.logError(AdManager.TAG, e);
        }
    }
}
