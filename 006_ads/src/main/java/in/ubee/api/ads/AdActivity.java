/*
 * Hosts every full-screen ad flow in one activity, choosing what to show from a Mode carried in
 * the launching Intent. Static start methods check their input, put the Mode and any payload in
 * the Intent (or hand interstitial and expandable ads to the AdStore singleton), and report
 * whether a launch happened. onCreate reads the Mode, applies a theme for it, then reuses or adds
 * a single AdFragment under TAG. Back presses go to that fragment first, the Mode is saved for
 * recreation, and onDestroy clears the AdStore slot its Mode used. Any Throwable in onCreate or
 * onBackPressed is reported and ends the activity.
 */
package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import in.ubee.android.R;
import in.ubee.api.SdkFeatures;
import in.ubee.api.SdkInitializer;
import in.ubee.api.ads.core.AdClickUrls;
import in.ubee.api.ads.core.AdStore;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFragments;
import in.ubee.api.ads.notification.NotificationAdFragments;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.AdClickHandler;
import in.ubee.private_.AdErrorReporter;
import in.ubee.private_.AdFragment;
import in.ubee.private_.ExpandableAd;
import in.ubee.private_.ExpandedAdFragments;
import in.ubee.private_.LogTag;
import in.ubee.private_.ManageAdClickFragments;
import in.ubee.private_.PictureStoreFragments;
import in.ubee.private_.Strings;
import in.ubee.private_.WebViewFragments;

@SuppressLint("Registered")
public class AdActivity extends Activity {

    /**
     * Serves as both the log tag and the fragment tag, so onCreate can find a fragment that
     * Android restored after recreation.
     */
    private static final String TAG = LogTag.forClass(AdActivity.class);
    private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
    private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
    private static final String EXTRA_PARAM_AD_CLICK_URLS = "adClickUrls";
    private static final String EXTRA_PARAM_URL = "url";

    /**
     * Stays null when the ADS feature is off during onCreate, in which case onDestroy clears
     * nothing.
     */
    private Mode mMode;
    /**
     * Kept so onBackPressed can give the fragment the first chance to consume the press.
     */
    private AdFragment mAdFragment;

