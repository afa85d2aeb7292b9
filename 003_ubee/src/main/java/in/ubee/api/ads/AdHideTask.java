/*
 * Posted by StaticAdView to dismiss the banner 10 s after display; a failure goes to the view's
 * onError.
 */
package in.ubee.api.ads;

class AdHideTask implements Runnable {
    final StaticAdView adView;

    AdHideTask(StaticAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        try {
            adView.dismiss();
        } catch (Exception ex) {
            adView.onError(ex);
        }
    }
}
