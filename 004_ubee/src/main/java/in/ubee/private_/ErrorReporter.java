/*
 * Records SDK errors in two local stores and uploads them. report() logs the throwable at once and
 * then, on a background thread, takes and releases the module's slot. If the SDK is active and
 * ERROR_UPLOAD can start, store() writes the same error to both databases held by the singleton,
 * and with dispatch set it then sends both dumps through LogUploader. uploadErrors does the same
 * upload on demand from a cancellable BackgroundTask2, after removing legacy cache files. report()
 * uses only an existing singleton, so nothing is stored until getInstance or instance has run
 * once.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.SdkState;
import in.ubee.api.SdkState.Product;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.tagFor(ErrorReporter.class);

    /*** TASK VARIABLES ***/
    private Context                appContext;
    /**
     * errorDatabase receives a single-line stack trace per error, while crashDatabase receives the
     * full multi-line trace.
     */
    private SyslogLineComposer     errorDatabase;
    private ErrorLogComposer       crashDatabase;
    private BackgroundTask2 uploadTask;

    /*** SINGLETON STATE ***/
    private static ErrorReporter instance;

    protected static synchronized ErrorReporter instance(Context context) {
        return getInstance(context);
    }

    private ErrorReporter(Context context) {
        errorDatabase = new SyslogLineComposer(context, this);
        crashDatabase = new ErrorLogComposer(context, this);
        appContext = context.getApplicationContext();
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorReporter.class) {
                if (instance == null) {
                    instance = new ErrorReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * When this flag is false, sendPending uploads only the crash store and skips errorDatabase.
     */
    private static boolean uploadEnabled = true;

    public static synchronized void uploadErrors(Context context, final Callback<Void> callback) {
        try {
            final ErrorReporter reporter = instance(context);
            // Any previous upload is cancelled, so only the latest task proceeds.
            if (reporter.uploadTask != null) {
                reporter.uploadTask.cancel();
            }

            reporter.uploadTask = new BackgroundTask2() {
                @Override
                protected void work() {
                    try {
                        // ERROR_UPLOAD is checked when the task runs, not when it is scheduled.
                        // Exceptions are swallowed and onError is empty, so the callback never
                        // hears of them.
                        if (!SdkState.Product.ERROR_UPLOAD.canStart()) return;
                        reporter.deleteLegacyFiles();
                        reporter.sendPending(callback);
                    } catch (Throwable e2) {
                        return;
                    }
                }

                @Override
                protected void onError(Throwable e1) {return;}

            };
            reporter.uploadTask.start(TAG);
        } catch (Throwable e1) {
            return;
        }
    }

    private void sendPending(@Nullable Callback<Void> callback) {
        LogUploader.uploadErrorDump(appContext, crashDatabase, callback);
        if (uploadEnabled) {
            LogUploader.sendSyslogDump(appContext, errorDatabase, callback);
        }
    }

    @Deprecated
    protected static final String[] LEGACY_FILES = new String[]{
            "logger.log",
            "inlocomedia_theduitkxjemkbxe",
            "inlocomedia_qjxkwmbkxqwjqmbk"
    };

    protected boolean deleteLegacyFiles() {
        boolean result = true;
        File cache = appContext.getCacheDir();
        for (String fileName : LEGACY_FILES) {
            File file = new File(cache, fileName);
            // Only existing files are deleted. The result turns false if any of them could not be
            // removed, and absent files leave it unchanged.
            if (file.exists()) result &= file.delete();
        }
        return result;
    }

    public static void report(String tag, Throwable exception) {
        // The cast selects the callback overload, which defaults to Product.SDK with dispatch
        // true, so the error is uploaded right after it is stored.
        report(tag, exception, (Callback<Void>) null);
    }

    public static void report(String tag, Throwable exception, @Nullable Callback<Void> callback) {
        report(tag, exception, Product.SDK, true, callback);
    }

    public static void report(String tag, Throwable exception, Product module) {
        // The module overloads default dispatch to false, so the error is stored without an
        // immediate upload.
        report(tag, exception, module, false, null);
    }

    public static void report(String tag, Throwable exception, Product module, boolean dispatch) {
        report(tag, exception, module, dispatch, null);
    }

    public static void report(final String tag, final Throwable exception, final Product module, final boolean dispatch, @Nullable final Callback<Void> callback) {
        // The throwable is logged on the caller's thread before any gating, and logged again on
        // the background thread only if tryStart succeeds.
        LogTags.logCritical(tag, exception);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Taken before the slot is released: an error that releases the SDK is still stored.
                final boolean storable = SdkState.Product.ERROR_UPLOAD.canStart();
                // When the module's slot cannot be taken, the error is dropped and the callback is
                // not called.
                if (!module.tryStart()) return;

                LogTags.logCritical(tag, exception);

                try {
                    module.release();

                    // Without a singleton or context the method returns quietly and the callback
                    // is not called.
                    if (instance == null) return;
                    if (instance.appContext == null) return;

                    if (SdkState.isActive()) {
                        // An inactive SDK reports failure to the callback. An active SDK with
                        // storable false stores nothing and leaves the callback uncalled.
                        if (storable) instance.store(tag, exception, module, dispatch, callback);
                    } else if (callback != null) {
                        callback.onFailure(new ApiError("Environment state may be Production."));
                    }
                } catch (Throwable t2) {
                    if (callback != null) {
                        callback.onFailure(new ApiError("Notify error has failed", t2));
                    }
                }
            }
        });
    }

    private void store(final String tag, final Throwable exception, final Product module, final boolean dispatch, @Nullable final Callback<Void> callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    long id = errorDatabase.insertError(appContext, tag, module, ApiError.getFormattedMessage(exception), stackTraceLine(exception));
                    long id2 = crashDatabase.insertError(appContext, tag, module, ApiError.getFormattedMessage(exception), stackTraceOf(exception));

                    // Storing counts as failed only when both inserts return -1, so one successful
                    // store is enough.
                    boolean failed = (id == -1 && id2 == -1);

                    if (failed) {
                        if (callback != null) {
                            callback.onFailure(new ApiError("Database insertion has failed"));
                        }
                    } else {
                        if (dispatch) {
                            // With dispatch set, the callback is handed to the uploads instead of
                            // getting onSuccess here.
                            sendPending(callback);
                        } else if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                } catch (Throwable backgroundException) {
                    // Exceptions are swallowed, and the callback is not invoked for them.
                    return;
                }
            }
        });
    }

    private static String stackTraceOf(Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }

    private static String stackTraceLine(Throwable exception) {
        // Newlines become spaces, so "A\n\tat B" becomes "A \tat B".
        return stackTraceOf(exception).replace('\n', ' ');
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        // The exception is only logged, and only when tryStart succeeds. Nothing is stored or
        // uploaded from here.
        if (!Product.ERROR_UPLOAD.tryStart()) return;
        LogTags.logCritical(TAG, e);
    }
}