    /**
     * Launches only when both arguments are non-null and AdClickHandler.handle returns true;
     * short-circuit evaluation means no handler is built for null input.
     */
    public static boolean startActivityToManageAdClick(Context context, Ad2 advertisement, AdClickUrls adClickUrls) {
        boolean canManagePoint2Action = advertisement != null && adClickUrls != null
                && new AdClickHandler(advertisement, adClickUrls).handle(context);
        if (canManagePoint2Action) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.MANAGE_AD_CLICK);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, advertisement);
            intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrls);
            startActivity(context, intent);
        }
        return canManagePoint2Action;
    }

    /**
     * A null URL is the only case that prevents launching; the URL is not checked further here.
     */
    public static boolean startActivityToShowAdContentInWebView(Context context, String url) {
        boolean canShowAdContent = url != null;
        if (canShowAdContent) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.SHOW_AD_CONTENT_IN_WEB_VIEW);
            intent.putExtra(EXTRA_PARAM_URL, url);
            startActivity(context, intent);
        }
        return canShowAdContent;
    }

    /**
     * The ad object goes into AdStore rather than the Intent, and only once it reports it is
     * loaded; the fragment later reads it from there.
     */
    public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd) {
        boolean canShow = interstitialAd != null && interstitialAd.isLoaded();
        if (canShow) {
            AdStore.getInstance().setInterstitialAd(interstitialAd);
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.SHOW_INTERSTITIAL_AD_BANNER);
            startActivity(context, intent);
        }
        return canShow;
    }

    /**
     * Like the interstitial path, the ad is shared through AdStore, and onDestroy resets that slot
     * to null.
     */
    public static boolean startActivityToShowExpandedAd(Context context, ExpandableAd expandableAd) {
        boolean canShow = expandableAd != null;
        if (canShow) {
            AdStore.getInstance().setExpandableAd(expandableAd);
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.SHOW_EXPANDED_AD_BANNER);
            startActivity(context, intent);
        }
        return canShow;
    }

    /**
     * The notification ad travels as a Serializable extra and is cast back from the generic
     * advertisement extra in newAdFragmentByMode.
     */
    public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd) {
        boolean canShow = notificationAd != null;
        if (canShow) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.SHOW_NOTIFICATION_AD_BANNER);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, notificationAd);
            startActivity(context, intent);
        }
        return canShow;
    }

    /**
     * Unlike the other starters, this one requires Strings.isValidUrl, not just a non-null value.
     */
    public static boolean startActivityToStorePicture(Context context, String imageUrl) {
        boolean canStore = Strings.isValidUrl(imageUrl);
        if (canStore) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, Mode.STORE_PICTURE);
            intent.putExtra(EXTRA_PARAM_URL, imageUrl);
            startActivity(context, intent);
        }
        return canStore;
    }

    private static void startActivity(Context context, Intent intent) {
        // If no activity is provided use the new task flag
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Saved state wins over the Intent, so a recreated activity keeps the Mode it last saved;
     * returns null when neither source has it.
     */
    private static Mode getExecutionMode(Bundle savedInstanceState, Intent intent) {
        Mode executionMode = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PARAM_EXECUTION_MODE)) {
            executionMode = (Mode) savedInstanceState.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
        } else if (intent != null && intent.hasExtra(EXTRA_PARAM_EXECUTION_MODE)) {
            executionMode = (Mode) intent.getSerializableExtra(EXTRA_PARAM_EXECUTION_MODE);
        }

        return executionMode;
    }

    /**
     * Reads all three extras up front whatever the Mode; extras the chosen Mode does not use are
     * simply ignored.
     */
    private static AdFragment newAdFragmentByMode(@NonNull Mode mode, @NonNull Intent intent) {
        AdFragment fragment = null;
        Ad2 advertisement = (Ad2) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
        AdClickUrls adClickUrls = (AdClickUrls) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
        String url = intent.getStringExtra(EXTRA_PARAM_URL);
        switch (mode) {
            case MANAGE_AD_CLICK:
                fragment = ManageAdClickFragments.create(advertisement, adClickUrls);
                break;
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                fragment = WebViewFragments.create(url);
                break;
            case SHOW_INTERSTITIAL_AD_BANNER:
                fragment = InterstitialAdFragments.create();  // InterstitialAd is stored in AdStore
                break;
            case SHOW_EXPANDED_AD_BANNER:
                fragment = ExpandedAdFragments.create();  // ExpandableAd is stored in AdStore
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                fragment = NotificationAdFragments.create((NotificationAd) advertisement);
                break;
            case STORE_PICTURE:
                fragment = PictureStoreFragments.create(url);
                break;
        }
        return fragment;
    }

    /**
     * Builds text such as "Restarting AdActivity to store picture" for a restored instance or
     * "Creating AdActivity ..." for a new one.
     */
    private static String getLogMessageByMode(@NonNull Mode mode, boolean isRestarting) {
        String message = isRestarting ? "Restarting" : "Creating";
        message += " AdActivity ";
        switch (mode) {
            case MANAGE_AD_CLICK:
                message += "for managing ad click";
                break;
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                message += "to show content using web view";
                break;
            case SHOW_INTERSTITIAL_AD_BANNER:
                message += "to show interstitial ad";
                break;
            case SHOW_EXPANDED_AD_BANNER:
                message += "to show expanded ad";
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                message += "to show notification ad";
                break;
            case STORE_PICTURE:
                message += "to store picture";
                break;
        }
        return message;
    }

    /**
     * Defaults to Theme_UBAdActivity; only the web-view mode gets an action bar theme, and
     * expanded ads and picture storing get the no-action-bar theme.
     */
    private static int getThemeResIdByMode(@NonNull Mode mode) {
        int themeResId = R.style.Theme_UBAdActivity;
        switch (mode) {
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                themeResId = R.style.Theme_UBAdActivity_ActionBar;
                break;
            case SHOW_EXPANDED_AD_BANNER:
            case STORE_PICTURE:
                themeResId = R.style.Theme_UBAdActivity_NoActionBar;
                break;
        }
        return themeResId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Initialization runs before the ADS check so the feature flags can be read; if ADS is
            // off, nothing is added and onResume finishes the activity.
            SdkInitializer.initialize(this, SdkFeatures.Feature.SDK);
            if (SdkFeatures.Feature.ADS.isEnabled()) {
                mMode = getExecutionMode(savedInstanceState, getIntent());
                // Config creation
                setTheme(getThemeResIdByMode(mMode));
                // After recreation the FragmentManager has already restored the fragment, so
                // adding another would put two on screen.
                mAdFragment = (AdFragment) getFragmentManager().findFragmentByTag(TAG);
                boolean isFragmentCreatedEarlier = mAdFragment != null;
                if (!isFragmentCreatedEarlier) {
                    mAdFragment = newAdFragmentByMode(mMode, getIntent());
                    getFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, mAdFragment, TAG)
                            .commit();
                }
            }
        } catch (Throwable tr) {
            // Reporting and finishing keeps a broken ad screen from staying open.
            onError(tr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the activity also closes if ADS is disabled while it sits in
        // the background.
        if (!SdkFeatures.Feature.ADS.isEnabled()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared ad object so AdStore stops holding it after this screen goes away.
        if (mMode == Mode.SHOW_INTERSTITIAL_AD_BANNER) {
            AdStore.getInstance().setInterstitialAd(null);
        } else if (mMode == Mode.SHOW_EXPANDED_AD_BANNER) {
            AdStore.getInstance().setExpandableAd(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            boolean isHandled = false;
            if (mAdFragment != null) {
                isHandled = mAdFragment.handleBackPress();
            }
            if (!isHandled) {
                super.onBackPressed();
            }
        } catch (Throwable tr) {
            onError(tr);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Without this, getExecutionMode would fall back to the Intent after recreation.
        outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
        super.onSaveInstanceState(outState);
    }

    // ***************** Internal methods *****************

    private void onError(Throwable tr) {
        // Passes the ADS feature and true to AdErrorReporter together with the throwable.
        AdErrorReporter.report(TAG, tr, SdkFeatures.Feature.ADS, true);
        finish();
    }

    protected enum Mode {
        MANAGE_AD_CLICK,
        SHOW_AD_CONTENT_IN_WEB_VIEW,
        SHOW_INTERSTITIAL_AD_BANNER,
        SHOW_EXPANDED_AD_BANNER,
        SHOW_NOTIFICATION_AD_BANNER,
        STORE_PICTURE
    }
}
