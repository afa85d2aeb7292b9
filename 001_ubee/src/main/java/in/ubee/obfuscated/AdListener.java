package in.ubee.obfuscated;

import in.ubee.api.ads.OnAdReceivedListener;

/**
 * Ad listener interface.
 */
public interface AdListener extends OnAdReceivedListener {

}
