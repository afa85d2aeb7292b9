/*
 * Collects log lines in "logger.log" in the app's cache directory and uploads them through
 * LogUploader. Every write queues a LogFileWriter on the single-thread executor inherited from
 * PeriodicWorker. An ERROR line also queues an upload right after it, and the inherited timer
 * queues uploads periodically. Because that executor runs tasks one at a time in order, a write
 * always finishes before any upload queued after it.
 */
package in.ubee.obfuscated;

import android.content.Context;

import java.io.File;

/**
 * Logger is used for logging system messages, translating them
 * to Papertrail messages(which are formatted syslog messages),
 * and being able to send them to Papertrail's servers.
 */
public final class Logger extends PeriodicWorker {

    private Context context;
    private File logFile;
    private static Logger instance;

    /**
     * Synchronized so that concurrent first calls share one instance; the Context from the first
     * call is kept for the instance's lifetime.
     */
    public static synchronized Logger getInstance(final Context androidContext) {
        if (instance == null) {
            instance = new Logger(androidContext);
        }
        return instance;
    }

    private Logger(final Context androidContext) {
        context = androidContext;
        logFile = createLogFile();
    }

    private File createLogFile() {
        return new File(context.getCacheDir(), "logger.log");
    }

    /**
     * Marks the tag with ServiceValidator before writing, using the Context that AppState holds;
     * any failure here goes to logException and does not reach the caller.
     */
    public static void logError(final String tag, final Throwable e) {
        logException(e);
        try {
            ServiceValidator.markValidated(tag);
            Logger logger = Logger.getInstance(AppState.getInstance().getContext());
            logger.writeStackTrace(tag, e);
        } catch (Throwable throwable) {
            logException(throwable);
        }
    }

    public void writeStackTrace(final String tag, final Throwable e) {
        // The text is the cause's toString, when there is a cause, followed by every stack frame,
        // all separated by spaces, so the whole trace fits on one line and in one datagram.
        StringBuffer violation = new StringBuffer();
        Throwable cause = e.getCause();
        if (cause != null)
            violation.append(cause.toString());
        StackTraceElement[] traceElements = e.getStackTrace();
        for (StackTraceElement element : traceElements) {
            violation.append(" ").append(element.toString());
        }
        write(tag, LogLevel.ERROR, violation.toString());
    }

    public void write(final String tag, final LogLevel level, final String message) {
        AppState state = AppState.getInstance();
        Context context = state.getContext();
        String session = state.getSessionId();
        execute(new LogFileWriter(context, level, tag, message, session, logFile));

        // send the logfile right away if we have errors
        if (level == LogLevel.ERROR) {
            execute(createTask());
        }
    }

    /**
     * Called by the inherited timer and by write for ERROR lines; each call makes a new uploader
     * for the same file.
     */
    @Override
    public Runnable createTask() {
        return new LogUploader(logFile);
    }

    public static void logException(final Throwable e) {
    }

    public static void logMessage(final String tag, final String message) {
    }

}
