package in.ubee.obfuscated;

import in.ubee.api.ads.AdLoadCallback;

/**
 * Notification listener interface.
 */
public interface NotificationListener extends AdLoadCallback {

}
