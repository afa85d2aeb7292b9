/*
 * Runs on the UI thread, posted by AdManager.onAdShown, to attach a new banner view to the
 * activity's content view and start showing the ad. If the activity has finished or the ad has no
 * image, the manager is told the ad was cancelled. Any exception moves the manager to its error
 * state.
 */
package in.ubee.api.ads;

import android.view.ViewGroup;

import in.ubee.models.Advertisement;

class AdDisplayTask implements Runnable {
    final AdManager manager;
    final Advertisement advertisement;

    AdDisplayTask(AdManager manager, Advertisement advertisement) {
        this.manager = manager;
        this.advertisement = advertisement;
    }

    @Override
    public void run() {
        try {
            if(manager.canShow(this.advertisement, manager.activity)) {
                manager.adView = AdManager.createAdView(manager.activity);
                ViewGroup contentView = (ViewGroup) manager.activity.findViewById(android.R.id.content);
                contentView.addView(manager.adView);
                manager.adView.setOnClickListener(manager);
                contentView.bringChildToFront(manager.adView);
                manager.adView.show(advertisement, manager.displayType, manager);
            } else {
                manager.onAdCancelled();
            }
        } catch (Exception e) {
            manager.onAdError(e);
        }
    }
}
