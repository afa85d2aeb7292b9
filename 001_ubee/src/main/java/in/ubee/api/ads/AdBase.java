/*
 * Empty abstract base bounding the ad type of OnAdReceivedListener.
 */
package in.ubee.api.ads;

public abstract class AdBase
{
}
