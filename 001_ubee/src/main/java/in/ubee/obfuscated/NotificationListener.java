package in.ubee.obfuscated;

import in.ubee.api.ads.AdLoadCallback;
import in.ubee.models.TextAdvertisement;

/**
 * Notification listener interface.
 */
public interface NotificationListener extends AdLoadCallback<TextAdvertisement> {

}
