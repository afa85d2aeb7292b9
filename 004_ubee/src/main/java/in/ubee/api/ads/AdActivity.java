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
import in.ubee.api.SdkInitializer;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFragment;
import in.ubee.api.ads.notification.NotificationFragment;
import in.ubee.api.models.Ad2;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.AdClickFragment;
import in.ubee.private_.BaseAdFragment;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.WebViewFragment;

/**
 * Helper activity for the SDK.
 * It contains a child fragment and presents a content for various types of advertisement.
 *
 * <p>All logic for processing and presenting a content is done by a corresponding child fragment.
 * Current activity only starts the child and provides access to lifecycle methods.</p>
 * <p>Please use convenience static methods to start this activity.</p>
 */
@SuppressLint("Registered")
public class AdActivity extends Activity {
    //================================================================================
    // Constants
    //================================================================================
    private static final String TAG = LogTags.tagFor(AdActivity.class);

    /**
     * Target launch mode for the current activity.
     */
    private enum ExecutionMode {
        MANAGE_AD_CLICK,
        SHOW_AD_CONTENT_IN_WEB_VIEW,
        SHOW_INTERSTITIAL_AD_BANNER,
        SHOW_NOTIFICATION_AD_BANNER
    }

    //--------------------------------------------------
    // Intent extra parameters

    private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";
    /**
     * Keys for the launch intent extras. EXTRA_PARAM_EXECUTION_MODE is also the key under which
     * onSaveInstanceState keeps the mode.
     */
    private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
    private static final String EXTRA_PARAM_AD_CLICK_URLS = "ad_click_urls";



    //================================================================================
    // Variables
    //================================================================================
    private ExecutionMode mMode;
    /**
     * This is null when the Ads module could not start or onCreate failed. onBackPressed allows
     * for that.
     */
    private BaseAdFragment mAdFragment;



    //================================================================================
    // Lifecycle methods
    //================================================================================

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SdkInitializer.init(this, Product.SDK); // lazy initialization
            // Current activity is a helper activity for the Ads module.

