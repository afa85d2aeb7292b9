/*
 * Records per-ad analytics in a local database and starts their upload. A lazily created singleton
 * holds the application context, an AnalyticsDatabase and at most one upload task. createAnalytics
 * inserts a parent row on the calling thread and returns its id. The setters then fill columns of
 * that row, and the log methods add or merge per-key event rows; each of these writes is handed to
 * ThreadUtils.runInBackground. Every public entry point first checks
 * SdkState.Product.ADS_ANALYTICS.canStart() and does nothing, or returns -1, when that check
 * fails, while storage failures go to ErrorReporter instead of propagating.
 */
package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import in.ubee.api.SdkState;
import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.AdError;

/**
 * The class implements the handler interface so it can be given to AnalyticsDatabase in the
 * constructor, which routes database failures into uncaughtException at the bottom of the class.
 */
public class Analytics implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.tagFor(Analytics.class);

    /*** TASK VARIABLES ***/
    private Context                appContext;
    private AnalyticsDatabase      analyticsDb;
    /**
     * Holds the most recent upload task. Each uploadAnalytics call replaces it and cancels the
     * previous one, all under the class lock.
     */
    private BackgroundTask2 uploadTask;

    /*** SINGLETON STATE ***/
    private static Analytics instance;

    /*** INITIALIZATION ***/
    public static synchronized Analytics getInstance(Context context) {
        // The first caller's context creates the instance. Later calls ignore their context
        // argument and return the same object.
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    private Analytics(@NonNull Context context) {
        analyticsDb = new AnalyticsDatabase(context, this);
        appContext = context.getApplicationContext();
    }

    /*** UPLOADING ***/
    public static synchronized void uploadAnalytics(Context context, final Callback<Void> callback) {
        final Analytics analytics = getInstance(context);
        // The cancel runs before the ADS_ANALYTICS check, so a pending upload is stopped even when
        // the product cannot start and no new task is created.
        if (analytics.uploadTask != null) {
            analytics.uploadTask.cancel();
        }

        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        analytics.uploadTask = new BackgroundTask2() {
            @Override
            protected void work() {
                // The check is repeated inside work() because the product state can change between
                // scheduling the task and the task actually running.
                if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;
                LogUploader.uploadAnalyticsDump(analytics.appContext, analytics.analyticsDb, callback);
            }

            @Override
            protected void onError(Throwable e) {
                ErrorReporter.report(TAG, e, SdkState.Product.ADS_ANALYTICS);
            }
        };

        analytics.uploadTask.start(TAG);
    }

    /*** API ***/
    public synchronized long createAnalytics() {
        // The method returns -1 when analytics are disabled, which is the same value returned when
        // the insert fails.
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return -1;

        // The insert runs on the calling thread, unlike the setters, because the caller needs the
        // new row id back. ApiValidator checks the thread before the database is touched.
        ApiValidator.checkNotOnUiThread(TAG);
        try {
            return analyticsDb.createAnalytics(appContext);
        } catch (Throwable e) {
            ErrorReporter.report(TAG, e, Product.ADS_ANALYTICS);
            return -1;
        }
    }

    public void setAdType(long analyticsId, String adsType) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        ContentValues values = new ContentValues();
        values.put("ad_type", adsType);
        saveValues(analyticsId, values);
    }

    public void setRequestAgent(long analyticsId, String agent) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;
        // A null or empty agent is skipped, so a value stored earlier is not overwritten.
        if (ApiValidator.isNullOrEmpty(agent)) return;

        ContentValues values = new ContentValues();
        values.put("request_agent", agent);
        saveValues(analyticsId, values);
    }

    public void setConnectionType(final long analyticsId) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        try {
            // Nothing is saved when there is no active network or it is not connected. Otherwise
            // the ConnectivityManager type is stored, plus the subtype only for TYPE_MOBILE.
            NetworkInfo info = NetworkUtils.getActiveNetworkInfo(appContext);
            if (info != null && info.isConnectedOrConnecting()) {
                ContentValues values = new ContentValues();
                values.put("connection_type", info.getType());
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    values.put("mobile_connection_type", info.getSubtype());
                }
                saveValues(analyticsId, values);
            }
        } catch (Throwable e) {
            ErrorReporter.report(TAG, e, Product.ADS_ANALYTICS);
        }
    }

    public void setAdId(long analyticsId, String adId) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        saveValues(analyticsId, values);
    }

    /**
     * saveAnalytics updates only the supplied columns of the existing row, so setters called one
     * after another add up on that row. Each write runs on a background thread.
     */
    private void saveValues(final long analyticsId, final ContentValues values) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    analyticsDb.saveAnalytics(analyticsId, values);
                } catch (Throwable e) {
                    ErrorReporter.report(TAG, e, Product.ADS_ANALYTICS);
                }
            }
        });
    }

    public void logJsonDuration(long analyticsId, long jsonDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        // This uses the same "json" key as logJsonError. Event rows are merged per id and key, so
        // a later error call adds ad_error and error_message to the row that already holds this
        // duration.
        enqueueEvent(analyticsId, "json", durationValues(jsonDuration));
    }

    public void logWebviewDuration(long analyticsId, long showDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "webview", durationValues(showDuration));
    }

    public void logBackToAppDuration(long analyticsId, long backToAppDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "back_to_app", durationValues(backToAppDuration));
    }

    public void logImpression(long analyticsId) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        // For example, logImpression(7) followed by logImpressionError(7, e) leaves a single
        // impression row for id 7. That row has triggered 1 plus ad_error and error_message.
        enqueueEvent(analyticsId, "impression", triggeredValues(true));
    }

    public void logClick(long analyticsId) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "click", triggeredValues(true));
    }

    public void logJsonError(long analyticsId, AdError adError, Throwable exception, long jsonDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        ContentValues values = buildErrorValues(adError, exception);
        values.putAll(durationValues(jsonDuration));
        enqueueEvent(analyticsId, "json", values);
    }

    public void logJsonErrorMessage(long analyticsId, AdError adError, String errorMessage, long jsonDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        ContentValues values = buildErrorValues(adError, errorMessage);
        values.putAll(durationValues(jsonDuration));
        enqueueEvent(analyticsId, "json", values);
    }

    public void logWebviewError(long analyticsId, AdError adError, String errorMessage, long showDuration) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        // Unlike the buildErrorValues path, a null adError adds no ad_error column here instead of
        // the "Unhandled error" placeholder.
        ContentValues values = durationValues(showDuration);
        if (adError != null) {
            values.put("ad_error", adError.toString());
        }
        if (errorMessage != null) {
            values.put("error_message", errorMessage);
        }

        enqueueEvent(analyticsId, "webview", values);
    }

    public void logImpressionError(long analyticsId, Throwable exception) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "impression", buildErrorValues(null, exception));
    }

    public void logClickError(long analyticsId, Throwable exception) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "click", buildErrorValues(null, exception));
    }

    public void logBackToAppError(long analyticsId, Throwable exception) {
        if (!SdkState.Product.ADS_ANALYTICS.canStart()) return;

        enqueueEvent(analyticsId, "back_to_app", buildErrorValues(null, exception));
    }

    private void enqueueEvent(final long analyticsId, final String key, final ContentValues values) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    analyticsDb.saveEvent(analyticsId, key, values);
                } catch (Throwable e) {
                    ErrorReporter.report(TAG, e, Product.ADS_ANALYTICS);
                }
            }
        });
    }

    private static ContentValues durationValues(long duration) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        return values;
    }

    /**
     * ad_error is always set, to AdError.toString() when present and otherwise to "Unhandled
     * error". error_message is omitted when the message is null or empty.
     */
    private static ContentValues buildErrorValues(AdError error, String message) {
        ContentValues values = new ContentValues();
        if (error != null) {
            values.put("ad_error", error.toString());
        } else {
            values.put("ad_error", "Unhandled error");
        }

        if (!Preconditions.isNullOrEmpty(message)) {
            values.put("error_message", message);
        }

        return values;
    }

    private static ContentValues buildErrorValues(AdError error, Throwable throwable) {
        // The throwable is turned into text by ApiError.getFormattedMessage before the String
        // overload builds the values.
        return buildErrorValues(error, ApiError.getFormattedMessage(throwable));
    }

    private static ContentValues triggeredValues(boolean triggered) {
        ContentValues values = new ContentValues();
        // The value is stored as the integer 1 or 0. appendEvents emits the "_fired" flag only
        // when it reads 1.
        values.put("triggered", triggered ? 1 : 0);
        return values;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Failures are reported under ADS_ANALYTICS rather than rethrown.
        ErrorReporter.report(TAG, e, Product.ADS_ANALYTICS);
    }
}
