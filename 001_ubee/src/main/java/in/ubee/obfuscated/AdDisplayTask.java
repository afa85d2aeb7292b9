/*
 * Runs on the UI thread after AdViewController picks a view type. It checks again that the ad can
 * still be shown, builds the view, attaches it on top of the activity's content and shows it.
 * Otherwise it cancels the ad. Any exception moves the controller to its error state.
 */
package in.ubee.obfuscated;

import android.view.ViewGroup;

import in.ubee.models.BannerAdvertisement;

class AdDisplayTask implements Runnable {
    final AdViewController owner;
    final BannerAdvertisement ad;

    AdDisplayTask(AdViewController owner, BannerAdvertisement ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            if (owner.isAdDisplayable(ad, owner.activity)) {
                owner.adView = AdViewController.createAdView(owner.activity);
                ViewGroup parent = (ViewGroup) owner.activity.findViewById(android.R.id.content);
                parent.addView(owner.adView);

                owner.adView.setOnClickListener(owner);
                parent.bringChildToFront(owner.adView);
                owner.adView.show(ad, owner.adViewType, owner);
            } else {
                owner.onAdCancelled();
            }
        } catch (Exception e) {
            owner.onAdError(e);
        }
    }
}