            // Do some work only if the Ads module can start
            if(Product.ADS.canStart()) {

                // get execution mode
                mMode = getExecutionMode(savedInstanceState, getIntent());

                // set corresponding theme
                setThemeByMode(mMode);

                // create or find a child fragment
                mAdFragment = (BaseAdFragment) getFragmentManager().findFragmentByTag(TAG);
                // After recreation the FragmentManager has already restored the fragment under
                // TAG. Adding another one would stack two children in android.R.id.content.
                final boolean created = mAdFragment != null;
                if (false == created) {
                    mAdFragment = newAdFragmentByMode(mMode, getIntent());
                    getFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, mAdFragment, TAG)
                            .commit();
                }
            }
        } catch (Throwable exception) {
            // Any failure while resolving the mode or building the fragment ends up here, such as
            // missing extras or a null mode. The activity is then closed instead of staying empty.
            onError(exception);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the Ads module can no longer start, close current activity immediately.
        if(false == Product.ADS.canStart()) {
            // When canStart was false in onCreate, no fragment was added. This finish closes that
            // empty activity as well.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the interstitial that startActivityToShowInterstitialAd stored in the AdLoader
        // singleton, so it is not held after this activity is gone; a recreated activity shows it
        // again.
        if (mMode == ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER && isFinishing()) {
            AdLoader.getInstance().setInterstitialAd((InterstitialAd) null);
        }
        super.onDestroy();
    }

    //================================================================================
    // Helper methods
    //================================================================================

    /**
     * Resolve execution mode from the savedInstanceState or incoming intent.
     * @param savedInstanceState Instance state from onCreate
     * @param intent Intent from onCreate
     * @return execution mode
     */
    private static ExecutionMode getExecutionMode(Bundle savedInstanceState, Intent intent) {
        // A restored state wins over the intent. Once savedInstanceState is non-null, only it is
        // read. If the intent has no extras, the call throws and onCreate's catch handles it.
        final Bundle argumentsBundle = savedInstanceState != null ? savedInstanceState : intent.getExtras();
        return (ExecutionMode) argumentsBundle.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
    }

    /**
     * Create a corresponding fragment that is based on {@link BaseAdFragment} by {@link ExecutionMode}.
     * @param mode Target execution mode.
     * @param intent Intent from onCreate
     * @return Fragment that is based on {@link BaseAdFragment}, or null if the mode is not supported.
     */
    private static BaseAdFragment newAdFragmentByMode(@NonNull ExecutionMode mode, @NonNull Intent intent) {
        BaseAdFragment fragment = null;

        // Load all parameters from the intent
        Ad2 advertisement = (Ad2) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
        AdClick adClickUrls = (AdClick) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);

        // Each mode relies on extras that its static starter guarantees.
        // SHOW_AD_CONTENT_IN_WEB_VIEW needs a non-null AdClick. SHOW_NOTIFICATION_AD_BANNER needs
        // the advertisement to be a NotificationAd. A null mode throws here.
        switch (mode) {
            case MANAGE_AD_CLICK:
                fragment = AdClickFragment.newInstance(advertisement, adClickUrls);
                break;
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                fragment = WebViewFragment.newInstance(adClickUrls.getUrl());
                break;
            case SHOW_INTERSTITIAL_AD_BANNER:
                // The interstitial is not passed in the intent; the starter puts it into AdLoader
                // before launching.
                fragment = InterstitialAdFragment.create();
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                fragment = NotificationFragment.newInstance((NotificationAd) advertisement);
                break;
        }

        return fragment;
    }

    /**
     * Helper method to build a log message for the given execution mode.
     * @param mode Target execution mode.
     * @param isRestarting Indicates is current activity is restarting.
     * @return A concatenated log message.
     */
    private static String getLogMessageByMode(@NonNull ExecutionMode mode, boolean isRestarting) {
        String message = (isRestarting ? "Restarting" : "Creating") + " AdActivity ";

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
            case SHOW_NOTIFICATION_AD_BANNER:
                message += "to show notification ad";
                break;
        }

        return message;
    }

    /**
     * Set corresponding theme for the window of the current activity.
     * @param mode Target execution mode.
     */
    private void setThemeByMode(@NonNull ExecutionMode mode) {
        //noinspection SwitchStatementWithTooFewBranches
        switch (mode) {
            // Must run before any view is created, which is why onCreate calls it before adding
            // the fragment.
            case SHOW_AD_CONTENT_IN_WEB_VIEW:
                setTheme(R.style.Theme_UBAdActivity_ActionBar);
                break;
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            boolean handled = false;
            // With no fragment, back falls through to the default behavior.
            if (mAdFragment != null) {
                handled = mAdFragment.handleBackPressed(); // Give a chance to the attached fragment.
            }

            if (false == handled) {
                super.onBackPressed(); // Call default behavior for the hosted activity.
            }
        } catch (Throwable exception) {
            onError(exception);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Without this the mode is lost on recreation, because getExecutionMode then reads only
        // savedInstanceState.
        outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handle an exception and close current activity immediately.
     * @param exception An exception to handle.
     */
    private void onError(Throwable exception) {
        // Reports first, then closes, so each failure leaves no half-built screen.
        ErrorReporter.report(TAG, exception, Product.ADS, true);
        finish();
    }

    //================================================================================
    // Static methods
    //================================================================================

    public static boolean startActivityToManageAdClick(Context context, Ad2 advertisement, AdClick adClickUrls) {
        // Starts nothing and returns false unless both arguments are present, since the click
        // fragment receives both.
        final boolean created = advertisement != null && adClickUrls != null;
        if (created) {
            startActivity(context, ExecutionMode.MANAGE_AD_CLICK, advertisement, adClickUrls);
        }

        return created;
    }

    public static boolean startActivityToShowAdContentInWebView(Context context, AdClick adClickUrls) {
        final boolean created = adClickUrls != null;
        if (created) {
            startActivity(context, ExecutionMode.SHOW_AD_CONTENT_IN_WEB_VIEW, null, adClickUrls);
        }

        return created;
    }

    public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd) {
        // Only a loaded ad is shown. It travels through the AdLoader singleton rather than the
        // intent, and onDestroy clears it again.
        final boolean created = interstitialAd != null && interstitialAd.isLoaded();
        if (created) {
            AdLoader.getInstance().setInterstitialAd(interstitialAd);
            startActivity(context, ExecutionMode.SHOW_INTERSTITIAL_AD_BANNER, null, null);
        }

        return created;
    }

    public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd) {
        final boolean created = notificationAd != null;
        if (created) {
            startActivity(context, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER, notificationAd, null);
        }

        return created;
    }


    /**
     * Launch an instance of the AdActivity.
     * @param context Calling context.
     * @param executionMode Target execution mode. May be null, then it is not put into the intent.
     * @param advertisement An advertisement object that contains information about a receiving content. May be null.
     * @param adClickUrls An object that contains urls for an advertisement. May be null.
     *
     * @see ExecutionMode
     */
    private static void startActivity(Context context, ExecutionMode executionMode, Ad2 advertisement, AdClick adClickUrls) {
        Intent intent = new Intent(context, AdActivity.class);
        // Null arguments are left out of the intent, so the activity reads null for those extras.
        if (executionMode != null) intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, executionMode);
        if (advertisement != null) intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, advertisement);
        if (adClickUrls != null) intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrls);

        // If the AdActivity is being started from non-Activity context,
        // then we must add Intent.FLAG_ACTIVITY_NEW_TASK flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
